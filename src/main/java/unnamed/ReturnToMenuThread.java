/*
 * Background task that rebuilds the training calendar, shows it through the feedback dialogs, then
 * dismisses the progress indicator.
 */
package unnamed;

final class ReturnToMenuThread extends Thread {
	final Feedback feedback;

	ReturnToMenuThread(Feedback feedback) {
		this.feedback = feedback;
	}
	
	@Override
	public void run() {

		TrainingCalendar.getInstance().rebuild();
		feedback.dialogs.setScreen(TrainingCalendar.getInstance());

		ProgressHelper.dismiss();
	}
}
