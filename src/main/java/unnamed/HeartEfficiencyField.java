/*
 * Shows the last track point's speed per heartbeat with two decimals, or "- " when the current
 * heart rate is zero.
 */
package unnamed;

public class HeartEfficiencyField extends SpeedChart
{
    public HeartEfficiencyField()
    {
        super("heartEfficiency", 667);
    }

    @Override
    public String getUnit()
    {
        return "mpb";
    }

    @Override
    public String getValue()
    {
        AppContext mainWindow = AppContext.getInstance();
        TrainingProfile session = mainWindow.getSession();
        int heartRate = mainWindow.getUnitFormat().getHeartRate();

        // Zero heart rate is caught first so the division never uses it; speed 12 and heart rate
        // 150 give 12*1000/150/60 ≈ 1.33.
        if (heartRate == 0)
            return "- ";
        else
            return formatTwoDecimals(session.getLastPoint().speed * 1000 / heartRate / 60);
    }
}
