/*
 * Shows the time left in the current interval as elapsed-time text.
 */
package unnamed;

/** Displays remaining time in current interval */
public class IntervalRemainingTimeField extends ColorBarItem {

    public IntervalRemainingTimeField() {
        super("intervalRemainingTime", 588);
    }

    @Override
    public String getValue() {
        IntervalTraining intervals = AppContext.getInstance().getRouteSet();
        // Disabled interval training or a zero total duration shows "--:--". Otherwise seconds are
        // scaled to milliseconds, so 90 becomes 90000.
        if (!AppContext.getInstance().getRecorder().isIntervalTrainingEnabled() || intervals.getTotalDuration() == 0) return "--:--";
        return UnitFormat.formatElapsed(intervals.getSecondsRemaining() * 1000L);
    }
}
