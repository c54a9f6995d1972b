/*
 * Builds twelve StatsChart buttons, keyed infoButtonHRM_1 to infoButtonHRM_12, placed by the "2x6"
 * profile of a ProfileOverlay, with their clicks reported back to this screen. The left soft
 * button's text follows getUnitFormat().isConnected(). Pressing it toggles background tracking and
 * shows a StartTrainingScreen note that leads back here. onShow reads the state again and
 * re-enables both soft buttons.
 */
package unnamed;

import android.graphics.Color;

import java.util.Vector;

/**
 * Info screen with 12 configurable heart-rate buttons. The left soft button connects or
 * disconnects the heart-rate monitor.
 */
public class DashboardScreen extends MapScreen implements Drawable2 {
    public final int buttonCount = 12;
    Vector buttons = new Vector();
    ProfileOverlay layout = new ProfileOverlay();

    public DashboardScreen() {
        super("", Translations.getString(669), "-", Translations.getString(73), null);
        // The overlay becomes the container, so every button added below is placed by its layout
        // profile.
        this.parentScreen = this.layout;
        this.layout.setProfileByName("2x6");
        setColor(Color.rgb(226, 237, 244));
        for (int i = 0; i < buttonCount; i++) {
            // Keys are numbered from 1, e.g. index 0 gives "infoButtonHRM_1".
            StatsChart b = new StatsChart("infoButtonHRM_" + (i + 1));
            b.setListener((BaseScreen) this);
            b.setColor(color);
            buttons.add(b);
            parentScreen.addChild(b);
        }
        // Sets the left button text before the screen is first shown.
        refreshHrmState();
    }

    void refreshHrmState() {
        if (AppContext.getInstance().getUnitFormat().isConnected()) {
            leftButton.setText(Translations.getString(676));
        } else {
            leftButton.setText(Translations.getString(675));
        }
    }

    @Override
    public void onSample(Region2 clicked) {
        if (clicked == leftButton) {
            // Both soft buttons stay disabled until onShow enables them again.
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            Feedback fb = Feedback.getInstance();
            StartTrainingScreen noteScreen;
            // Three outcomes with different note texts: connected switches tracking off, otherwise
            // the note depends on whether toggleBackgroundTracking(true) returns true.
            if (AppContext.getInstance().getUnitFormat().isConnected()) {
                fb.toggleBackgroundTracking(false);
                noteScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(402),
                        Translations.getString(670));
            } else if (fb.toggleBackgroundTracking(true)) {
                noteScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(671),
                        Translations.getString(672));
            } else {
                noteScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(405),
                        Translations.getString(673));
            }
            // With this screen as parent, "returnToParent" comes back here, and onShow then
            // re-enables the soft buttons.
            noteScreen.setParent(this);
            ScreenRenderer.getInstance().setScreen(noteScreen);
            return;
        }
        // Every other click, including the twelve field buttons, goes to the MapScreen handling.
        super.onSample(clicked);
    }

    @Override
    public boolean onKeyUp(char keyChar, int keyCode, boolean isSystemKey) {
        // Key code 4 is Android's back key; it acts as a click on the right button.
        if (keyCode == 4 && rightButton != null) {
            rightButton.notifyListener();
            return true;
        }
        return super.onKeyUp(keyChar, keyCode, isSystemKey);
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshHrmState();
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
    }
}
