/*
 * Background task that ends the current session. It records a TrainingStop event, vibrates if
 * vibration is enabled, speaks a stop message, stops the profile and dismisses the progress
 * indicator. If enabled it then announces a status summary, and when AppState.retryCount is 4 it
 * opens an UploadScreen.
 */
package unnamed;

final class StopTrainingThread extends Thread {
	final Feedback feedback;

	StopTrainingThread(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void run() {
		TrainingProfile trainingProfile = feedback.appState.getSession();
		trainingProfile.addEvent(RecordType.TrainingStop, false);

		// Vibrates only when vibration is enabled.
		if (AppContext.getInstance().getRecorder().isVibrationEnabled()) {
			VibratorHelper.vibrate();
		}

		TalkingInformationEngine.getInstance().speak(Strings.getLine(137) + " "
				+ Strings.getLine(775), true, false);

		trainingProfile.stopTraining();
		ProgressHelper.dismiss();

		if (TalkingInformationEngine.getInstance().isSummaryOnStop()) {
			TalkingInformationEngine.getInstance().announceStatus(true, true);
		}

		// The same value 4 is the one for which TrainingMenu leaves out its upload item.
		if (AppState.retryCount == 4) {
			ScreenRenderer.getInstance().setScreen(
					new UploadScreen(false, trainingProfile));
		}

	}
}
