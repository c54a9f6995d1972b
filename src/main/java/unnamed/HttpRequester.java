/*
 * Performs HTTP requests through URLConnection and returns the response as text or writes it to a
 * file. The progress listener is stepped at 20, at 40 when there is a body, at 60, and at 80 for
 * text responses. A non-null body is written to the connection's output stream before reading. The
 * query variants split the URL at '?' and send the query as that body. Failures are caught and
 * returned as text beginning with "ERROR: " instead of being thrown.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequester {
	boolean offline = false;
	ProgressListener progressListener;
	
	public HttpRequester(ProgressListener pl) {
		progressListener = pl;
	}

	public String fetch(String url) {
		return fetchWithBody(url, null);
	}

	/**
	 * Each response line is followed by '\n', so the result always ends with a newline unless it
	 * is empty, and line endings are normalized.
	 */
	public String fetchWithBody(String url, String body) {
		try {
			URL u = new URL(url);
			progressListener.setProgress(20);
			URLConnection con = u.openConnection();
			con.setRequestProperty("REFERER", "http://www.tracker.example/");
			con.setRequestProperty("USER-AGENT", "Run.GPS for Android " + AppContext.VERSION + " build " + AppContext.versionCode);
			OutputStreamWriter wr = null;
			// Enabling output and writing to the stream makes the HTTP connection send the body as
			// a POST.
			if (body != null) {
				con.setDoOutput(true);
				progressListener.setProgress(40);
				wr = new OutputStreamWriter(con.getOutputStream());
				wr.write(body);
				wr.flush();
			}
			progressListener.setProgress(60);
			BufferedReader rd = null;
			StringBuilder sb = new StringBuilder();
			try {
				rd = new BufferedReader(new InputStreamReader(con
						.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					sb.append(line).append('\n');
				}
			} finally {
				if (wr != null) {
					wr.close();
				}
				if (rd != null) {
					rd.close();
				}
			}
			progressListener.setProgress(80);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR: " + e.getMessage();
		}
	}

	/**
	 * Returns null on success and an error string otherwise; progress stops at 60 on this path.
	 */
	public String transferToFile(String url, String body, String filePath) {
		try {
			URL u = new URL(url);
			progressListener.setProgress(20);
			URLConnection con = u.openConnection();
			con.setRequestProperty("REFERER", "http://www.tracker.example/");
			con.setRequestProperty("USER-AGENT", "Run.GPS for Android " + AppContext.VERSION + " build " + AppContext.versionCode);
			OutputStreamWriter wr = null;
			if (body != null) {
				con.setDoOutput(true);
				progressListener.setProgress(40);
				wr = new OutputStreamWriter(con.getOutputStream());
				wr.write(body);
				wr.flush();
			}
			progressListener.setProgress(60);
			InputStream input = con.getInputStream();
			FileOutputStream output = new FileOutputStream(filePath);
			try {
				byte[] buf = new byte[2048];
				int len;
				while ((len = input.read(buf)) > 0) {
					output.write(buf, 0, len);
				}
			} finally {
				output.close();
				input.close();
			}
			
			if (wr != null) {
				wr.close();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR: " + e.getMessage();
		}
	}
	
	/**
	 * Sets offline and replaces the progress listener with a new ProgressBar.
	 */
	public void enableFallback() {
		offline = true;
		progressListener = new ProgressBar();
	}
	
	public void setProgressListener(ProgressListener l) {
		progressListener = l;
	}
	
	public String fetchWithQuery(String url) {
		String query = "";
		int i = url.indexOf('?');
		if (i > 0) {
			query = url.substring(i + 1);
			url = url.substring(0, i);
		}
		return fetchWithBody(url, query);
	}

	public String downloadFile(String url, String filePath) {
		return transferToFile(url, null, filePath);
	}

	/**
	 * Splits the URL the same way as fetchWithQuery, but saves the response to filePath.
	 */
	public String postWithQuery(String url, String filePath) {
		String query = "";
		int i = url.indexOf('?');
		if (i > 0) {
			query = url.substring(i + 1);
			url = url.substring(0, i);
		}
		return transferToFile(url, query, filePath);
	}

}
