/*
 * Shows the route's time-ahead value as seconds, colored positive from zero up, negative below
 * zero, neutral without a route.
 */
package unnamed;

public class VirtualLeadField extends ColorBarItem
	{	
	/**
	 * Integer.MIN_VALUE means no route; getValue reads the value cached by the last getFieldType
	 * call, so that call must come first.
	 */
	int lead = Integer.MIN_VALUE;
	
	public VirtualLeadField()
	    {
	    super("virtualLead", 483);
	    }
	
    @Override
    public int getFieldType()
        {
        lead = computeLead();
        return (lead == Integer.MIN_VALUE) ? ChartConstants.TYPE_NEUTRAL : 
            (lead >= 0 ? ChartConstants.TYPE_POSITIVE : ChartConstants.TYPE_NEGATIVE); 
        }
    
    int computeLead()
        {
        Segment cr = AppContext.getInstance().getReportStore().getRoute();
        if(cr == null) return Integer.MIN_VALUE;
        return cr.getTimeAhead();
        }	
    
    @Override
    public String getValue()
        {
        if(lead == Integer.MIN_VALUE) return "--:--";
        return UnitFormat.formatSeconds(lead);
        }
	}
