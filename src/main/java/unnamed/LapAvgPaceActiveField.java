/*
 * Shows the active lap's pace: 60 divided by the lap speed, so speed 12 gives 5.
 */
package unnamed;

public class LapAvgPaceActiveField extends ColorLabelItem
	{	
	public LapAvgPaceActiveField()
	    {
	    super("lapAvgPaceActive", 356);
	    }
	
    @Override
    public String getValue()
        {
        return UnitFormat.formatPace(60.0 / AppContext.getInstance().getSession().getLap(activeIndex).getSpeed());
        }	
	}
