package unnamed;

public class LapMinAltitudeField extends GenericDataField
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

        // Shows the minAltitude of the lap selected by activeIndex.
        return UnitFormat.formatAltitudeDefault(session.getLap(activeIndex).minAltitude);
    }
}
