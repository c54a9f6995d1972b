package unnamed;

public class LapMaxPaceField extends ColorLabelItem
	{	
	public LapMaxPaceField()
	    {
	    super("lapMaxPace", 355);
	    }
	
    @Override
    public String getValue()
        {
        // The lap's fastest pace is 60 / the lap's maximum speed, e.g. 15 gives 4.0.
        return UnitFormat.formatPace(60.0 / AppContext.getInstance().getSession().getLap(activeIndex).maxSpeed);
        }	
	}
