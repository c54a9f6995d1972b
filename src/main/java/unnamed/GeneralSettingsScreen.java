/*
 * Builds the general settings list from the recorder configuration and UnitFormat's static units.
 * Some sections, including the voice language, lap distance and tracking URL, are shown only when
 * AppState.retryCount is not 4. Confirming runs saveSettings, which writes everything back and
 * reloads texts or restarts the voice engine when a language changed. The lap distance and
 * tracking URL are edited in separate dialogs; setLapDistance converts the entered distance text
 * and stores it.
 */
package unnamed;

public class GeneralSettingsScreen extends ItemListPanel {
	HorizontalLineWidget unitsLabel, displayLabel, coordLabel, lapLabel, liveLabel, trackingLabel, gpsLabel, distanceLabel, trackingUrlLabel;
	NumberField smoothingSlider;
	CheckBoxItem autoPauseToggle, decimalToggle, secondsToggle, lapToggle, pauseToggle, distanceToggle,
		distanceDetailToggle, trackingToggle, liveToggle;
	LabelCell distanceButton, trackingUrlButton, resetUrlButton;
	HorizontalLineWidget distanceHint;
	Choice unitsSelect, coordFormatSelect, distanceUnitSelect, altitudeUnitSelect, languageSelect;

	public GeneralSettingsScreen() {
		super("", Translations.getString(18), "-", Translations.getString(148), null);
		unitsLabel = new HorizontalLineWidget("", null, Translations.getString(545) + ":");
		displayLabel = new HorizontalLineWidget("", null, Translations.getString(17) + ":");
		coordLabel = new HorizontalLineWidget("", null, Translations.getString(28) + ":");
		trackingLabel = new HorizontalLineWidget("", null, Translations.getString(683) + ":");
		gpsLabel = new HorizontalLineWidget("", null, Translations.getString(600) + ":");
		lapLabel = new HorizontalLineWidget("", null, Translations.getString(30));
		liveLabel = new HorizontalLineWidget("", null, Translations.getString(699) + ":");
		trackingToggle = new CheckBoxItem("", Translations.getString(87));
		decimalToggle = new CheckBoxItem("", Translations.getString(29));
		secondsToggle = new CheckBoxItem("", Translations.getString(482));
		autoPauseToggle = new CheckBoxItem("", Translations.getString(32));
		// Starts from the minimum relevant pause duration, limited to 2..300 s; saveSettings
		// stores it as an int.
		smoothingSlider = new NumberField("", Translations.getString(66), " s",
				AppContext.getInstance().getRecorder().getMinRelevantPauseDurationSec(), 2.0F, 300.0F);
		lapToggle = new CheckBoxItem("", Translations.getString(31));
		pauseToggle = new CheckBoxItem("", Translations.getString(691));
		distanceLabel = new HorizontalLineWidget("", null, Translations.getString(42) + ":");
		distanceHint = new HorizontalLineWidget("", null, Translations.getString(528));
		distanceToggle = new CheckBoxItem("", Translations.getString(43));
		distanceDetailToggle = new CheckBoxItem("", Translations.getString(529));
		distanceButton = new LabelCell("", null, "");
		liveToggle = new CheckBoxItem("", Translations.getString(700));
		
		trackingUrlLabel = new HorizontalLineWidget("", null, Translations.getString(199) + ":");
		trackingUrlButton = new LabelCell("", null, "<" + Translations.getString(335) + ">");
		resetUrlButton = new LabelCell("", null, "<" + Translations.getString(336) + ">");
		
		Configuration recorder = AppContext.getInstance().getRecorder();
		addItem(unitsLabel);
		// The language names come from one translated string split on ';', and the current text
		// language is selected by name.
		String[] localeItems = UnitFormat.splitOn(Translations.getString(727), ';');
		unitsSelect = new Choice("", Translations.getString(702), localeItems, 0);
		unitsSelect.selectByName(recorder.getTextLanguage());
		addItem(unitsSelect);

		String[] langItems = new String[] {"EN", "DE", "FR", "ES", "IT"};
		languageSelect = new Choice("", Translations.getString(321), langItems, 0);
		languageSelect.selectByName(recorder.getVoiceLanguage());
		// The voice language choice is built either way, but added only under this condition.
		if (AppState.retryCount != 4) addItem(languageSelect);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(displayLabel);
		String[] coordItems = new String[] {Translations.getString(20), Translations.getString(21), Translations.getString(540)};
		// DEGMINSEC maps to 1, DEGMIN to 2 and anything else to 0; this matches the order of the
		// array used in saveSettings.
		int coordFormatIndex = UnitFormat.coordinateFormat == CoordinateFormat.DEGMINSEC ? 1 : UnitFormat.coordinateFormat == CoordinateFormat.DEGMIN ? 2 : 0;
		coordFormatSelect = new Choice("", Translations.getString(19), coordItems, coordFormatIndex);
		addItem(coordFormatSelect);
		
		String[] distanceUnitItems = new String[] {Translations.getString(23), Translations.getString(24)};
		// Any unit other than METERS shows as the second item.
		int distanceUnitIndex = UnitFormat.distanceUnit == DistanceUnit.METERS ? 0 : 1;
		distanceUnitSelect = new Choice("", Translations.getString(22), distanceUnitItems, distanceUnitIndex);
		addItem(distanceUnitSelect);
		String[] altitudeUnitItems = new String[] {Translations.getString(26), Translations.getString(27)};
		int altitudeUnitIndex = UnitFormat.altitudeUnit == AltitudeUnit.METERS ? 0 : 1;
		altitudeUnitSelect = new Choice("", Translations.getString(25), altitudeUnitItems, altitudeUnitIndex);
		addItem(altitudeUnitSelect);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(liveLabel);
		// liveToggle holds the keep-backlight flag.
		liveToggle.setChecked(recorder.isKeepBacklightTurnedOn());
		addItem(liveToggle);
		
		addItem(new HorizontalLineWidget("", null, ""));
		addItem(trackingLabel);
		trackingToggle.setChecked(recorder.isSelectSportOnStartup());
		addItem(trackingToggle);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(gpsLabel);
		addItem(smoothingSlider);

		distanceToggle.setChecked(recorder.isAutomaticLapDetection());
		distanceDetailToggle.setChecked(recorder.isDistanceLapDetection());
		// The stored lap distance is divided by 1000 before formatting.
		distanceButton.setText(UnitFormat.formatDistanceDefault(recorder.getDistanceLapDetectionDistance() / 1000.0) + " " + UnitFormat.distanceUnitName());
		
		if (AppState.retryCount != 4) {
			addItem(new HorizontalLineWidget("", null, ""));
			addItem(distanceLabel);
			addItem(distanceHint);
			addItem(distanceToggle);
			addItem(distanceDetailToggle);
			addItem(distanceButton);
			addItem(new HorizontalLineWidget("", null, ""));
			addItem(trackingUrlLabel);
			addItem(trackingUrlButton);
			addItem(resetUrlButton);
		}

		// Focus starts on the second item, the text language choice, since the section label is
		// first.
		selectedIndex = 1;
	}
	
