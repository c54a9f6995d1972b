/*
 * Background thread that installs a new TrainingProfile, pointed at the detail screen's training
 * directory, as the app session. It then shows a message and dismisses the progress indicator.
 */
package unnamed;

final class UploadThread extends Thread {
    final TrainingDetailScreen database;

    UploadThread(TrainingDetailScreen mgr) {
        super();
        database = mgr;
    }

    @Override
    public void run() {
        TrainingProfile session = new TrainingProfile();
        session.setTrainingDir( database.session.getTrainingDir() );
        AppContext.getInstance().setSession( session );

        ScreenRenderer.getInstance().showMessage(Translations.getString(71),
                Translations.getString(76));
        ProgressHelper.dismiss();
    }
}
