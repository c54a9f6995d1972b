/*
 * Shows the segment distance of the report store's current route, or "- " when no route is set.
 */
package unnamed;

public class DistanceToTrackpointField extends ActivityDataField
{
    public DistanceToTrackpointField()
    {
        super("distanceToTrackpoint", 369);
    }

    @Override
    public String getValue()
    {
        TrackManager mainWindow = AppContext.getInstance().getReportStore();

        Segment route = mainWindow.getRoute();

        // The value is divided by 1000 before formatting, so 2500 from getSegmentDistance is
        // passed on as 2.5.
        if (route == null)
            return "- ";
        else
            return UnitFormat.formatDistanceDefault(route.getSegmentDistance() / 1000.0);
    }
}
