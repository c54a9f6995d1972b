/*
 * Publishes the session's estimated calorie rate as a display field: it combines the session's
 * average speed and heart rate with the user's weight, sex and age in a CalorieCalculator and
 * returns the result as text.
 */
package unnamed;

/**
 * Data item calculating average calorie consumption during current training.
 */
public class AvgCalConsumptionItem extends DataField {

	/**
	 * Creates the item.
	 */
	public AvgCalConsumptionItem() {
		super("avgCalConsumption", 383);
	}

	/**
	 * @see DataField#getFieldType()
	 */
	@Override
	public int getFieldType() {
		return ChartConstants.avgCalConsumptionType;
	}

	/**
	 * Returns "kcal/h".
	 */
	@Override
	public String getUnit() {
		return "kcal/h";
	}

	@Override
	public String getValue() {
		CalorieCalculator calc = new CalorieCalculator();

		TrainingProfile session = AppContext.getInstance().getSession();
		UserProfile configuration = AppContext.getInstance().getSettings();
		double avgSpeed = session.avgSpeedTotal * 1000;

		// The int cast applies before the division, so the estimate is truncated first and then
		// integer-divided by 1000. For example, 452300.7 becomes 452300 and then 452. The speed
		// passed in is avgSpeedTotal multiplied by 1000.
		return String.valueOf((int) calc.estimateCalories(session.sport, avgSpeed, 3600, 0.0,
				configuration.weight, session.avgHeartRate, configuration.isFemale, configuration.age) / 1000);
	}
}
