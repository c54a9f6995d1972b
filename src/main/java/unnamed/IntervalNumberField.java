/*
 * Shows the current interval as "n / total", where n is 1-based and comes from the session's
 * moving seconds and track distance. It shows "0 / 0" when interval training is off or the plan
 * has neither a total duration nor a total distance.
 */
package unnamed;

public class IntervalNumberField extends DataField {

	public IntervalNumberField() {
		super("intervalNumber", 0x24D);
	}

	@Override
	public String getValue() {
		if (!AppContext.getInstance().getRecorder().isIntervalTrainingEnabled()) {
			return "0 / 0";
		}
		final IntervalTraining intervals = AppContext.getInstance().getRouteSet();
		if ((intervals.getTotalDuration() == 0) && (intervals.getTotalDistance() == 0)) {
			return "0 / 0";
		}
		final TrainingProfile activity = AppContext.getInstance().getSession();
		final int n = intervals.getIntervalIndex((int) (activity.getTimer().getMovingTime() / 1000),
				activity.trackDistance) + 1;
		final int n2 = intervals.getIntervals().size();
		return n + " / " + n2;
	}
}
