/*
 * Shows the report store's total distance in thousands, or "- " when no route is set.
 */
package unnamed;

public class RemainingDistanceField extends ActivityDataField
{
    public RemainingDistanceField()
    {
        super("remainingDistance", 367);
    }

    @Override
    public String getValue()
    {
        TrackManager mainWindow = AppContext.getInstance().getReportStore();
        
        // The route only gates the result; the value shown comes from getTotalDistance divided by
        // 1000.
        if (mainWindow.getRoute() == null)
            return "- ";
        else
            return UnitFormat.formatDistanceDefault(mainWindow.getTotalDistance() / 1000.0);
    }
}
