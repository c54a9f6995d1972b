/*
 * Worker that sets a TrainingDetailScreen for the profile given to its constructor directly on
 * ScreenRenderer, then dismisses the progress indicator.
 */
package unnamed;

final class OpenDialogTask extends ProfileWorkerThread {
	final Feedback feedback;

	OpenDialogTask(Feedback feedback, TrainingProfile profile) {
		super(profile);
		this.feedback = feedback;
	}

	@Override
	public void run() {
		ScreenRenderer.getInstance().setScreen(
				new TrainingDetailScreen(profile));
		ProgressHelper.dismiss();
	}
}
