/*
 * Background thread that rebuilds the training calendar, then shows the calendar screen if the
 * given screen's editing flag is set, or an accounts screen otherwise. Finally it dismisses the
 * progress indicator.
 */
package unnamed;

final class StartupThread extends Thread {

	final TrainingPlanItemScreen startup;

	StartupThread(TrainingPlanItemScreen startup) {
		super();
		this.startup = startup;
	}

	@Override
	public void run() {
		TrainingCalendar.getInstance().rebuild();
		if (startup.editing) {
			final ScreenRenderer screenRenderer = ScreenRenderer.getInstance();
			final BaseScreen screen1 = TrainingCalendar.getInstance();
			screenRenderer.setScreen(screen1);
		} else {
			ScreenRenderer.getInstance().setScreen(new AccountsScreen());
		}
		ProgressHelper.dismiss();
	}
}
