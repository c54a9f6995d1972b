/*
 * Shows the session's minimum heart rate, or "- " while it equals Integer.MAX_VALUE.
 */
package unnamed;

public class MinHeartRateField extends SpeedChart
{
	public MinHeartRateField()
	{
		super("minHeartRate", R.drawable.fhr1); //$NON-NLS-1$
	}
	
	@Override public String getValue()
	{
		int minHeartRate = AppContext.getInstance().getSession().minHeartRate;
		return minHeartRate == Integer.MAX_VALUE ? "- " : String.valueOf(minHeartRate); //$NON-NLS-1$
	}
}
