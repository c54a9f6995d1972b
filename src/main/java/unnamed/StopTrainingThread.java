package unnamed;

final class StopTrainingThread extends Thread {
	final Feedback feedback;

	StopTrainingThread(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void run() {
		TrainingProfile trainingProfile = feedback.appContext.getSession();
		// The stop event is recorded before stopTraining.
		trainingProfile.addEvent(RecordType.TrainingStop, false);

		// Vibrates only while the recorder reports recording.
		if (AppContext.getInstance().getRecorder().isRecording()) {
			VibratorHelper.vibrate();
		}

		TalkingInformationEngine.getFieldType().speak(SpeechTranslations.getString(137) + " "
				+ SpeechTranslations.getString(775), true, false);

		trainingProfile.stopTraining();
		ProgressHelper.dismiss();

		if (TalkingInformationEngine.getFieldType().getValue()) {
			TalkingInformationEngine.getFieldType().announceStatus(true, true);
		}

		// The upload screen appears only when retryCount is 4, the same value that hides the
		// upload item in TrainingMenu.
		if (AppState.retryCount == 4) {
			ScreenRenderer.getInstance().setScreen(
					new UploadScreen(false, trainingProfile));
		}

	}
}
