/*
 * Shows the session's calories in kcal by dividing calculateCalories() by 1000 and truncating the
 * result to a whole number.
 */
package unnamed;

public class CaloriesField extends DataField
{
    public CaloriesField()
    {
        super("calories", 196);
    }

    @Override
    public int getFieldType()
    {
        return ChartConstants.CALORIES;
    }

    @Override
    public String getUnit()
    {
        return "kcal";
    }

    @Override
    public String getValue()
    {
        TrainingProfile session = AppContext.getInstance().getSession();
        // The int cast drops the fraction, so 2999 from calculateCalories gives "2".
        return ""+(int) (session.calculateCalories() / 1000.0);
    }
}
