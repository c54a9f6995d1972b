/*
 * Shows a scrolling list that mirrors TalkingInformationEngine settings and one vibration setting
 * of the recorder, using headers, check boxes and two choice lists. The constructor reads each
 * current value into its widget, and onSample writes a widget's new state back as soon as it
 * changes, so there is no separate save step. The field names do not match the settings they
 * control; which setting each widget reads and writes is fixed only by the pairs in the
 * constructor and onSample, and those two places must be kept in step.
 */
package unnamed;

import android.graphics.Color;

/**
 * Settings menu.
 */
public class SettingsScreen extends ItemListPanel {

  /**
   * Header and check box captions are looked up in Translations by fixed index when the screen is
   * built.
   */
  HorizontalLineWidget headerTop = new HorizontalLineWidget("", null,
      Translations.getString(320) + ":");
  CheckBoxItem masterSwitch = new CheckBoxItem("masterSwitch", Translations.getString(321));
  /**
   * Shown with angle brackets; selecting it makes the engine speak a fixed test phrase, so the
   * chosen volume can be heard.
   */
  LabelCell vodlLink = new LabelCell("", "vodl", "<" + Translations.getString(322)
      + ">");

  HorizontalLineWidget headerSound = new HorizontalLineWidget("", null, "");

  HorizontalLineWidget headerAlerts = new HorizontalLineWidget("", null, Translations
      .getString(323)
      + ":");
  CheckBoxItem beepOnStop = new CheckBoxItem("", Translations.getString(63));
  CheckBoxItem beepOnStart = new CheckBoxItem("", Translations.getString(127));
  CheckBoxItem vibrateOn = new CheckBoxItem("", Translations.getString(330));
  CheckBoxItem flashOn = new CheckBoxItem("", Translations.getString(331));

  CheckBoxItem autoStart = new CheckBoxItem("", Translations.getString(324));
  CheckBoxItem delayItem = new CheckBoxItem("", Translations.getString(608));
  CheckBoxItem keepAwake = new CheckBoxItem("", Translations.getString(325));
  CheckBoxItem nightMode = new CheckBoxItem("", Translations.getString(326));
  CheckBoxItem trackColor = new CheckBoxItem("", Translations.getString(479));

  CheckBoxItem showSpeed = new CheckBoxItem("", Translations.getString(481));
  CheckBoxItem showAltitude = new CheckBoxItem("", Translations.getString(480));
  CheckBoxItem showDistance = new CheckBoxItem("", Translations.getString(483));

  CheckBoxItem unitsItem = new CheckBoxItem("", Translations.getString(22));
  CheckBoxItem showGrid = new CheckBoxItem("", Translations.getString(25));
  CheckBoxItem showCompass = new CheckBoxItem("", Translations.getString(196));
  CheckBoxItem showTrail = new CheckBoxItem("", Translations.getString(641));
  CheckBoxItem showLabels = new CheckBoxItem("", Translations.getString(248));
  CheckBoxItem showWaypoints = new CheckBoxItem("", Translations.getString(533));
  CheckBoxItem showBearing = new CheckBoxItem("", Translations.getString(327));
  CheckBoxItem showRoute = new CheckBoxItem("", Translations.getString(328));
  CheckBoxItem showAccuracy = new CheckBoxItem("", Translations.getString(334));
  CheckBoxItem showTimestamp = new CheckBoxItem("", Translations.getString(604));

  HorizontalLineWidget headerDisplay = new HorizontalLineWidget("", null, Translations
      .getString(705));

  HorizontalLineWidget headerExtra = new HorizontalLineWidget("", null, "");
  HorizontalLineWidget headerAdvanced = new HorizontalLineWidget("", null, Translations
      .getString(18)
      + ":");
  CheckBoxItem intervalItem = new CheckBoxItem("", Translations.getString(701));
  CheckBoxItem batteryItem = new CheckBoxItem("", Translations.getString(532));

  CheckBoxItem speedUnitItem = new CheckBoxItem("", Translations.getString(520));
  CheckBoxItem distanceUnitItem = new CheckBoxItem("", Translations.getString(531));
  /**
   * Values for frequencyChoice, matched by position with the translated labels.
   */
  int[] frequencyValues;
  Choice frequencyChoice;
  Choice volumeChoice;

