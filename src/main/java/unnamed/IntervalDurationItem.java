/*
 * Builds the text for the current interval's stored duration, or "--:--" when interval training is
 * off or the interval set's total duration is zero.
 */
package unnamed;

public class IntervalDurationItem extends ColorBarItem {

  public IntervalDurationItem() {
    super("intervalDuration", 587);
  }

  @Override
  public String getValue() {
    String s = "--:--";
    IntervalTraining routeSet = AppContext.getInstance().getRouteSet();
    if (AppContext.getInstance().getRecorder().isIntervalTrainingEnabled() && routeSet.getTotalDuration() != 0) {
      TrainingProfile session = AppContext.getInstance().getSession();
      // Moving time arrives in milliseconds and is cut to whole seconds for the interval lookup,
      // while defaultCadence is multiplied by 1000, so it is read as seconds.
      s = UnitFormat.formatElapsed(routeSet.getInterval(routeSet.getIntervalIndex((int) (session
          .getTimer().getMovingTime() / 1000L), session.trackDistance)).defaultCadence * 1000L);
    }
    return s;
  }

}
