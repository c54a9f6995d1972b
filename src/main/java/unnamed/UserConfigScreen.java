/*
 * Shows and edits the user profile: the main and per-service account credentials, plus gender,
 * age, weight and height, with a live BMI and daily calorie summary. Controls start from the
 * AppContext settings. onSample first recomputes the summary from the current widget values, then
 * copies the touched control into settings. Settings are saved only on OK and before each
 * credential dialog is shown with setScreen. The crossingways rows are skipped when
 * AppState.retryCount is 4, yet their cells are still built.
 */
package unnamed;

public class UserConfigScreen extends ItemListPanel {
    HorizontalLineWidget titleLabel = new HorizontalLineWidget(Translations.getString(536), null, "");
    /**
     * The two summary labels are filled by updateSummary and refreshed with onEnter after each
     * event.
     */
    HorizontalLineWidget bmiLabel = new HorizontalLineWidget("", "wp_FOD", "");
    HorizontalLineWidget calorieLabel = new HorizontalLineWidget("", "wp_FOD", "");

    LabelCell userNameButton;
    LabelCell passwordButton;

    Choice genderChoice;
    NumberField ageSlider;
    NumberField weightSlider;
    NumberField heightSlider;

    LabelCell gpsiesUserButton;
    LabelCell gpsiesPasswordButton;
    LabelCell osmUserButton;
    LabelCell osmPasswordButton;
    LabelCell crossingwaysUserButton;
    LabelCell crossingwaysPasswordButton;

    public UserConfigScreen() {
        super("userConfig", Translations.getString(407), "-", Translations.getString(148), null);
        UserProfile settings = AppContext.getInstance().getSettings();

        // Main account
        userNameButton = new LabelCell("userNameDialog", "usdl", Translations.getString(149) + ": " + settings.userName);
        addItem(userNameButton);
        // The password shows as one star per character, never as the text itself.
        passwordButton = new LabelCell("passwordDialog", null, Translations.getString(10) + ": " + maskPassword(settings.password));
        addItem(passwordButton);

        // User Options
        addItem(titleLabel);

        String[] genderItems = new String[]{Translations.getString(15), Translations.getString(16)};
        // Index 1 is stored as isFemale, so the item order must match the isFemale ? 1 : 0 mapping
        // used here, in onSample and in updateSummary.
        genderChoice = new Choice("", Translations.getString(14), genderItems, settings.isFemale ? 1 : 0);
        addItem(genderChoice);

        // Slider bounds are age 1 to 111, weight 5 to 300 kg and height 25 to 250 cm. Age and
        // height are read back as int in onSample.
        ageSlider = new NumberField("", Translations.getString(11), "", settings.age, 1.0f, 111.0f);
        addItem(ageSlider);
        // Weight is shown with two decimals, and setValue repeats the initial value after
        // setScale2 and setPattern are applied.
        weightSlider = new NumberField("", Translations.getString(12), " kg", (float) settings.weight, 5.0f, 300.0f);
        weightSlider.setScale2(0.25f);
        weightSlider.setPattern("0.00");
        weightSlider.setValue((float) settings.weight);
        addItem(weightSlider);
        heightSlider = new NumberField("", Translations.getString(13), " cm", settings.size, 25.0f, 250.0f);
        addItem(heightSlider);

        // Must run after all four body controls exist, since updateSummary reads genderChoice and
        // every slider; called earlier, it would hit null fields.
        updateSummary();
        addItem(bmiLabel);
        addItem(calorieLabel);

        // GPSies
        addItem(new HorizontalLineWidget("", null, ""));
        addItem(new HorizontalLineWidget("", null, Translations.getString(538) + ":"));
        gpsiesUserButton = new LabelCell("gpsiesUserNameDialog", "usdl", Translations.getString(149) + ": " + settings.gpsiesUserName);
        addItem(gpsiesUserButton);
        gpsiesPasswordButton = new LabelCell("gpsiesPasswordDialog", null, Translations.getString(10) + ": " + maskPassword(settings.gpsiesPassword));
        addItem(gpsiesPasswordButton);

        // OpenStreetMap
        addItem(new HorizontalLineWidget("", null, ""));
        addItem(new HorizontalLineWidget("", null, Translations.getString(537) + ":"));
        osmUserButton = new LabelCell("osmUserNameDialog", "usdl", Translations.getString(149) + ": " + settings.osmUserName);
        addItem(osmUserButton);
        osmPasswordButton = new LabelCell("osmPasswordDialog", null, Translations.getString(10) + ": " + maskPassword(settings.osmPassword));
        addItem(osmPasswordButton);

        // Crossingways
        if (AppState.retryCount != 4) {
            addItem(new HorizontalLineWidget("", null, ""));
            addItem(new HorizontalLineWidget("", null, Translations.getString(711) + ":"));
        }
        // The crossingways cells are created even when they are not added, because
        // refreshAccountLabels sets their text unconditionally.
        crossingwaysUserButton = new LabelCell("crossingwaysUserNameDialog", "usdl", Translations.getString(149) + ": " + settings.crossingwaysUserName);
        if (AppState.retryCount != 4) addItem(crossingwaysUserButton);
        crossingwaysPasswordButton = new LabelCell("crossingwaysPasswordDialog", null, Translations.getString(10) + ": " + maskPassword(settings.crossingwaysPassword));
        if (AppState.retryCount != 4) addItem(crossingwaysPasswordButton);

        layoutItems();
        redraw();
    }

