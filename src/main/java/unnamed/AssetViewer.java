/*
 * Routes page paths to one static listener; loadAsset does nothing until setWebView has set it.
 */
package unnamed;

public class AssetViewer {
	static ValueChangeListener webView;
	
	public static void loadLocalized(String pageName, String lang) {
		String url = "file:///android_asset/" + pageName + "_" + (!lang.equals("DE")? "EN" : lang);
		loadAsset(url, true);
	}

	public static void loadAsset(String path, boolean local) {
		if (webView != null) {
			// The listener receives the inverse of local, so local asset pages pass false.
			webView.onValueChanged(path, !local);
		}
	}

	public static void setWebView(ValueChangeListener view) {
		webView = view;
	}
}
