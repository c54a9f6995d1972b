/*
 * Background thread that builds a WikipediaScreen, makes the settings screen its parent, shows it,
 * and then dismisses the progress indicator.
 */
package unnamed;

final class OpenScreenThread extends Thread {
	final SettingsScreen2 screen;
	
	OpenScreenThread(SettingsScreen2 settingsScreen){
		super();
		screen = settingsScreen;
	}
	
	@Override
	public void run(){
		WikipediaScreen wikipediaScreen = new WikipediaScreen();
		wikipediaScreen.setParent(screen);
		ScreenRenderer.getInstance().setScreen(wikipediaScreen);
		ProgressHelper.dismiss();
	}

}
