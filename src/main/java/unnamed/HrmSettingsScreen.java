/*
 * Settings list for a heart-rate monitor: a type choice and an auto-connect toggle loaded from the
 * recorder configuration, plus a connect button whose label shows the current connection state.
 * Pressing connect saves the settings first. It then disconnects if connected, or otherwise makes
 * up to three connection attempts, and shows a note screen with the result. Confirming saves and
 * returns to the parent or notifies the listener.
 */
package unnamed;

public class HrmSettingsScreen extends ItemListPanel {
	/**
	 * The selected display name is what gets stored as the type and matched again through
	 * selectByName, so changing these strings breaks matching with saved values.
	 */
	static String[] hrmTypes = new String[] {"Zephyr HxM/HRM", "FRWD B Series", "Other Bluetooth HRM"};
	Choice hrmTypeSelect;
	CheckBoxItem autoConnectToggle;
	LabelCell connectButton;
	HorizontalLineWidget statusLabel;

	public HrmSettingsScreen() {
		super("hrmConfig", Translations.getString(669),
				"-", Translations.getString(148), null);
		hrmTypeSelect = new Choice("hrmTypeSelect", Translations.getString(472), hrmTypes, 0);
		autoConnectToggle = new CheckBoxItem("autoConnect", Translations.getString(399));
		connectButton = new LabelCell("connect", null, "<>");
		statusLabel = new HorizontalLineWidget("", null, Translations.getString(44) + ":");
		Configuration recorder = AppContext.getInstance().getRecorder();
		hrmTypeSelect.selectByName(recorder.getHrmType());
		autoConnectToggle.setChecked(recorder.isAutoConnectHRM());
		updateConnectButton();
		addItem(hrmTypeSelect);
		addItem(autoConnectToggle);
		addItem(connectButton);
	}
	
	@Override
	public void onSample(Region2 ev) {
		if (ev instanceof CheckBoxItem) {
			// Checkbox state is saved when the screen is confirmed.
		} else if (ev == connectButton) {
			saveHrmSettings();
			HeartRateProvider ss = AppContext.getInstance().getUnitFormat();
			Feedback ble = Feedback.getInstance();
			if (ss.isConnected()) {
				ble.toggleBackgroundTracking(false);// Disconnect
				StartTrainingScreen noteScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(402),
						Translations.getString(670));
				noteScreen.setParent(HrmSettingsScreen.this);
				ScreenRenderer.getInstance().setScreen(noteScreen);
				// The label is refreshed after the note screen is shown, so it reflects the new
				// connection state.
				updateConnectButton();
			} else {
				boolean connected = false;
				// Waits 50, 250 and 450 ms after each failed attempt, so the calling thread can be
				// blocked for 750 ms plus the connect time.
				for (int i = 0; i < 3; i++) {
					connected = ble.toggleBackgroundTracking(true);
					if (connected) {
						break;
					}
					try {
						Thread.sleep(50 + i * 200);
					} catch (InterruptedException ignore) {}
				}
				String title = connected ? Translations.getString(671) : Translations.getString(405);
				String message = connected ? Translations.getString(672) : Translations.getString(673);
				StartTrainingScreen noteScreen = new StartTrainingScreen(1, "returnToParent", title, message);
				noteScreen.setParent(HrmSettingsScreen.this);
				ScreenRenderer.getInstance().setScreen(noteScreen);
				updateConnectButton();
			}
		} else if (ev == okButton) {
			saveHrmSettings();
			if (parent != null) {
				ScreenRenderer.getInstance().setScreen(parent);
			} else if (listener != null) {
				listener.onFlagChanged("", true);
			}
		} else if (ev == scrollUpButton || ev == scrollDownButton) {
			super.onSample(ev);
		}
	}

	@Override
	public boolean onKeyUp(char c, int i, boolean focus) {
		if (i != 4 || okButton == null) {
			return super.onKeyUp(c, i, focus);
		} else {
			okButton.notifyListener();
			return true;
		}
	}
	
	/**
	 * The label text depends on isConnected, and the screen is redrawn to show it.
	 */
	void updateConnectButton() {
		HeartRateProvider ss = AppContext.getInstance().getUnitFormat();
		connectButton.setText(ss.isConnected() ? "<" + Translations.getString(676) + ">" : "<" + Translations.getString(675) + ">");
		redraw();
	}
	
	void saveHrmSettings() {
		Configuration recorder =  AppContext.getInstance().getRecorder();
		recorder.setHrmType(hrmTypeSelect.getSelectedItem());
		recorder.setAutoConnectHRM(autoConnectToggle.isChecked());
		recorder.saveConfiguration();
	}
}
