package unnamed;

public class AvgHeartEfficiencyField extends SpeedChart
{
    public AvgHeartEfficiencyField()
    {
        super("avgHeartEfficiency", 668);
    }

    @Override
    public String getUnit()
    {
        return "mpb";
    }

    /**
     * Metres per heart beat over the session: average speed over average heart rate.
     */
    @Override
    public String getValue()
    {
        TrainingProfile session = AppContext.getInstance().getSession();

        if (session.avgHeartRate == 0)
            return "- ";
        else
            return formatTwoDecimals(session.avgSpeedTotal * 1000 / session.avgHeartRate / 60);
    }
}
