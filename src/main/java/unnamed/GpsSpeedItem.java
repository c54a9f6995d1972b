/*
 * Dashboard widget that shows the last recorded point's speed, formatted by UnitFormat.
 */
package unnamed;

public class GpsSpeedItem extends ColorWidget
{
	public GpsSpeedItem()
	{
		super("gpsSpeed", 358);	
	}
	
	public String getValue()
	{
		return UnitFormat.formatDistanceShortDefault(AppContext.getInstance().getSession().getLastPoint().speed);
	}	

}
