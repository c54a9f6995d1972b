package unnamed;

public class IntervalDurationItem extends ColorBarItem {

  public IntervalDurationItem() {
    super("intervalDuration", 587);
  }

  /**
   * Shows "--:--" unless interval training is active and the total duration is nonzero. Otherwise
   * it shows the duration of the interval reached at the current elapsed seconds and track
   * distance.
   */
  @Override
  public String getValue() {
    String s = "--:--";
    IntervalTraining routeSet = AppContext.getInstance().getRouteSet();
    if (AppContext.getInstance().getRecorder().isIntervalTraining() && routeSet.getTotalDuration() != 0) {
      TrainingProfile session = AppContext.getInstance().getSession();
      s = UnitFormat.formatElapsed(routeSet.getInterval(routeSet.getIntervalIndex((int) (session
          .getTimer().getElapsed() / 1000L), session.trackDistance)).duration * 1000L);
    }
    return s;
  }

}
