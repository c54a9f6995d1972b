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
		super("", Resources2.getString(18), "-", Resources2.getString(148), null);
		unitsLabel = new HorizontalLineWidget("", null, Resources2.getString(545) + ":");
		displayLabel = new HorizontalLineWidget("", null, Resources2.getString(17) + ":");
		coordLabel = new HorizontalLineWidget("", null, Resources2.getString(28) + ":");
		trackingLabel = new HorizontalLineWidget("", null, Resources2.getString(683) + ":");
		gpsLabel = new HorizontalLineWidget("", null, Resources2.getString(600) + ":");
		lapLabel = new HorizontalLineWidget("", null, Resources2.getString(30));
		liveLabel = new HorizontalLineWidget("", null, Resources2.getString(699) + ":");
		trackingToggle = new CheckBoxItem("", Resources2.getString(87));
		decimalToggle = new CheckBoxItem("", Resources2.getString(29));
		secondsToggle = new CheckBoxItem("", Resources2.getString(482));
		autoPauseToggle = new CheckBoxItem("", Resources2.getString(32));
		// Range 2..300 s. saveSettings stores the value truncated to int.
		smoothingSlider = new NumberField("", Resources2.getString(66), " s",
				App2.getInstance().getRecorder().getMinRelevantPauseDurationSec(), 2.0F, 300.0F);
		lapToggle = new CheckBoxItem("", Resources2.getString(31));
		pauseToggle = new CheckBoxItem("", Resources2.getString(691));
		distanceLabel = new HorizontalLineWidget("", null, Resources2.getString(42) + ":");
		distanceHint = new HorizontalLineWidget("", null, Resources2.getString(528));
		distanceToggle = new CheckBoxItem("", Resources2.getString(43));
		distanceDetailToggle = new CheckBoxItem("", Resources2.getString(529));
		distanceButton = new LabelCell("", null, "");
		liveToggle = new CheckBoxItem("", Resources2.getString(700));
		
		trackingUrlLabel = new HorizontalLineWidget("", null, Resources2.getString(199) + ":");
		trackingUrlButton = new LabelCell("", null, "<" + Resources2.getString(335) + ">");
		resetUrlButton = new LabelCell("", null, "<" + Resources2.getString(336) + ">");
		
		Configuration recorder = App2.getInstance().getRecorder();
		addItem(unitsLabel);
		// Items come from one resource string split on ';'. The stored text language is matched by
		// name.
		String[] localeItems = Formatter.splitOn(Resources2.getString(727), ';');
		unitsSelect = new Choice("", Resources2.getString(702), localeItems, 0);
		unitsSelect.setSelectedName(recorder.getTextLanguage());
		addItem(unitsSelect);

		String[] langItems = new String[] {"EN", "DE", "FR", "ES", "IT"};
		languageSelect = new Choice("", Resources2.getString(321), langItems, 0);
		languageSelect.setSelectedName(recorder.getVoiceLanguage());
		// In mode 4 the language choice and later the lap and URL sections are hidden, but
		// saveSettings still writes these controls' values, which were loaded from the stored
		// configuration.
		if (Settings.mode != 4) addItem(languageSelect);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(displayLabel);
		String[] coordItems = new String[] {Resources2.getString(20), Resources2.getString(21), Resources2.getString(540)};
		// DEGMINSEC → 1, DEGMIN → 2, anything else → 0. This must match the array order in
		// saveSettings.
		int coordFormatIndex = Formatter.coordinateFormat == CoordinateFormat.DEGMINSEC ? 1 : Formatter.coordinateFormat == CoordinateFormat.DEGMIN ? 2 : 0;
		coordFormatSelect = new Choice("", Resources2.getString(19), coordItems, coordFormatIndex);
		addItem(coordFormatSelect);
		
		String[] distanceUnitItems = new String[] {Resources2.getString(23), Resources2.getString(24)};
		int distanceUnitIndex = Formatter.distanceUnit == DistanceUnit.METERS ? 0 : 1;
		distanceUnitSelect = new Choice("", Resources2.getString(22), distanceUnitItems, distanceUnitIndex);
		addItem(distanceUnitSelect);
		String[] altitudeUnitItems = new String[] {Resources2.getString(26), Resources2.getString(27)};
		int altitudeUnitIndex = Formatter.altitudeUnit == AltitudeUnit.METERS ? 0 : 1;
		altitudeUnitSelect = new Choice("", Resources2.getString(25), altitudeUnitItems, altitudeUnitIndex);
		addItem(altitudeUnitSelect);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(liveLabel);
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
		// The lap distance is stored in meters and shown divided by 1000.
		distanceButton.setText(Formatter.formatDistanceDefault(recorder.getDistanceLapDetectionDistance() / 1000.0) + " " + Formatter.distanceUnitName());
		
		if (Settings.mode != 4) {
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

		// Starts with the second list entry selected.
		selectedIndex = 1;
	}
	
	/**
	 * Input is in the displayed unit. Unparseable text falls back to 1.0. In miles 1.0 → 1000 /
	 * 0.621371 ≈ 1609.3 m, otherwise 1000 m.
	 */
	public void setLapDistance(String str) {
		double distance = 1.0;
		try {
			distance = Double.parseDouble(str);
		} catch (NumberFormatException e) { }
		Configuration recorder =  App2.getInstance().getRecorder();
		recorder.setDistanceLapDetectionDistance((distance * 1000) / ((Formatter.distanceUnit == DistanceUnit.METERS) ? 1.0 : 0.621371));
		distanceButton.setText(Formatter.formatDistanceDefault(recorder.getDistanceLapDetectionDistance() / 1000.0) + " " + Formatter.distanceUnitName());
	}

	@Override
	public void onSample(Event ev) {
		if (ev == scrollUpButton || ev == scrollDownButton) {
			super.onSample(ev);
		} else if (ev == distanceButton) {
			TextInputDialog tid = new TextInputDialog("settingsDialog:distanceLapDetectionDistance", Resources2.getString(530) + " " + Formatter.distanceUnitName(),
					Formatter.formatDistanceDefault(App2.getInstance().getRecorder().getDistanceLapDetectionDistance() / 1000.0), Resources2.getString(148));
			tid.setContext(this);
			App.getInstance().setScreen(tid);
		} else if (ev == trackingUrlButton) {
			Configuration recorder =  App2.getInstance().getRecorder();
			TextInputDialog tid = new TextInputDialog("setLiveTrackingURL", Resources2.getString(337),
					recorder.getLiveTrackingURL(), Resources2.getString(148));
			tid.setContext(this);
			App.getInstance().setScreen(tid);
		} else if (ev == resetUrlButton) {
			StartTrainingScreen ss = new StartTrainingScreen(2, "resetLiveTrackingURL", Resources2.getString(336),
					Resources2.getString(338));
			ss.setParent(this);
			App.getInstance().setScreen(ss);
		} else if (ev == pauseToggle && pauseToggle.isChecked()) {
			lapToggle.setChecked(true);
			autoPauseToggle.setChecked(false);
		} else if (ev == autoPauseToggle && autoPauseToggle.isChecked()) {
			pauseToggle.setChecked(false);
		} else if (ev == lapToggle && !lapToggle.isChecked()) {
			pauseToggle.setChecked(false);
			autoPauseToggle.setChecked(false);
		} else if (ev == okButton) {
			// After saving, a new SettingsMenu is opened rather than returning to parent.
			saveSettings();
			if (parent != null) {
				App.getInstance().setScreen(new SettingsMenu());
			} else if (listener != null) {
				listener.onFlagChanged("", true);
			}
		}
	}

	@Override
	public boolean onKeyDown(char c, int i, boolean focus) {
		if (i != 4 || okButton == null) {
			return super.onKeyDown(c, i, focus);
		} else {
			okButton.press();
			return true;
		}
	}
	
	void saveSettings() {
		Configuration recorder =  App2.getInstance().getRecorder();
		String selectedName = unitsSelect.getSelectedName();
		// A changed text language re-enables Haptics.
		boolean changed = selectedName != recorder.getTextLanguage();
		recorder.setTextLanguage(selectedName);
		if (changed) Haptics.getInstance().setEnabled(true);
		
		selectedName = languageSelect.getSelectedName();
		changed = selectedName != recorder.getVoiceLanguage();
		recorder.setVoiceLanguage(selectedName);
		// The voice engine is restarted only when the voice language counts as changed.
		if (changed) VoiceSettings.getFieldType().startEngine();
		
		// Order must match coordItems in the constructor. An index outside 0..2 throws.
		Formatter.coordinateFormat = new CoordinateFormat[] {CoordinateFormat.DECIMAL, CoordinateFormat.DEGMINSEC, CoordinateFormat.DEGMIN}[coordFormatSelect.getSelectedIndex()];
		Formatter.distanceUnit = distanceUnitSelect.getSelectedIndex() == 0 ? DistanceUnit.METERS : DistanceUnit.MILES;
		Formatter.altitudeUnit = altitudeUnitSelect.getSelectedIndex() == 0 ? AltitudeUnit.METERS : AltitudeUnit.FEET;
		recorder.setMinRelevantPauseDurationSec((int) smoothingSlider.getValue());
		recorder.setAutomaticLapDetection(distanceToggle.isChecked());
		recorder.setDistanceLapDetection(distanceDetailToggle.isChecked());
		
		recorder.setSelectSportOnStartup(trackingToggle.isChecked());
		recorder.setKeepBacklightTurnedOn(liveToggle.isChecked());
		// Persists once, after all setters have run.
		recorder.saveConfiguration();
	}
	
}
