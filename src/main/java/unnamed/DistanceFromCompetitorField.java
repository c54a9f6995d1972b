/*
 * Shows the remaining distance of the report store's route, formatted with the altitude formatter
 * and unit. The field is typed positive only while that distance is above zero.
 */
package unnamed;

public class DistanceFromCompetitorField extends ActivityDataField {
	public DistanceFromCompetitorField()
	{ 
		super("distFromCompetitor",578);		
	}
	
	@Override
	public int getFieldType()
	{
		Segment route = AppContext.getInstance().getReportStore().getRoute();
		double dist = route!=null?route.getRemainingDistance():-1;
		return route!=null&&dist>0?ChartConstants.TYPE_POSITIVE:ChartConstants.TYPE_DEFAULT;
	}
	
	@Override
	public String getUnit()
	{
	   return UnitFormat.altitudeUnitName();
	}
	@Override
	public String getValue()
	{
	  String rv = "- ";
	  Segment route = AppContext.getInstance().getReportStore().getRoute();
	  if (route!=null)
	  {
	    double dist = route.getRemainingDistance();
	    // Double.MAX_VALUE counts as no distance and leaves "- "; zero and negative distances are
	    // still formatted.
	    if (dist!=Double.MAX_VALUE) rv = UnitFormat.formatAltitudeDefault(dist);
	  }
	  return rv;
	}
}
