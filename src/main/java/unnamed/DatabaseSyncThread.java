/*
 * Background thread that rebuilds the training calendar singleton, makes it the current screen,
 * and then dismisses the progress indicator.
 */
package unnamed;

final class DatabaseSyncThread extends Thread {

	final TrainingDetailScreen database;

	DatabaseSyncThread( TrainingDetailScreen mgr ) {
		super();
		database = mgr;
	}

	@Override
	public void run() {
        TrainingCalendar.getInstance().rebuild();
        ScreenRenderer.getInstance().setScreen( TrainingCalendar.getInstance() );
        ProgressHelper.dismiss();
	}
}
