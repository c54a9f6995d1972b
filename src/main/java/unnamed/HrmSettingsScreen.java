package unnamed;

public class HrmSettingsScreen extends ItemListPanel {
	/**
	 * Stored and restored by display name, so renaming an entry loses an existing saved selection.
	 */
	static String[] hrmTypes = new String[] {"Zephyr HxM/HRM", "FRWD B Series", "Other Bluetooth HRM"};
	Choice hrmTypeSelect;
	CheckBoxItem autoConnectToggle;
	LabelCell connectButton;
	HorizontalLineWidget statusLabel;

	public HrmSettingsScreen() {
		super("hrmConfig", Resources2.getString(669),
				"-", Resources2.getString(148), null);
		hrmTypeSelect = new Choice("hrmTypeSelect", Resources2.getString(472), hrmTypes, 0);
		autoConnectToggle = new CheckBoxItem("autoConnect", Resources2.getString(399));
		connectButton = new LabelCell("connect", null, "<>");
		statusLabel = new HorizontalLineWidget("", null, Resources2.getString(44) + ":");
		Configuration recorder = App2.getInstance().getRecorder();
		hrmTypeSelect.setSelectedName(recorder.getHrmType());
		autoConnectToggle.setChecked(recorder.isAutoConnectHRM());
		updateConnectButton();
		addItem(hrmTypeSelect);
		addItem(autoConnectToggle);
		addItem(connectButton);
	}
	
	@Override
	public void onSample(Event ev) {
		if (ev instanceof CheckBoxItem) {
			// Checkbox state is saved when the screen is confirmed.
		} else if (ev == connectButton) {
			// Saves the current choices before connecting or disconnecting.
			saveHrmSettings();
			HeartRateState ss = App2.getInstance().getScreenStore();
			Haptics ble = Haptics.getInstance();
			if (ss.isConnected()) {
				ble.connect(false);// Disconnect
				StartTrainingScreen noteScreen = new StartTrainingScreen(1, "returnToParent", Resources2.getString(402),
						Resources2.getString(670));
				noteScreen.setParent(HrmSettingsScreen.this);
				App.getInstance().setScreen(noteScreen);
				// The button text is refreshed to reflect the new connection state.
				updateConnectButton();
			} else {
				boolean connected = false;
				// Up to 3 attempts with 50, 250 and 450 ms pauses after each failure, blocking for
				// at most 750 ms.
				for (int i = 0; i < 3; i++) {
					connected = ble.connect(true);
					if (connected) {
						break;
					}
					try {
						Thread.sleep(50 + i * 200);
					} catch (InterruptedException ignore) {}
				}
				String title = connected ? Resources2.getString(671) : Resources2.getString(405);
				String message = connected ? Resources2.getString(672) : Resources2.getString(673);
				StartTrainingScreen noteScreen = new StartTrainingScreen(1, "returnToParent", title, message);
				noteScreen.setParent(HrmSettingsScreen.this);
				App.getInstance().setScreen(noteScreen);
				updateConnectButton();
			}
		} else if (ev == okButton) {
			saveHrmSettings();
			if (parent != null) {
				App.getInstance().setScreen(parent);
			} else if (listener != null) {
				listener.onFlagChanged("", true);
			}
		} else if (ev == scrollUpButton || ev == scrollDownButton) {
			super.onSample(ev);
		}
	}

	@Override
	public boolean onKeyDown(char c, int i, boolean focus) {
		// Key code 4 acts like pressing OK, so it also saves. Other keys, or no OK button, get the
		// default handling.
		if (i != 4 || okButton == null) {
			return super.onKeyDown(c, i, focus);
		} else {
			okButton.press();
			return true;
		}
	}
	
	void updateConnectButton() {
		// The label shows one resource string while connected and another while not.
		HeartRateState ss = App2.getInstance().getScreenStore();
		connectButton.setText(ss.isConnected() ? "<" + Resources2.getString(676) + ">" : "<" + Resources2.getString(675) + ">");
		redraw();
	}
	
	void saveHrmSettings() {
		Configuration recorder =  App2.getInstance().getRecorder();
		recorder.setHrmType(hrmTypeSelect.getSelectedName());
		recorder.setAutoConnectHRM(autoConnectToggle.isChecked());
		recorder.saveConfiguration();
	}
}
