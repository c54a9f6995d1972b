/*
 * Background task that resets the training through Feedback, then dismisses the progress
 * indicator.
 */
package unnamed;

final class ResetTrainingThread extends Thread {
	final Feedback feedback;

	ResetTrainingThread(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void run() {
		feedback.resetTraining();

		ProgressHelper.dismiss();
	}
}
