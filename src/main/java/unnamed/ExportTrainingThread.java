/*
 * Exports the screen's session as KML, passes any error text to the screen, then dismisses the
 * progress dialog.
 */
package unnamed;

final class ExportTrainingThread extends Thread
{
	final TrainingDetailScreen contextEnvir;

	ExportTrainingThread(TrainingDetailScreen b)
	{
		super();
		this.contextEnvir = b;
	}

	@Override
	public void run()
	{
		String errMsg = contextEnvir.session.exportKml();
		contextEnvir.showError(errMsg);

		ProgressHelper.dismiss();
	}
}
