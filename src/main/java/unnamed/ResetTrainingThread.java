package unnamed;

final class ResetTrainingThread extends Thread {
	final Feedback feedback;

	ResetTrainingThread(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void run() {
		TrainingProfile trainingProfile = feedback.appContext.getSession();
		
		// Stops and publishes the old session, then a new empty session replaces it and the
		// calendar is marked dirty.
		trainingProfile.stopTraining();

		trainingProfile.publishLive();

		TrainingProfile newTrainingProfile = new TrainingProfile();

		feedback.appContext.setSession(newTrainingProfile);

		TrainingCalendar.getInstance().markDirty();

		ProgressHelper.dismiss();
	}
}
