/*
 * Estimates power by asking CalorieCalculator for the calories over one hour at the last recorded
 * speed and scaling that to watts.
 */
package unnamed;

public class PowerField extends DataField
{
	public PowerField()
	{
		super("power", 384);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.powerFieldType;
	}

	@Override
	public String getValue()
	{
		final CalorieCalculator calorie = new CalorieCalculator();
		TrainingProfile session = AppContext.getInstance().getSession();
		final UserProfile settings = AppContext.getInstance().getSettings();
		// The speed times 1000 is passed as the distance and t = 3600 seconds as the duration.
		double m = session.getLastPoint().speed * 1000.0;
		int t = 3600;

		double calLow = calorie.estimateCalories(session.sport, m, t, 0.0,
			settings.weight, AppContext.getInstance().getUnitFormat().getHeartRate(),
			settings.isFemale,
			settings.age);

		// The factor 0.001163 scales the estimate; 200000 gives 232.6, shown truncated as 232.
		final double w = (calLow * 0.001163);

		return String.valueOf((int)(w));
	}

	@Override
	public String getUnit()
	{
		return "W";
	}
}
