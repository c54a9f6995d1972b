/*
 * Exports the screen's session as CSV, passes any error text to the screen, then dismisses the
 * progress dialog.
 */
package unnamed;

final class UploadTrainingThread extends Thread
{
	final TrainingDetailScreen contextEnvir;

	UploadTrainingThread(TrainingDetailScreen b)
	{
		super();
		this.contextEnvir = b;
	}

	@Override
	public void run()
	{
		String errMsg = contextEnvir.session.exportCsvDefault();
		contextEnvir.showError(errMsg);

		ProgressHelper.dismiss();
	}
}
