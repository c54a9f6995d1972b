/*
 * Shows the session's average active pace by passing 60 divided by avgSpeedActive to
 * UnitFormat.formatPace.
 */
package unnamed;

public class AvgPaceActiveField extends ColorLabelItem
{
    public AvgPaceActiveField()
    {
        super("avgPaceActive", 353);
    }

    @Override
    public String getValue()
    {
        TrainingProfile session = AppContext.getInstance().getSession();
        return UnitFormat.formatPace(60.0 / session.avgSpeedActive);
    }
}
