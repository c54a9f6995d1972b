/*
 * Background task that rebuilds the training calendar, shows it through the feedback dialogs, then
 * dismisses the progress indicator.
 */
package unnamed;

final class ExitThread extends Thread {
	final Feedback feedback;

	ExitThread(Feedback feedback) {
		this.feedback = feedback;
	}
	
	@Override
	public void run() {

		TrainingCalendar.getInstance().rebuild();
		feedback.dialogs.setScreen(TrainingCalendar.getInstance());

		ProgressHelper.dismiss();
	}
}
