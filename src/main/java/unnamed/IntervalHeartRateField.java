/*
 * Data field that shows the heart-rate band of the current interval as "max-min". getTitle appends
 * the 1-based number of that interval. getValue sets lapIndex and getTitle reads it, so the title
 * reflects the latest getValue call.
 */
package unnamed;

public class IntervalHeartRateField extends SpeedChart
{
	int lapIndex = 0;
	
	public IntervalHeartRateField()
	{
		super("intervalHeartRate", R.drawable.flt);
	}
	
	@Override public String getValue()
	{
		String result;
		IntervalTraining intervals = AppContext.getInstance().getRouteSet();
		// Shows "- " when interval training is off or the plan has neither a duration nor a
		// distance.
		if (!AppContext.getInstance().getRecorder().isIntervalTrainingEnabled() || (intervals.getTotalDuration() == 0 && intervals.getTotalDistance() == 0))
			result = "- ";
		else
		{
			TrainingProfile profile = AppContext.getInstance().getSession();
			
			// Moving time is in milliseconds and is passed as whole seconds.
			lapIndex = intervals.getIntervalIndex((int)(profile.getTimer().getMovingTime() / 1000), profile.trackDistance);
			WorkoutThresholds lap = intervals.getInterval(lapIndex);
			result = String.valueOf(lap.maxHeartRate) + "-" + lap.minHeartRate;
		}
		return result;
	}
	
	@Override public String getTitle()
	{
		// lapIndex 0 is shown as "#1".
		return super.getTitle() + " #" + (lapIndex + 1);
	}
}
