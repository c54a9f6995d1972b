package unnamed;

public class MaxPaceDiagram extends ColorLabelItem
{
    public MaxPaceDiagram()
    {
        super("maxPace", 352);
    }

    @Override
    public String getValue()
    {
        TrainingProfile session = AppContext.getInstance().getSession();
        // The fastest pace is 60 / maximum speed, e.g. 15 gives 4.0.
        return UnitFormat.formatPace(60.0 / session.maxSpeed);
    }
}
