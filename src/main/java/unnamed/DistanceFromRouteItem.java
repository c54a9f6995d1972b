/*
 * Shows the active route's deviation using the altitude unit and format, or "- " when no route is
 * set.
 */
package unnamed;

public class DistanceFromRouteItem extends ActivityDataField
{
	public DistanceFromRouteItem()
	{
		super("distanceFromRoute", 368);
	}

	@Override
	public String getUnit()
	{
		return UnitFormat.altitudeUnitName();
	}

	@Override
	public String getValue()
	{
		Segment routeRecorder = AppContext.getInstance().getReportStore()
				.getRoute();
		return routeRecorder == null ? "- " : UnitFormat.formatAltitudeDefault(routeRecorder
				.getDeviation());
	}
}
