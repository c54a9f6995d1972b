/*
 * Background thread that shows a DeviceListMenu built with false as a child of the settings
 * screen, then dismisses the progress indicator.
 */
package unnamed;

final class TrainingOpenThread extends Thread {
	final SettingsScreen2 screen;
	
	TrainingOpenThread(SettingsScreen2 settingsScreen){
		super();
		screen = settingsScreen;
	}
	
	@Override
	public void run(){
		DeviceListMenu deviceListMenu = new DeviceListMenu(false);
		deviceListMenu.setParent(screen);
		ScreenRenderer.getInstance().setScreen(deviceListMenu);
		ProgressHelper.dismiss();
	}

}
