/*
 * Shows the current heart rate from the app's unit format as text.
 */
package unnamed;

public class HeartRateField extends SpeedChart
{
	public HeartRateField()
	{
		super("heartRate", 641);
	}

	@Override
	public String getValue()
	{
		return String.valueOf(AppContext.getInstance().getUnitFormat().getHeartRate());
	}
}
