/*
 * Data field showing the speed band of the interval the session is in now, as "min-max" with one
 * decimal, e.g. 8.0 and 12.5 give "8.0-12.5". It shows "- " when interval training is off or the
 * active mode's total is zero. getValue stores the interval index it finds, and getTitle appends
 * it as a one-based number, so the title follows the latest getValue call.
 */
package unnamed;

import java.text.DecimalFormat;

public class IntervalDataField extends ColorWidget {
	
	DecimalFormat format = new DecimalFormat("0.0");
	
	int selectedIndex = 0;

	public IntervalDataField() {
		super("intervalData", 611);
	}
	
	@Override
	public String getValue() {
		IntervalTraining it = AppContext.getInstance().getRouteSet();
		String val;
		
		if (!AppContext.getInstance().getRecorder().isIntervalTrainingEnabled() || (it.getTotalDuration() == 0 && it.getTotalDistance() == 0)) {
			val = "- ";
		} else {
			TrainingProfile session = AppContext.getInstance().getSession();
			// Moving time is in milliseconds, so dividing by 1000 gives whole seconds for the
			// duration lookup. The raw track distance goes along for distance mode.
			selectedIndex = it.getIntervalIndex((int) (session.getTimer().getMovingTime() / 1000L), session.trackDistance);
			WorkoutThresholds wt = it.getInterval(selectedIndex);
			val = format.format(wt.minSpeedKmh) + "-" + format.format(wt.maxSpeedKmh); 			
		}
		return val;
	}
	
	@Override
	public String getTitle() {
		return super.getTitle() + " #" + (selectedIndex + 1);
	}

}