  public SettingsScreen() {
    super("", Translations.getString(321), "-", Translations.getString(73), null);

    TalkingInformationEngine engine = TalkingInformationEngine.getInstance();

    addItem(headerTop);
    masterSwitch.setChecked(engine.isSpeakEnabled());
    addItem(masterSwitch);

    // The labels come from one translated string split on '|', with $u replaced by the distance
    // unit name, so its label count and order must match this table.
    frequencyValues = new int[] { 1, 2, 4, 6, 10, 20, 40, 60, 120, -250, -500, -1000, -2000, -5000,
        -10000, -20000 };
    String[] frequencyLabels = Translations.getString(329).replace("$u",
        UnitFormat.distanceUnitName()).split("\\|");
    frequencyChoice = new Choice("frequency", Translations.getString(122), frequencyLabels, 0);
    // Selects the entry whose value equals the engine's current setting; with no match, index 0
    // stays selected.
    for (int i = 0; i < frequencyValues.length; i++) {
      if (engine.getIntervalHalfMinutes() == frequencyValues[i]) {
        frequencyChoice.setSelectedIndex(i);
      }
    }
    addItem(frequencyChoice);

    // Twenty labels from 5% to 100%, where index i stands for (i + 1) * 5 percent.
    String[] volumeLabels = new String[20];
    int p = 5, idx = 0;
    while (p <= 100) {
      volumeLabels[idx] = p + "%";
      p += 5;
      idx++;
    }
    volumeChoice = new Choice("volume", Translations.getString(333), volumeLabels, 0);
    // Adding 3 before the integer division rounds to a multiple of 5, with remainders of 2 and up
    // rounding up: 42 becomes 45 and 41 becomes 40. A result of 0 or over 100 has no label to
    // match.
    p = (engine.getSpeakerVolume() + 3) / 5 * 5;
    volumeChoice.selectByName(p + "%");
    addItem(volumeChoice);

    addItem(vodlLink);

    addItem(headerSound);

    addItem(headerAlerts);
    beepOnStop.setChecked(engine.isSpeakSpeed());
    addItem(beepOnStop);
    beepOnStart.setChecked(engine.isSpeakAverageSpeed());
    addItem(beepOnStart);
    vibrateOn.setChecked(engine.isSpeakPace());
    addItem(vibrateOn);
    flashOn.setChecked(engine.isSpeakAveragePace());
    addItem(flashOn);

    showCompass.setChecked(engine.isSpeakCalories());
    addItem(showCompass);
    showTrail.setChecked(engine.isSpeakHeartRate());
    addItem(showTrail);

    autoStart.setChecked(engine.isSpeakDirection());
    addItem(autoStart);
    // Indented by a scaled 10 pixels and drawn in text style 2 under the item that controls spoken
    // direction.
    delayItem.setIconOffset(ScreenRenderer.scale(10));
    delayItem.setChecked(engine.isSpeakDirectionOnlyOffRoute());
    delayItem.setTextStyle(2);
    addItem(delayItem);
    keepAwake.setChecked(engine.isSpeakNaviRoute());
    addItem(keepAwake);
    nightMode.setChecked(engine.isSpeakDistanceToWaypoint());
    addItem(nightMode);
    trackColor.setChecked(engine.isSpeakRemainingTime());
    addItem(trackColor);

    showSpeed.setChecked(engine.isSpeakEstimatedDuration());
    addItem(showSpeed);
    showDistance.setChecked(engine.isSpeakVirtualLead());
    addItem(showDistance);
    showAltitude.setChecked(engine.isSpeakArrivalTime());
    addItem(showAltitude);
    unitsItem.setChecked(engine.isSpeakDistance());
    addItem(unitsItem);
    showGrid.setChecked(engine.isSpeakAltitude());
    addItem(showGrid);
    showLabels.setChecked(engine.isSpeakTime());
    addItem(showLabels);
    showWaypoints.setChecked(engine.isSpeakLap());
    addItem(showWaypoints);
    showBearing.setChecked(engine.isSpeakTimeOfDay());
    addItem(showBearing);
    showRoute.setChecked(engine.isSpeakGPSInfo());
    addItem(showRoute);
    showAccuracy.setChecked(engine.isSpeakBatteryWarning());
    addItem(showAccuracy);
    showTimestamp.setChecked(engine.isSpeakWikipediaArticles());
    addItem(showTimestamp);
    // The display header gets the same style as the indented item, with a scaled 20-pixel offset
    // and black text.
    headerDisplay.setTextStyle(2);
    headerDisplay.setIconOffset(ScreenRenderer.scale(20));
    headerDisplay.setTextColor(Color.BLACK);
    addItem(headerDisplay);

    addItem(headerExtra);
    addItem(headerAdvanced);
    // This check box mirrors the recorder's vibration flag, not an engine setting.
    intervalItem.setChecked(AppContext.getInstance().getRecorder().isVibrationEnabled());
    addItem(intervalItem);
    batteryItem.setChecked(engine.isOnlyDuringTraining());
    addItem(batteryItem);
    speedUnitItem.setChecked(engine.isPlaySounds());
    addItem(speedUnitItem);
    distanceUnitItem.setChecked(engine.isSummaryOnStop());
    addItem(distanceUnitItem);
  }

