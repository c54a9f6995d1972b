/*
 * Dashboard field showing the current hourly calorie burn. It feeds the last point's speed times
 * 1000 as the distance, a 3600 s duration and the user's weight, sex, age and heart rate into
 * CalorieCalculator.
 */
package unnamed;

public class ConsumptionScreen extends DataField {
    @Override
    public String getValue(){
        CalorieCalculator calc = new CalorieCalculator();
        TrainingProfile session = AppContext.getInstance().getSession();
        UserProfile settings = AppContext.getInstance().getSettings();

        double distance = session.getLastPoint().speed * 1000.0;

        // estimate for one hour (3600 s) at the current pace
        double calories = calc.estimateCalories(session.sport,distance, 3600, 0.0, settings.weight, AppContext.getInstance().getUnitFormat().getHeartRate(), settings.isFemale, settings.age);

        // The cast binds before the division, so the estimate is truncated to int and then
        // integer-divided by 1000; for example, 654321.9 becomes "654".
        return String.valueOf((int)calories/1000);
    }
@Override
public String getUnit(){
    return "kcal/h";
}
    @Override
    public int getFieldType(){
        return ChartConstants.NUMERIC;
    }

    public ConsumptionScreen(){
        super("calConsumption", 382);
    }
}
