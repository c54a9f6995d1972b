package unnamed;

public class LapMinAltitudeField extends DataItem
{
    public LapMinAltitudeField()
    {
        super("lapMinAltitude", 379);
    }

    @Override
    public String getValue()
    {
        AppContext appContext = AppContext.getInstance();
        TrainingProfile session = appContext.getSession();

        // Shows the minAltitude of the lap selected by lapIndex.
        return UnitFormat.formatAltitudeDefault(session.getLap(lapIndex).minAltitude);
    }
}