  /**
   * Each check box is matched by identity and its setter gets the new checked state; senders that
   * match none of the branches are ignored.
   */
  @Override
  public void onSample(Region2 sendBy) {
    TalkingInformationEngine engine = TalkingInformationEngine.getInstance();

    if (sendBy == beepOnStop)
      engine.setSpeakSpeed(beepOnStop.isChecked());
    else if (sendBy == beepOnStart)
      engine.setSpeakAverageSpeed(beepOnStart.isChecked());
    else if (sendBy == vibrateOn)
      engine.setSpeakPace(vibrateOn.isChecked());
    else if (sendBy == flashOn)
      engine.setSpeakAveragePace(flashOn.isChecked());
    else if (sendBy == showCompass)
      engine.setSpeakCalories(showCompass.isChecked());
    else if (sendBy == showTrail)
      engine.setSpeakHeartRate(showTrail.isChecked());
    else if (sendBy == autoStart)
      engine.setSpeakDirection(autoStart.isChecked());
    else if (sendBy == delayItem)
      engine.setSpeakDirectionOnlyOffRoute(delayItem.isChecked());
    else if (sendBy == keepAwake)
      engine.setSpeakNaviRoute(keepAwake.isChecked());
    else if (sendBy == nightMode)
      engine.setSpeakDistanceToWaypoint(nightMode.isChecked());
    else if (sendBy == trackColor)
      engine.setSpeakRemainingTime(trackColor.isChecked());

    else if (sendBy == showSpeed)
      engine.setSpeakEstimatedDuration(showSpeed.isChecked());
    else if (sendBy == showAltitude)
      engine.setSpeakArrivalTime(showAltitude.isChecked());
    else if (sendBy == showDistance)
      engine.setSpeakVirtualLead(showDistance.isChecked());

    else if (sendBy == unitsItem)
      engine.setSpeakDistance(unitsItem.isChecked());
    else if (sendBy == showGrid)
      engine.setSpeakAltitude(showGrid.isChecked());
    else if (sendBy == showLabels)
      engine.setSpeakTime(showLabels.isChecked());
    else if (sendBy == showWaypoints)
      engine.setSpeakLap(showWaypoints.isChecked());
    else if (sendBy == showBearing)
      engine.setSpeakTimeOfDay(showBearing.isChecked());
    else if (sendBy == showRoute)
      engine.setSpeakGPSInfo(showRoute.isChecked());
    else if (sendBy == showAccuracy)
      engine.setSpeakBatteryWarning(showAccuracy.isChecked());
    else if (sendBy == showTimestamp)
      engine.setSpeakWikipediaArticles(showTimestamp.isChecked());
    else if (sendBy == distanceUnitItem)
      engine.setSummaryOnStop(distanceUnitItem.isChecked());
    else if (sendBy == speedUnitItem)
      engine.setPlaySounds(speedUnitItem.isChecked());
    else if (sendBy == batteryItem)
      engine.setOnlyDuringTraining(batteryItem.isChecked());
    else if (sendBy == intervalItem) {
      // Written to the recorder, matching where the constructor read it.
      AppContext.getInstance().getRecorder().setVibrationEnabled(intervalItem.isChecked());
    }
    else if (sendBy == masterSwitch)
      engine.setSpeakEnabled(masterSwitch.isChecked());
    else if (sendBy == volumeChoice) {
      // Inverse of the label layout: index 8 stores 45.
      engine.setSpeakerVolume(5 + volumeChoice.getSelectedIndex() * 5);
    }
    else if (sendBy == frequencyChoice) {
      // Stores the table value at the selected index; the constructor reads it back through
      // getIntervalHalfMinutes.
      engine.setActiveIndex(frequencyValues[frequencyChoice.getSelectedIndex()]);
    }
    else if (sendBy == vodlLink) {
      // Plays a fixed phrase; the two true flags are passed to speak unchanged.
      engine.speak("1 2 3 4 5", true, true);
    }
    else if (sendBy == okButton || sendBy == scrollUpButton || sendBy == scrollDownButton) {
      super.onSample(sendBy);
    }
  }

  @Override
  public boolean onKeyUp(char ksym, int kcode, boolean state) {
    boolean h = false;
    // Key code 4 acts as the OK button when one exists; other keys, or any key when there is no OK
    // button, go to the list's own handler.
    if (kcode == 4) {
      if (okButton != null) {
        okButton.notifyListener();
        h = true;
      }
    }
    if (!h) {
      h = super.onKeyUp(ksym, kcode, state);
    }
    return h;
  }
}
