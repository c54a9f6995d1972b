/*
 * Loads a raw text resource for the current voice language and hands out its lines by number.
 * setResources must be called before loadLines, which skips the first line and reads expectedLines
 * more.
 */
package unnamed;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Strings
{
	static Resources resources;
	static String[] lines;
	static String versionTag = "traineruv-$1.00t";

	public static String getLine(int n)
	{
		if (lines == null) return "";
		// Because the first file line is skipped, getLine(2) returns lines[0], the second line of
		// the file; getLine(n) thus returns file line n.
		n -= 2;
		// Past the loaded lines the result is a marker: with 10 lines, getLine(12) gives "[10]".
		if (n >= lines.length) return "[" + n + "]";
		return lines[n];
	}

	public static void setResources(Resources resources)
	{
		Strings.resources = resources;
	}

	public synchronized static void loadLines(int expectedLines)
	{
		if (resources == null) return;
		try
		{
			// The resource name is the lower-cased voice language appended to "traineruv_", so
			// voice "DE" gives "traineruv_de".
			String name = "traineruv_"
					+ AppContext.getInstance().getRecorder()
							.getVoiceLanguage().toLowerCase();
			int id = resources.getIdentifier(name, "raw", "de.alsanor.rungps");
			InputStream is = resources.openRawResource(id);
			LineNumberReader r = new LineNumberReader(new InputStreamReader(is));
			r.readLine(); // ignore first line
			lines = new String[expectedLines];
			for (int a = 0; a < expectedLines; a++)
				lines[a] = r.readLine();
			r.close();
			is.close();
		}
		catch (Exception e)
		{
			// Errors are only logged; lines keeps whatever was assigned before the failure.
			Log.e("Run.GPS", "Trans.load", e);
		}
	}
}
