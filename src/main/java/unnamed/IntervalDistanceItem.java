/*
 * Shows the distance in km of the current training interval, or "- " when the interval set has no
 * total distance.
 */
package unnamed;

import java.text.DecimalFormat;

public class IntervalDistanceItem extends ActivityDataField {
	public IntervalDistanceItem() {
		super("intervalDistance", 609);
	}

	public String getValue() {
		IntervalTraining laps = AppContext.getInstance().getRouteSet();
		String d = "- ";
		if (laps.getTotalDistance() != 0) {
			TrainingProfile session = AppContext.getInstance().getSession();
			int sec = (int) (session.getTimer().getMovingTime() / 1000);
			// Moving time goes from milliseconds to whole seconds; with the tracked distance it
			// selects the interval index.
			int i = laps.getIntervalIndex(sec, session.trackDistance);
			WorkoutThresholds info = laps.getInterval(i);
			d = format.format(info.distanceKm);
		}
		return d;
	}

	/**
	 * Always two decimals, e.g. 1.5 shows as "1.50".
	 */
	DecimalFormat format = new DecimalFormat("0.00");
}
