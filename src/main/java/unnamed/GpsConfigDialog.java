/*
 * Fills two check boxes and three number fields from the Configuration that getRecorder() returns.
 * OK writes all five back through saveGpsSettings, then shows the parent screen or, when there is
 * none, signals the listener. The back key takes the same path. Scroll buttons go to the
 * superclass, and any other event is ignored.
 */
package unnamed;

/**
 * GPS settings: automatic connect, the accepted dilution of precision and the smoothing of speed
 * and altitude. OK stores them in the configuration.
 */
public class GpsConfigDialog extends ItemListPanel {
	CheckBoxItem autoConnectToggle;
	NumberField dopField;
	CheckBoxItem gpsSpeedToggle;
	NumberField speedSmoothingField;
	NumberField altitudeSmoothingField;

	public GpsConfigDialog() {
		super("gpsConfig", Translations.getString(600), "-", Translations.getString(148), null);
		Configuration recorder = AppContext.getInstance().getRecorder();
		autoConnectToggle = new CheckBoxItem("autoConnect", Translations.getString(399));
		autoConnectToggle.setChecked(recorder.isAutoConnectGPS());
		// The same 4..50 range the configuration accepts when loading.
		dopField = new NumberField("", Translations.getString(601), "", (float) recorder.getMaxAcceptedDOP(), 4.0f, 50.0f);
		gpsSpeedToggle = new CheckBoxItem("gpsSpeed", Translations.getString(609));
		gpsSpeedToggle.setChecked(recorder.isUseSpeedValueFromGPS());
		// Both smoothing fields accept buffer sizes from 1 to 120.
		speedSmoothingField = new NumberField("", Translations.getString(610), "", recorder.getSpeedSmoothingBufferSize(), 1.0f, 120.0f);
		altitudeSmoothingField = new NumberField("", Translations.getString(611), "", recorder.getAltitudeSmoothingBufferSize(), 1.0f, 120.0f);
		// Items appear in the order they are added.
		addItem(autoConnectToggle);
		addItem(dopField);
		addItem(gpsSpeedToggle);
		addItem(speedSmoothingField);
		addItem(altitudeSmoothingField);
	}

	@Override
	public void onSample(Region2 ev) {
		if (ev == okButton) {
			saveGpsSettings();
			// The parent screen takes precedence; the listener is signalled only when no parent is
			// set.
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
		// The back key acts like OK, so it also saves.
		if (i != 4 || okButton == null) {
			return super.onKeyUp(c, i, focus);
		} else {
			okButton.notifyListener();
			return true;
		}
	}

	void saveGpsSettings() {
		Configuration recorder = AppContext.getInstance().getRecorder();
		recorder.setAutoConnectGPS(autoConnectToggle.isChecked());
		recorder.setMaxAcceptedDOP(dopField.getValue());
		recorder.setUseSpeedValueFromGPS(gpsSpeedToggle.isChecked());
		// The casts drop any fraction, e.g. 3.7 is stored as 3.
		recorder.setSpeedSmoothingBufferSize((int) speedSmoothingField.getValue());
		recorder.setAltitudeSmoothingBufferSize((int) altitudeSmoothingField.getValue());
		// Runs after all five setters, so the new values are written in one save.
		recorder.saveConfiguration();
	}
}