	/**
	 * Text that does not parse keeps 1.0. The value is multiplied by 1000, and in miles divided by
	 * 0.621371, so "2" in miles stores about 3218.7; the button then shows the stored value again.
	 */
	public void setLapDistance(String str) {
		double distance = 1.0;
		try {
			distance = Double.parseDouble(str);
		} catch (NumberFormatException e) { }
		Configuration recorder =  AppContext.getInstance().getRecorder();
		recorder.setDistanceLapDetectionDistance((distance * 1000) / ((UnitFormat.distanceUnit == DistanceUnit.METERS) ? 1.0 : 0.621371));
		distanceButton.setText(UnitFormat.formatDistanceDefault(recorder.getDistanceLapDetectionDistance() / 1000.0) + " " + UnitFormat.distanceUnitName());
	}

	@Override
	public void onSample(Region2 ev) {
		if (ev == scrollUpButton || ev == scrollDownButton) {
			super.onSample(ev);
		} else if (ev == distanceButton) {
			// Setting this screen as parent lets the dialog return here.
			TextInputDialog tid = new TextInputDialog("settingsDialog:distanceLapDetectionDistance", Translations.getString(530) + " " + UnitFormat.distanceUnitName(),
					UnitFormat.formatDistanceDefault(AppContext.getInstance().getRecorder().getDistanceLapDetectionDistance() / 1000.0), Translations.getString(148));
			tid.setParent(this);
			ScreenRenderer.getInstance().setScreen(tid);
		} else if (ev == trackingUrlButton) {
			Configuration recorder =  AppContext.getInstance().getRecorder();
			TextInputDialog tid = new TextInputDialog("setLiveTrackingURL", Translations.getString(337),
					recorder.getLiveTrackingURL(), Translations.getString(148));
			tid.setParent(this);
			ScreenRenderer.getInstance().setScreen(tid);
		} else if (ev == resetUrlButton) {
			StartTrainingScreen ss = new StartTrainingScreen(2, "resetLiveTrackingURL", Translations.getString(336),
					Translations.getString(338));
			ss.setParent(this);
			ScreenRenderer.getInstance().setScreen(ss);
		} else if (ev == pauseToggle && pauseToggle.isChecked()) {
			lapToggle.setChecked(true);
			autoPauseToggle.setChecked(false);
		} else if (ev == autoPauseToggle && autoPauseToggle.isChecked()) {
			pauseToggle.setChecked(false);
		} else if (ev == lapToggle && !lapToggle.isChecked()) {
			pauseToggle.setChecked(false);
			autoPauseToggle.setChecked(false);
		} else if (ev == okButton) {
			saveSettings();
			// With a parent, a new SettingsMenu is shown rather than the parent itself; without
			// one, the listener is notified.
			if (parent != null) {
				ScreenRenderer.getInstance().setScreen(new SettingsMenu());
			} else if (listener != null) {
				listener.onFlagChanged("", true);
			}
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
	
	void saveSettings() {
		Configuration recorder =  AppContext.getInstance().getRecorder();
		String selectedName = unitsSelect.getSelectedItem();
		// A changed text language reloads the configuration, texts included.
		boolean changed = selectedName == null ? recorder.getTextLanguage() != null : !selectedName.equals(recorder.getTextLanguage());
		recorder.setTextLanguage(selectedName);
		if (changed) Feedback.getInstance().loadConfiguration(true);
		
		selectedName = languageSelect.getSelectedItem();
		changed = selectedName == null ? recorder.getVoiceLanguage() != null : !selectedName.equals(recorder.getVoiceLanguage());
		recorder.setVoiceLanguage(selectedName);
		if (changed) TalkingInformationEngine.getInstance().startEngine();
		
		// Indexed in the same order as coordItems in the constructor.
		UnitFormat.coordinateFormat = new CoordinateFormat[] {CoordinateFormat.DECIMAL, CoordinateFormat.DEGMINSEC, CoordinateFormat.DEGMIN}[coordFormatSelect.getSelectedIndex()];
		UnitFormat.distanceUnit = distanceUnitSelect.getSelectedIndex() == 0 ? DistanceUnit.METERS : DistanceUnit.MILES;
		UnitFormat.altitudeUnit = altitudeUnitSelect.getSelectedIndex() == 0 ? AltitudeUnit.METERS : AltitudeUnit.FEET;
		// The cast truncates any fraction of the slider value.
		recorder.setMinRelevantPauseDurationSec((int) smoothingSlider.getValue());
		recorder.setAutomaticLapDetection(distanceToggle.isChecked());
		recorder.setDistanceLapDetection(distanceDetailToggle.isChecked());
		
		recorder.setSelectSportOnStartup(trackingToggle.isChecked());
		recorder.setKeepBacklightTurnedOn(liveToggle.isChecked());
		// Everything is persisted in a single save after all the setters.
		recorder.saveConfiguration();
	}
	
}
