/*
 * Screen that shows a grid of configurable info buttons and uses its left button to start or stop
 * GPS recording. The constructor puts 18 StatsChart buttons into a ProfileOverlay and lists the
 * button kinds that may appear only once; setBounds enforces that rule before each layout.
 * onSample handles the left button by retrying the recording toggle and reporting the outcome in a
 * dialog. refreshGpsState keeps the left button's label in step with the GPS source's connection
 * state.
 */
package unnamed;

import android.graphics.Color;

import java.util.Vector;

public class GpsInfoScreen extends MapScreen implements Drawable2 {
    public final int buttonCount = 18;
    Vector buttonNames = new Vector();
    Vector buttons = new Vector();
    ProfileOverlay layout = new ProfileOverlay();

    public GpsInfoScreen() {
        super("", Translations.getString(661), "-", Translations.getString(73), null);
        this.parentScreen = this.layout;
        this.layout.setProfileByName("1x7+1b+1x3");
        setColor(Color.rgb(226, 237, 244));
        // The buttons are keyed by the names infoButtonGPS_1 through infoButtonGPS_18 and all
        // report taps to this screen.
        for (int i = 0; i < buttonCount; i++) {
            StatsChart b = new StatsChart("infoButtonGPS_" + (i + 1));
            b.setListener((BaseScreen) this);
            b.setColor(color);
            buttons.add(b);
            parentScreen.addChild(b);
        }
        // Button kinds that may appear at most once on this screen; setBounds resets any later
        // duplicates.
        buttonNames.add("diagram");
        buttonNames.add("map");
        buttonNames.add("heading");
        buttonNames.add("trainingStartStop");
        buttonNames.add("lapSelect");
        refreshGpsState();
    }

    /**
     * Chooses the left button's label by connection state: one string while the GPS source is
     * connected, another otherwise.
     */
    void refreshGpsState() {
        TrackingSource gpsSource = AppContext.getInstance().getGpsSource();
        if (gpsSource.isConnected()) {
            leftButton.setText(Translations.getString(409));
        } else {
            leftButton.setText(Translations.getString(408));
        }
    }

    @Override
    public void setBounds(int w, int h, int x, int y) {
        // Walks the buttons in order, so the first button of a listed kind keeps it and every
        // later one of that kind is reassigned to "empty" before layout. For example, if buttons 2
        // and 5 both show "map", button 5 becomes empty.
        Vector names = new Vector();
        for (StatsChart child : (Vector<StatsChart>) buttons) {
            String n = child.getTrack().getName();
            if (buttonNames.contains(n)) {
                if (names.contains(n)) {
                    InfoButtonRegistry.getInstance().assignButton(child.getId(), "empty", true);
                } else {
                    names.add(n);
                }
            }
        }
        super.setBounds(w, h, x, y);
    }

    @Override
    public void onSample(Region2 clicked) {
        // Both buttons stay disabled after this tap until onShow enables them again.
        if (clicked == leftButton) {
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            TrackingSource gpsSource = AppContext.getInstance().getGpsSource();
            Feedback fb = Feedback.getInstance();
            if (!gpsSource.isConnected()) {
                boolean ok = false;
                // Makes up to seven attempts to start recording, sleeping after each failure for
                // 50 + i*200 ms (50, 250, 450 … 1250 ms). That is about 4.5 s on the calling
                // thread if every attempt fails.
                for (int i = 0; i < 7; i++) {
                    if (fb.toggleRecording(true)) {
                        ok = true;
                        break;
                    }
                    try {
                        Thread.sleep(50 + i * 200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (ok) {
                    ScreenRenderer.getInstance().showMessage("gpsDialog", Translations.getString(403), Translations.getString(404));
                    return;
                } else {
                    ScreenRenderer.getInstance().showMessage("gpsDialog", Translations.getString(405), Translations.getString(406));
                    return;
                }
            } else {
                // When already connected, the tap stops recording and shows the stopped message
                // instead.
                fb.toggleRecording(false);
                ScreenRenderer.getInstance().showMessage("gpsDialog", Translations.getString(402), Translations.getString(401));
                return;
            }
        }
        super.onSample(clicked);
    }

    @Override
    public boolean onKeyUp(char keyChar, int keyCode, boolean isSystemKey) {
        // Key code 4 is Android's KEYCODE_BACK; it is routed to the right button's listener as if
        // that button were tapped.
        if (keyCode == 4 && rightButton != null) {
            rightButton.notifyListener();
            return true;
        }
        return super.onKeyUp(keyChar, keyCode, isSystemKey);
    }

    @Override
    public void onShow() {
        // Undoes the disabling done in onSample and refreshes the label, since the connection may
        // have changed while the dialog was shown.
        super.onShow();
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
        refreshGpsState();
    }
}
