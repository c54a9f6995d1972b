/*
 * Exports the screen's session as GPX, passes any error text to the screen, then dismisses the
 * progress dialog.
 */
package unnamed;

final class ShareTrainingThread extends Thread
{
	final TrainingDetailScreen contextEnvir;

	ShareTrainingThread(TrainingDetailScreen b)
	{
		super();
		this.contextEnvir = b;
	}

	@Override
	public void run()
	{
		String errMsg = contextEnvir.session.exportGpxDefault();
		contextEnvir.showError(errMsg);

		ProgressHelper.dismiss();
	}
}
