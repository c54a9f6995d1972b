/*
 * Background thread that first applies the OSM tile type on the settings screen, then shows a
 * TileDownloadScreen as its child and dismisses the progress indicator.
 */
package unnamed;

final class TrainingCloseThread extends Thread {
	final SettingsScreen2 screen;
	
	TrainingCloseThread(SettingsScreen2 settingsScreen){
		super();
		screen = settingsScreen;
	}
	
	@Override
	public void run(){
		screen.applyOsmTilesType();
		TileDownloadScreen tileDownloadScreen = new TileDownloadScreen();
		tileDownloadScreen.setParent(screen);
		ScreenRenderer.getInstance().setScreen(tileDownloadScreen);
		ProgressHelper.dismiss();
	}

}
