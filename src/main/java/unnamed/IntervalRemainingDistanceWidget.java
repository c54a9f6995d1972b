/*
 * Shows how far remains in the current interval, with meters divided by 1000, or "- " when the
 * interval set has no total distance.
 */
package unnamed;

public class IntervalRemainingDistanceWidget extends ActivityDataField {

    public IntervalRemainingDistanceWidget() {
        super("intervalRemainingDistance", 610);
    }

    @Override
    public String getValue() {
    	String rv;
        IntervalTraining set = AppContext.getInstance().getRouteSet();
        if (set.getTotalDistance() == 0.0) {
        	rv = "- ";
        } else {
        	TrainingProfile tp = AppContext.getInstance().getSession();
        	// Moving time goes from milliseconds to whole seconds; the result of getInterval is
        	// not used.
        	int t = (int) (tp.getTimer().getMovingTime() / 1000);
        	int i = set.getIntervalIndex(t, tp.trackDistance);
        	set.getInterval(i);
            rv = UnitFormat.formatDistanceDefault(set.getMetersRemaining() / 1000.0);
        }
        return rv;
    }

}
