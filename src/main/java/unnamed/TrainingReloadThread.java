/*
 * Background thread that shows a DeviceListMenu built with true as a child of the settings screen,
 * then dismisses the progress indicator.
 */
package unnamed;

final class TrainingReloadThread extends Thread {
	final SettingsScreen2 screen;
	
	TrainingReloadThread(SettingsScreen2 settingsScreen){
		super();
		screen = settingsScreen;
	}
	
	@Override
	public void run(){
		DeviceListMenu deviceListMenu = new DeviceListMenu(true);
		deviceListMenu.setParent(screen);
		ScreenRenderer.getInstance().setScreen(deviceListMenu);
		ProgressHelper.dismiss();
	}

}
