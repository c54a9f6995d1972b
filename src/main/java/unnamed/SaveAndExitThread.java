/*
 * Background task that shows the training calendar, rebuilds it, sets it as the screen again and
 * then dismisses the progress indicator.
 */
package unnamed;

final class SaveAndExitThread extends Thread {
	final Feedback feedback;

	SaveAndExitThread(Feedback feedback) {
		this.feedback = feedback;
	}
	
	@Override
	public void run() {

		TrainingCalendar trainingCalendar = TrainingCalendar.getInstance();
		feedback.dialogs.setScreen(trainingCalendar);
		trainingCalendar.rebuild();
		feedback.dialogs.setScreen(trainingCalendar);

		ProgressHelper.dismiss();
	}
}
