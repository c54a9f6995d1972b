/*
 * Offers to download map tiles between two route points and runs the download on a background
 * thread. The constructor checks the points and asks the tile cache for the full and the missing
 * tile sets; the left button starts run, which downloads the missing tiles, or all of them when
 * reloadAllToggle is checked, retries failures up to four times and then replaces this screen with
 * a summary. The right button, Back, or the left button after an error sets the cancelled flag,
 * interrupts and joins the worker, and returns to the parent.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Enumeration;
import java.util.Vector;

public class TileDownloadScreen extends MapScreen implements Runnable
{
    ProgressBar progress = new ProgressBar();
    MultiLineTextView statusLabel = new MultiLineTextView("");
    TileDownloader tileCache = AppContext.getInstance().getMapStore().getSearchIndex();
    /**
     * Tiles not yet present, returned by findMissingTiles; the default download set.
     */
    Vector visibleTiles = new Vector();
    /**
     * Every tile covering the area, filled by findMissingTiles; downloaded when reload-all is
     * checked.
     */
    Vector allTiles = new Vector();
    /**
     * After an error the left button closes the screen instead of starting a download.
     */
    boolean hasError = false;
    boolean running = false;
    /**
     * Volatile because the worker thread polls it in every download loop while the UI thread sets
     * it.
     */
    volatile boolean cancelled = false;
    CheckBoxItem reloadAllToggle = new CheckBoxItem("reloadAll", Translations.getString(564));
    Thread worker;

    public TileDownloadScreen()
    {
        super("", Translations.getString(486), Translations.getString(203), Translations.getString(88), new ChildContainer());

        Feedback feedback = Feedback.getInstance();
        GeoPoint startPoint = feedback.getCurrentRoute();
        GeoPoint endPoint = feedback.getSecondaryRoute();

        // A zero latitude or longitude is taken as no start position.
        if (startPoint.latitude == 0 || startPoint.longitude == 0)
        {
            statusLabel.setText(Translations.getString(488));
            setButtonTexts(Translations.getString(148), null);
            hasError = true;
        }
        else
        {
            // limit download distance between endpoints
            double distance = Geo.haversineDistance(startPoint.latitude, startPoint.longitude, endPoint.latitude, endPoint.longitude);
            
            // Areas whose end points are more than 30000 apart, as measured by haversineDistance,
            // are refused before any tiles are looked up.
            if (distance > 30000)
            {
                statusLabel.setText(Translations.getString(491));
                setButtonTexts(Translations.getString(148), null);
                hasError = true;
            }
            else
            {
                // findMissingTiles fills allTiles and returns the missing subset. The status shows
                // the missing count ($n) and the total ($t). The map stores the view's top-left
                // corner as its south-east point, so the end point comes first.
                visibleTiles = tileCache.findMissingTiles(endPoint, startPoint, allTiles);
                // Example: 12 missing out of 40 fills $n with 12 and $t with 40.
                statusLabel.setText(Translations.getString(487).replace("$n", String.valueOf(visibleTiles.size())).replace("$t", String.valueOf(allTiles.size())));
            }
        }

        setColor(ScreenRenderer.highlightColor);
        parentScreen.setColor(color);
        parentScreen.addChild(statusLabel);
        parentScreen.addChild(progress);
        reloadAllToggle.setColor(color);
        parentScreen.addChild(reloadAllToggle);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        // custom layout of controls
        int PADDING = ScreenRenderer.scale(4);

        // Status, progress bar and toggle are stacked top to bottom inside the parent container.
        statusLabel.setBounds(parentScreen.getX()+PADDING, parentScreen.getY()+PADDING*1, parentScreen.getWidth()-PADDING*2, ScreenRenderer.scale(120));
        progress.setBounds(parentScreen.getX()+PADDING, parentScreen.getY()+statusLabel.getHeight()+PADDING*2, parentScreen.getWidth()-PADDING*2, ScreenRenderer.scale(30));
        reloadAllToggle.setBounds(parentScreen.getX()+PADDING, progress.getY() + progress.getHeight()+PADDING*1, parentScreen.getWidth()-PADDING*2, ScreenRenderer.scale(20));
    }

    @Override
    public void onSample(Region2 region)
    {
        // Right button, or left button once an error was shown, closes the screen.
        if (region == rightButton || (hasError && region == leftButton))
        {
            if (running)
            {
                cancelled = true;
                progress = new ProgressBar();

                if (worker != null)
                {
                    try
                    {
                        worker.interrupt();
                        // Waits at most 10 s for the worker to stop; any exception from
                        // interrupting or joining is ignored.
                        worker.join(10000);
                    }
                    catch(Exception e)
                    {

                    }
                }
            }

            // Returning goes through the listener flag, which also runs after a cancelled
            // download.
            listener.onFlagChanged("returnToParent", true);
        }
        else if (region == leftButton && !running)
        {
            // The left button is disabled once the worker starts, so it cannot start a second
            // download.
            worker = new Thread(this);
            worker.setName("osmDownloader");
            worker.start();
            leftButton.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyUp(char chr, int keyCode, boolean shiftPressed)
    {
        boolean isHandled = false;

        // The center key toggles reload-all, so the choice can be made without touch.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            reloadAllToggle.setChecked(!reloadAllToggle.isChecked());
            isHandled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && rightButton != null)
        {
            // Back acts as the right button, cancelling any running download before returning.
            rightButton.notifyListener();
            isHandled = true;
        }
        else
        {
            isHandled = super.onKeyUp(chr, keyCode, shiftPressed);
        }

        return isHandled;
    }

    @Override
    public void run()
    {
        running = true;
        Vector targetSet;

        // The checkbox is read once here to choose the set, and again for each first-pass
        // download.
        if (reloadAllToggle.isChecked())
        {
            // greedy mode downloads everything again
            targetSet = allTiles;
        }
        else
        {
            // default scenario downloads only missing areas
            targetSet = visibleTiles;
        }

        // load all tiles
        int count = 0;
        // An empty set skips both loops, so the progress division by totalCount never runs with
        // zero.
        int totalCount = targetSet.size();
        int retryCount = 0;
        int errorCount = 0;
        Vector errorTiles = new Vector();
        Enumeration<MapTile> enu = targetSet.elements();

        while (enu.hasMoreElements() && !cancelled)
        {
            MapTile tile = enu.nextElement();
            count++;
            // Progress tops out at 95 percent; tile 3 of 10 shows 3*95/10 = 28.
            progress.setProgress(count * 95 / totalCount);

            // Passes the reload-all flag as the last argument; failed tiles are queued for retry.
            if (tileCache.downloadTile(tile.tileX, tile.tileY, tile.zoom, tile.getFilePath(), reloadAllToggle.isChecked()) == false)
            {
                errorCount++;
                errorTiles.add(tile);
            }
        }

        // retry failed downloads up to 4 times
        while (errorTiles.size() > 0 && retryCount < 4 && !cancelled)
        {
            try
            {
                // Waits 1 s between retry rounds; an interrupt just ends the wait early.
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
            }

            retryCount++;
            Vector stillErrorTiles = new Vector();
            enu = errorTiles.elements();
            count = 0;

            while (enu.hasMoreElements() && !cancelled)
            {
                MapTile tile = enu.nextElement();
                count++;
                // Progress restarts each round, scaled to that round's failed tiles.
                progress.setProgress(count * 95 / errorTiles.size());

                // Retries always pass false as the last argument, even in reload-all mode.
                if (tileCache.downloadTile(tile.tileX, tile.tileY, tile.zoom, tile.getFilePath(), false))
                {
                    // Each retry success lowers errorCount, so it ends as the number of tiles
                    // still failing.
                    errorCount--;
                }
                else
                {
                    stillErrorTiles.add(tile);
                }
            }

            // Only tiles that failed again go into the next round, up to four rounds.
            errorTiles = stillErrorTiles;
        }

        if (!cancelled)
        {
            // Example: 40 tiles with 2 still failing reports 38 of 40, with the failure note
            // appended.
            String message = Translations.getString(492).replace("$s", ""+(totalCount - errorCount)).replace("$n", String.valueOf(totalCount));

            if (errorCount > 0)
            {
                message += " "+Translations.getString(493);
            }

            // return to info screen
            StartTrainingScreen infoScreen = new StartTrainingScreen(
                    1,
                    "returnToParent",
                    Translations.getString(486),
                    message);
            
            // The summary screen takes this screen's parent, so leaving it returns past the
            // download screen.
            infoScreen.setParent(parent);
            ScreenRenderer.getInstance().setScreen(infoScreen);
        }
    }
}