    /**
     * Builds one star per character, so "abc" gives "***"; null and empty both give an empty
     * string.
     */
    String maskPassword(String password) {
        String stars = "";
        if (password == null) stars = "";
        else {
            for (int i = 0; i < password.length(); i++) {
                stars += "*";
            }
        }
        return stars;
    }

    @Override
    public void onSample(Region2 o) {
        // The summary is recomputed for every event, before the changed value reaches settings,
        // because it reads the widgets directly.
        updateSummary();
        bmiLabel.onEnter();
        calorieLabel.onEnter();
        redraw();

        UserProfile settings = AppContext.getInstance().getSettings();
        if (o == genderChoice) {
            settings.isFemale = genderChoice.getSelectedIndex() == 1;
        } else if (o == ageSlider) {
            // Age and height are truncated to int when stored; weight keeps its fractional part.
            settings.age = (int) ageSlider.getValue();
        } else if (o == weightSlider) {
            settings.weight = weightSlider.getValue();
        } else if (o == heightSlider) {
            settings.size = (int) heightSlider.getValue();
        } else if (o == okButton) {
            // OK saves, then returns to parent if one is set, or else tells the listener with
            // onFlagChanged("", true).
            saveSettings();
            if (parent != null) ScreenRenderer.getInstance().setScreen(parent);
            else if (listener != null) listener.onFlagChanged("", true);
        } else if (o == userNameButton) {
            // Each credential cell saves first, so slider changes are kept before the dialog
            // replaces this screen.
            saveSettings();
            ScreenRenderer.getInstance().setScreen(new TextInputDialog("setUserName", Translations.getString(149), settings.userName == null ? "" : settings.userName, Translations.getString(148)));
        } else if (o == passwordButton) {
            saveSettings();
            // Password dialogs start from "*****" when a password exists, never from the stored
            // text.
            ScreenRenderer.getInstance().setScreen(new TextInputDialog("setPassword", Translations.getString(10), settings.password == null ? "" : "*****", Translations.getString(148)));
        } else if (o == gpsiesUserButton) {
            saveSettings();
            BaseScreen screen = new TextInputDialog("setGpsiesUserName", Translations.getString(149), settings.gpsiesUserName == null ? "" : settings.gpsiesUserName, Translations.getString(148));
            // The service dialogs get this screen as parent; the two main-account dialogs are
            // opened without one.
            screen.setParent(this);
            ScreenRenderer.getInstance().setScreen(screen);
        } else if (o == gpsiesPasswordButton) {
            saveSettings();
            BaseScreen screen = new TextInputDialog("setGpsiesPassword", Translations.getString(10), settings.gpsiesPassword == null ? "" : "*****", Translations.getString(148));
            screen.setParent(this);
            ScreenRenderer.getInstance().setScreen(screen);
        } else if (o == osmUserButton) {
            saveSettings();
            BaseScreen screen = new TextInputDialog("setOsmUserName", Translations.getString(149), settings.osmUserName == null ? "" : settings.osmUserName, Translations.getString(148));
            screen.setParent(this);
            ScreenRenderer.getInstance().setScreen(screen);
        } else if (o == osmPasswordButton) {
            saveSettings();
            BaseScreen screen = new TextInputDialog("setOsmPassword", Translations.getString(10), settings.osmPassword == null ? "" : "*****", Translations.getString(148));
            screen.setParent(this);
            ScreenRenderer.getInstance().setScreen(screen);
        } else if (o == crossingwaysUserButton) {
            saveSettings();
            BaseScreen screen = new TextInputDialog("setCrossingwaysUserName", Translations.getString(149), settings.crossingwaysUserName == null ? "" : settings.crossingwaysUserName, Translations.getString(148));
            screen.setParent(this);
            ScreenRenderer.getInstance().setScreen(screen);
        } else if (o == crossingwaysPasswordButton) {
            saveSettings();
            BaseScreen screen = new TextInputDialog("setCrossingwaysPassword", Translations.getString(10), settings.crossingwaysPassword == null ? "" : "*****", Translations.getString(148));
            screen.setParent(this);
            ScreenRenderer.getInstance().setScreen(screen);
        } else super.onSample(o);
    }

