package de.alsanor.rungps.CoreUV.gui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HTMLViewerActivityTest {

	@Test
	public void quickReferenceAssetShowsTheRawPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/QuickReference_EN"));
		HTMLViewerActivity activity = Robolectric.buildActivity(HTMLViewerActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(findWebView(activity));
		ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
		assertTrue(data.data.contains("<h1>Quick Reference</h1>"));
		assertEquals("text/html", data.mimeType);
	}

	@Test
	public void localFileIsServedThroughTheProvider() throws Exception {
		File dir = Files.createTempDirectory("report").toFile();
		File page = new File(dir, "X.html");
		try(FileWriter w = new FileWriter(page)) { w.write("<p>report</p>"); }
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(page));
		HTMLViewerActivity activity = Robolectric.buildActivity(HTMLViewerActivity.class, intent).setup().get();
		String url = shadowOf(findWebView(activity)).getLastLoadedUrl();
		assertEquals("content://de.alsanor.rungps.htmlfileprovider" + page.getPath() + "?null", url);

		Uri content = Uri.parse(url);
		assertEquals("text/html", RuntimeEnvironment.getApplication().getContentResolver().getType(content));
		try(InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(content)) {
			assertEquals("<p>report</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static WebView findWebView(HTMLViewerActivity activity) {
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}
}
