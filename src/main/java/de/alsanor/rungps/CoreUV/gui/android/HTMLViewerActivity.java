/*
 * Shows an HTML page in a full-screen WebView chosen by the launching intent's data URI. A file
 * URI whose path contains "android_asset/" is read from a raw resource named after the last path
 * segment and loaded as a string; other file URIs go through the app's content provider authority;
 * any other URI is loaded as is, and both of those get the intent's MIME type appended after "?".
 * On recreation the saved WebView state is restored instead of reloading the intent. Cookie
 * syncing runs between onResume and onStop.
 */
package de.alsanor.rungps.CoreUV.gui.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import unnamed.HtmlViewerChromeClient;

public class HTMLViewerActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// CookieSyncManager.getInstance() in onResume and onStop requires this createInstance call
		// to have happened first.
		CookieSyncManager.createInstance(this);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		webView = new WebView(this);
		setContentView(webView);

		webView.setWebChromeClient(new HtmlViewerChromeClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false);

		// A non-null bundle holds what onSaveInstanceState wrote, so history is restored and the
		// intent URI is not loaded again.
		if(savedInstanceState != null)
			webView.restoreState(savedInstanceState);		
		else
		{
			Intent vv = this.getIntent();
			if(vv.getData() != null) {
				Uri uu = vv.getData();
				String scheme = uu.getScheme();
				if("file".equals(scheme)) {
					// indexOf > 0 needs at least one character before the marker, e.g.
					// "/android_asset/help" matches at index 1.
					if(uu.getPath().indexOf("android_asset/") > 0) { 
						// asset files are served from the raw resources
						String path = uu.getPath();
						int pos = path.lastIndexOf('/');
						String raw = "";
						// For "/android_asset/Help" pos is 14 and raw becomes "help"; if no raw
						// resource has that name getIdentifier returns 0 and openRawResource
						// throws Resources.NotFoundException.
						if(pos > 0) raw = path.substring(pos+1).toLowerCase();
						int id = getResources().getIdentifier(raw, "raw",
								"de.alsanor.rungps");
						InputStream is = this.getResources().openRawResource(id);
						InputStreamReader ir = new InputStreamReader(is);
						StringWriter sw = new StringWriter();
						try {
							char[] chunk = new char[1024];
							int anz = 0;
							// Reads 1024-char chunks until read returns -1; text read before an
							// IOException is still loaded below.
							for(;;) {
								anz = ir.read(chunk, 0, chunk.length);
								if(anz <= 0) break;
								sw.write(chunk, 0, anz);
							}
						} catch(IOException ex) {
							Log.e("Run.GPS", "HTMLViewer", ex);
						} finally {
							// Closing the reader also closes the raw resource stream.
							try { ir.close(); } catch(IOException ex) { Log.e("Run.GPS", "HTMLViewer", ex); }
						}
						String html = sw.toString();
						// return skips the content-provider load that follows for other file
						// paths.
						webView.loadDataWithBaseURL("http://www.tracker.example/", html, "text/html", "UTF-8",null);
						return;
					}
					webView.loadUrl("content://de.alsanor.rungps.htmlfileprovider" + uu.getEncodedPath()
							+ "?" + vv.getType());
				}
				else webView.loadUrl(vv.getData().toString() + "?" + vv.getType());
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		webView.destroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// This bundle is what onCreate passes to restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onStop() {

		super.onStop();
		CookieSyncManager.getInstance().stopSync();
		webView.stopLoading();
	}
}
