package unnamed;

import java.text.DecimalFormat;

public class IntervalDistanceItem extends ActivityDataField {
	public IntervalDistanceItem() {
		super("intervalDistance", 609);
	}

	public String getValue() {
		LapTable laps = App2.getInstance().getRouteSet();
		// Shows "- " while the lap table has no total distance.
		String d = "- ";
		if (laps.getTotalDistance() != 0) {
			Route session = App2.getInstance().getSession();
			// Elapsed milliseconds are truncated to whole seconds, e.g. 12999 gives 12.
			int sec = (int) (session.getTimer().getElapsed() / 1000);
			int i = laps.getIntervalIndex(sec, session.trackDistance);
			LapData info = laps.getInterval(i);
			d = format.format(info.distanceKm);
		}
		return d;
	}

	DecimalFormat format = new DecimalFormat("0.00");
}
