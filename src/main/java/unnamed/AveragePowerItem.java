package unnamed;

/**
 * Shows average power in watts, derived from the calorie estimate for the session's average speed
 * and heart rate and the user's weight, sex and age.
 */
public class AveragePowerItem extends DataField {
	public AveragePowerItem() {
		super("avgPower", 385);
	}
	public int getFieldType(){
		return ChartConstants.powerFieldType;
	}
	public String getUnit() {
		return "W";
	}
	public String getValue() {
		CalorieCalculator cl=new CalorieCalculator();
		TrainingProfile session = AppContext.getInstance().getSession();
		UserProfile settings = AppContext.getInstance().getSettings();
		double speed=session.avgSpeedTotal*1000;
		//calculate energy per hour from calories per hour
		double value=cl.estimateCalories(session.sport, speed , 3600,
				0.0, settings.weight, 
				session.avgHeartRate, settings.isFemale, settings.age);
		//convert to W
		value=0.001163*value;
		return String.valueOf((int)value);
	}
}
