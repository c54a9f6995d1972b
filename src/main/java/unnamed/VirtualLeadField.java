package unnamed;

public class VirtualLeadField extends ColorBarItem
	{	
	/**
	 * Integer.MIN_VALUE means no route is loaded. getValue then shows "--:--" and the field type
	 * is neutral.
	 */
	int lead = Integer.MIN_VALUE;
	
	public VirtualLeadField()
	    {
	    super("virtualLead", 483);
	    }
	
    @Override
    public int getFieldType()
        {
        // The lead is only refreshed here, so getValue shows the value from the latest
        // getFieldType call.
        lead = computeLead();
        return (lead == Integer.MIN_VALUE) ? Layouts.NEUTRAL : 
            (lead >= 0 ? Layouts.POSITIVE : Layouts.NEGATIVE); 
        }
    
    int computeLead()
        {
        Segment cr = App2.getInstance().getReportStore().getRoute();
        if(cr == null) return Integer.MIN_VALUE;
        return cr.getTimeAhead();
        }	
    
    @Override
    public String getValue()
        {
        if(lead == Integer.MIN_VALUE) return "--:--";
        return Formatter.formatSeconds(lead);
        }
	}