    @Override
    public boolean onKeyUp(char c, int keyCode, boolean isCharacter) {
        // Key code 4 acts as OK through okButton.notifyListener and is consumed. With a null
        // okButton the key passes to the base class.
        if (keyCode == 4 && okButton != null) {
            okButton.notifyListener();
            return true;
        }
        return super.onKeyUp(c, keyCode, isCharacter);
    }

    /** Refreshes the account labels from the current settings. */
    public void refreshAccountLabels() {
        // Only the six service cells are rewritten; the main-account cells keep their constructor
        // text.
        UserProfile settings = AppContext.getInstance().getSettings();
        gpsiesUserButton.setText(Translations.getString(149) + ": " + settings.gpsiesUserName);
        gpsiesPasswordButton.setText(Translations.getString(10) + ": " + maskPassword(settings.gpsiesPassword));
        osmUserButton.setText(Translations.getString(149) + ": " + settings.osmUserName);
        osmPasswordButton.setText(Translations.getString(10) + ": " + maskPassword(settings.osmPassword));
        crossingwaysUserButton.setText(Translations.getString(149) + ": " + settings.crossingwaysUserName);
        crossingwaysPasswordButton.setText(Translations.getString(10) + ": " + maskPassword(settings.crossingwaysPassword));
    }

    void updateSummary() {
        // Height in centimetres becomes metres, so BMI is weight divided by height squared: 70 kg
        // and 175 cm give 22.86, shown as 22 after the int cast.
        double size = heightSlider.getValue() / 100.0;
        double bmi = weightSlider.getValue() / size / size;
        bmiLabel.setText(Translations.getString(52) + ": " + (int) bmi);

        double basic;
        // Index 1 uses the other coefficients: 60 kg, 165 cm and age 30 give 655 + 576 + 297 - 141
        // = 1387.
        if (genderChoice.getSelectedIndex() == 1) {
            basic = 655 + 9.6 * weightSlider.getValue() + 1.8 * heightSlider.getValue() - 4.7 * ageSlider.getValue();
        } else {
            // Example: 70 kg, 175 cm, age 30 gives 66 + 959 + 875 - 204 = 1696.
            basic = 66 + 13.7 * weightSlider.getValue() + 5.0 * heightSlider.getValue() - 6.8 * ageSlider.getValue();
        }
        // The estimate is truncated, not rounded, to an int before display.
        calorieLabel.setText(Translations.getString(304) + ": " + (int) basic + " " + Translations.getString(305));
    }

    /**
     * Saves the UserProfile taken from AppContext. It copies nothing from the widgets, so values
     * reach it only through onSample.
     */
    void saveSettings() {
        AppContext ctx = AppContext.getInstance();
        UserProfile settings = ctx.getSettings();
        settings.save();
    }
}
