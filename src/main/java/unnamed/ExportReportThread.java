/*
 * Builds a training report on a background thread for the session shown on a TrainingDetailScreen.
 * It opens the result as a file asset and a follow-up screen, then dismisses the progress dialog.
 */
package unnamed;

final class ExportReportThread extends Thread
{
	final TrainingDetailScreen contextEnvir;

	ExportReportThread(TrainingDetailScreen b)
	{
		super();
		this.contextEnvir = b;
	}

	@Override
	public void run()
	{
		// Sessions are compared by their folder. Points are loaded and released here only for a
		// session that is not the live one.
		String currentDir = AppContext.getInstance().getSession().getTrainingDir();
		// Null-safe comparison: when both folders are null, the session counts as the live one.
		boolean current = currentDir == null ? contextEnvir.session.getTrainingDir() == null
				: currentDir.equals(contextEnvir.session.getTrainingDir());

		contextEnvir.analyzer = new ReportBuilder(new ProgressBar());

		if (!current)
		{
			LocationProvider2.setMapView(contextEnvir.session);
			// Locked on the session so points are loaded only once, and only when none are present
			// yet.
			synchronized (contextEnvir.session)
			{
				if (contextEnvir.session.getPoints().size() == 0)
					contextEnvir.session.loadData();
			}
		}
		else
			contextEnvir.session = AppContext.getInstance().getSession();

		// The second argument is true only when the compare selector's index is 1.
		String sessionLocation = contextEnvir.analyzer
				.buildTrainingReport(contextEnvir.session,
						contextEnvir.compareSelector.getSelectedIndex() == 1);

		// Undoes the map view and the loaded points so that a non-live session does not keep its
		// track in memory.
		if (!current)
		{
			LocationProvider2.setMapView(null);
			contextEnvir.session.releasePoints();
		}

		AssetViewer.loadAsset("file://" + sessionLocation, true);
		StartTrainingScreen screen = new StartTrainingScreen(
				2, "exportTrainingReportAsZip",
				Translations.getString(222),
				Translations.getString(255));
		screen.setParent(contextEnvir);
		ScreenRenderer.getInstance().setScreen(screen);

		ProgressHelper.dismiss();
	}
}
