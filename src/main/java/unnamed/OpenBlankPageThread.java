/*
 * Background task that shows a new TileDownloadScreen through the feedback dialogs, then dismisses
 * the progress indicator.
 */
package unnamed;

final class OpenBlankPageThread extends Thread {
	final Feedback feedback;

	OpenBlankPageThread(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void run() {
		feedback.dialogs.setScreen(new TileDownloadScreen());
		ProgressHelper.dismiss();
	}
}
