/*
 * Shows the session's intervalStdDev with one decimal and an empty unit.
 */
package unnamed;

public class SDNNIntervalField extends SpeedChart
{
    public SDNNIntervalField()
    {
        super("SDNNInterval", 749);
    }

    @Override
    public String getUnit()
    {
        return "";
    }
        
    @Override
    public String getValue()
    {
        TrainingProfile session = AppContext.getInstance().getSession();
        return formatOneDecimal(session.intervalStdDev);
    }
}
