/*
 * Connects a WebView's page-loading events to the HTMLViewerActivity. Load progress drives the
 * window's progress bar, cookies are synced once a page finishes, and page titles become the
 * activity title.
 */
package unnamed;

import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.alsanor.rungps.CoreUV.gui.android.HTMLViewerActivity;

public class HtmlViewerChromeClient extends WebChromeClient {
    final HTMLViewerActivity activity;

    public HtmlViewerChromeClient(HTMLViewerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // WebView progress runs from 0 to 100, but the window progress feature runs from 0 to
        // 10000, so 50 becomes 5000.
        activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                progress * 100);

        // Cookies are synced only when progress reaches 100, once per completed load.
        if (progress == 100) {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }
}
