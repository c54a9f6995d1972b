/*
 * Item "maxHeartRate" that displays the session's maxHeartRate as a plain number, or "- " while it
 * holds Integer.MIN_VALUE.
 */
package unnamed;

public class MaxHeartRateMetric extends SpeedChart
{
	public MaxHeartRateMetric()
	{
		super("maxHeartRate", 649);
	}

	@Override
	public String getValue()
	{
		int maxHeartRate = AppContext.getInstance().getSession().maxHeartRate;
		if (maxHeartRate == Integer.MIN_VALUE)
			return "- ";

		return String.valueOf(maxHeartRate);
	}

}
