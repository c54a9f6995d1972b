/*
 * Downloads the route selected in a RouteDownloadSelectScreen as a GPX file into the routes folder
 * on a background thread, then loads it as a Segment. On success the route becomes the report
 * store's route and userScreen3 is shown; otherwise a message is shown. The progress dialog is
 * dismissed on every path. listOwner.routesById and selectedId are read at run time, so they must
 * be set before start().
 */
package unnamed;

import java.io.File;

final class GpxExportThread extends Thread
{
  final RouteDownloadSelectScreen listOwner;

  GpxExportThread(RouteDownloadSelectScreen listOwner)
  {
    this.listOwner = listOwner;
  }
  
	@Override public void run()
	{
		String title = ((PlanPosition)listOwner.routesById.get(listOwner.selectedId)).title;
		// A missing or empty title ends the thread quietly, with no message.
		if (title == null || title.length() == 0)
		{
			ProgressHelper.dismiss();
			return;
		}
		
		// Path separators become underscores so the title is one file name, e.g. "Ride/Day 1"
		// gives "Ride_Day 1.gpx". The 50-character cut happens before ".gpx" is added, so the name
		// is at most 54 characters.
		String cachedFileName = title.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
		if (cachedFileName.length() > 50)
			cachedFileName = cachedFileName.substring(0, 50);
		cachedFileName += ".gpx"; //$NON-NLS-1$
		String fullCachedFileName = AppContext.getInstance().getDataDir() + File.separatorChar + RouteStorage.routesDirName + File.separatorChar + cachedFileName;
	
		HttpRequester request = new HttpRequester(new ProgressBar());

		String error = request.downloadFile(listOwner.selectedId, fullCachedFileName);
		// Only a result starting with "ERROR:" counts as failure; null or any other text goes on
		// to loading the file.
		if (error != null && error.startsWith("ERROR:"))
		{
			ProgressHelper.dismiss();
			ScreenRenderer.getInstance().showMessage(Translations.getString(505), error); 
		}
		else
		{
			Segment route = new Segment(cachedFileName, true, false);

			ProgressHelper.dismiss();
			if (route.getErrorMessage() != null)
				ScreenRenderer.getInstance().showMessage("Error", "Failed to load route: " + route.getErrorMessage());
			else
			{
				AppContext.getInstance().getReportStore().setRoute(route);
				Feedback.getInstance().showScreen(UserScreen.userScreen3);
			}
		}
	}
}
