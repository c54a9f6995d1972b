package unnamed;

/**
 * Rebinds the buttons of the dashboard panel that switchScreen has just shown from its stored
 * layout, redraws the view, then dismisses the progress indicator.
 */
final class ScreenSwitchThread extends Thread {
	final Feedback feedback;

	ScreenSwitchThread(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void run() {
		feedback.currentScreen.refresh();
		feedback.invalidateView();
		ProgressHelper.dismiss();
	}
}
