/*
 * Screen that fetches Wikipedia articles near the current GPS position in a chosen language. The
 * left button checks for a position fix and runs this object's run method on its own thread. run
 * fetches through a PlaceFinder that reports into the progress bar, remembers the language in
 * settings, and then shows an error, an empty-result message or an article selection screen. The
 * volatile downloading and cancelled flags are shared with that thread, and the right button
 * cancels an active download before notifying the listener.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

public class WikipediaScreen extends MapScreen implements Runnable
{
	GeoPoint location;

	MultiLineTextView headerText = new MultiLineTextView(
            Translations.getString(544));

	Choice languageChooser = new Choice( "", Translations.getString(545),
            UnitFormat.splitOn(Translations.getString(546), '|'), 0 );

	ProgressBar resultsList = new ProgressBar();

	/**
	 * Both threads read and write these flags; volatile makes each side see the other's writes.
	 * cancelled stays true once set, so a later run on this instance skips both the fetch and the
	 * result screens.
	 */
	volatile boolean downloading = false, cancelled = false;

	Thread downloadThread;
	
	/**
	 * Created inside run on the download thread, so it stays null until then; the cancel path
	 * checks for that.
	 */
	PlaceFinder searchRunner = null;

	public WikipediaScreen() {
		super( "", Translations.getString(543), Translations.getString(506),
                Translations.getString(73), new ChildContainer() );

		setColor( ScreenRenderer.highlightColor );
		parentScreen.setColor( color );

		parentScreen.addChild( headerText );

		languageChooser.setColor( color );
		languageChooser.setListener( this );

		String preferredLang = AppContext.getInstance().getSettings()
				.getParameter( "wikipediaLanguage", null );
		// A stored language shorter than two characters, such as "", counts as unset, and the
		// recorder's text language is used instead.
		if ( (preferredLang == null) || (preferredLang.length() < 2) ) {
			preferredLang = AppContext.getInstance().getRecorder()
					.getTextLanguage();
		}
		languageChooser.selectByName( preferredLang );
		parentScreen.addChild( languageChooser );

		parentScreen.addChild( resultsList );
	}

	/**
	 * Lays out the child widgets inside the given bounds.
	 */
	@Override
	public void setBounds( int x, int y, int w, int h ) {
		super.setBounds( x, y, w, h );

		// Widgets are stacked top to bottom with an inset of dx. If scale(4) gives 4 and the panel
		// starts at y 0, the header spans 4 to 52, the chooser 52 to 74, and the progress bar
		// starts at 90, after a gap of 4 * dx.
		int dx = ScreenRenderer.scale( 4 );

		headerText.setBounds( parentScreen.getX() + dx,
				parentScreen.getY() + dx, parentScreen.getWidth() - dx * 2,
                ScreenRenderer.scale( 48 ));
		languageChooser.setBounds( parentScreen.getX() + dx,
				headerText.getY() + headerText.getHeight(),
				parentScreen.getWidth() - dx * 2,
                ScreenRenderer.scale( 22 ));
		resultsList.setBounds( parentScreen.getX() + dx,
				languageChooser.getY() + languageChooser.getHeight() + dx * 4,
				parentScreen.getWidth() - dx * 2,
                ScreenRenderer.scale( 30 ));
	}


    @Override
    public void onSample(Region2 sender) {
        // A new download starts only while none is running.
        if ( (sender == leftButton) && (!downloading) ) {
            location = AppContext.getInstance().getGpsSource().getLocation();

            // A position of exactly 0,0 counts as no fix, so a message screen parented to this
            // screen is shown instead of downloading.
            if ( (location.latitude == 0.0) && (location.longitude == 0.0) ) {
                StartTrainingScreen screen = new StartTrainingScreen(1,
                        "returnToParent",
                        Translations.getString(505),
                        Translations.getString(507));
                screen.setParent( this );
                ScreenRenderer.getInstance().setScreen(screen);
            } else {
                // downloading is set before the thread starts, so a second press during start-up
                // is ignored. The left button also stays disabled until run finishes without
                // cancellation.
                downloading = true;
                downloadThread = new Thread(this);
                downloadThread.setName("downloadWikipedia");
                downloadThread.start();
                leftButton.setEnabled(false);
            }
        }

        // The right button acts only when a listener is set.
        if ( (sender == rightButton) && (listener != null) ) {
            if (downloading) {
                cancelled = true;
                // Cancelling reaches the finder only after run has created it. The thread is
                // interrupted and awaited for at most 5000 ms, and any exception is dropped so
                // closing still goes ahead.
                if (searchRunner != null) {
                    searchRunner.cancel();
                    if (downloadThread != null) {
                        try {
                            downloadThread.interrupt();
                            downloadThread
                                    .join(5000);
                        } catch (Exception ex) {
                            ;
                        }
                    }
                }
            }

            // The listener is notified whether or not a download was running.
            listener.onFlagChanged("", true);
        }
    }

    @Override
    public boolean onKeyUp(char character,
                             int keyCode,
                             boolean withShift) {
        boolean consumed;

        // Left and right keys always go to the language chooser and are consumed, so they never
        // reach the base screen.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            languageChooser.onKeyUp(character, keyCode, withShift);
            consumed = true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (rightButton != null)) {
            // Back acts as the right button, cancelling any download and closing.
            rightButton.notifyListener();
            consumed = true;
        } else {
            consumed = super.onKeyUp(character, keyCode, withShift);
        }

        return consumed;
    }

    @Override
    public void run() {
        downloading = true;
        searchRunner = new PlaceFinder(resultsList);
        // The language is read once at the start of the download, so changing the chooser later
        // does not affect this request.
        String lang = languageChooser.getSelectedItem();

        // The chosen language is saved so the constructor preselects it next time.
        if (AppContext.getInstance().getSettings()
                .getParameter("wikipediaLanguage", null)
                != lang)
            AppContext.getInstance().getSettings()
                    .setParameter("wikipediaLanguage", lang);

        // cancelled is checked just before the fetch; a cancel that arrives earlier skips the
        // request entirely.
        Vector res = cancelled ? null : searchRunner.fetchWikipedia(location, lang);

        // After a cancel, nothing below runs: the left button stays disabled and no result screen
        // is shown.
        downloading = false;
        if (!cancelled) {
            leftButton.setEnabled(true);
            // A null result means the fetch failed, and the finder's error text is shown.
            if (res == null) {
                StartTrainingScreen screen = new StartTrainingScreen(1,
                        "returnToParent",
                        Translations.getString(543),
                        searchRunner.getError());
                screen.setParent(this);
                ScreenRenderer.getInstance().setScreen(screen);
            } else if (res.size() == 0) {
                StartTrainingScreen screen = new StartTrainingScreen(1,
                        "returnToParent",
                        Translations.getString(543),
                        Translations.getString(510));
                screen.setParent(this);
                ScreenRenderer.getInstance().setScreen(screen);
            } else {
                ScreenRenderer.getInstance().setScreen(new WikipediaArticleSelectScreen(res));
            }
        }
    }
}
