/*
 * Rebuilds the training calendar on this thread, shows it, then dismisses the progress indicator.
 */
package unnamed;

final class InitThread extends Thread {
	final AccountsScreen owner;

	InitThread(AccountsScreen o) {
		super();
		owner = o;
	}

	@Override
	public void run() {
		TrainingCalendar.getInstance().rebuild();
		ScreenRenderer.getInstance().setScreen(TrainingCalendar.getInstance());
		ProgressHelper.dismiss();
	}
}
