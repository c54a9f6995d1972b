/*
 * Static table of UI strings read from a raw resource chosen by the two-letter text language, with
 * "en" as the fallback. setResources must be called before load. getString returns "" until a load
 * has assigned the table.
 */
package unnamed;

import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Translations 
{
	static String strings[];
	static Resources resources;
	
	static String appVersion = "traineruv-$1.00t";
	
	public static String getString(int i18n)
	{
		if(strings == null) return "";

		// IDs start at 2, so getString(137) reads strings[135]. An ID below 2 gives a negative
		// index and throws.
		i18n -= 2;

		// An ID past the table is returned bracketed after the shift. Example: 900 with 700
		// strings gives "[898]".
		if(i18n < strings.length)
			return strings[i18n];
		else return "[" + i18n + "]";
	}
	
	public static void setResources(Resources r)
	{
		resources = r;
	}
	
	public static boolean isLoaded()
	{
		return strings != null;
	}
	
	/**
	 * Synchronized so that concurrent loads do not interleave. getString is not synchronized.
	 */
	public static synchronized void load(int nStrings)
	{
		if(resources == null) return;
		
		try
		{
			String transFile = AppContext.getInstance().getRecorder().getTextLanguage();
			// Null or any code not exactly two characters long falls back to "en". Example: "DE"
			// becomes "de" and "deu" becomes "en".
			transFile = ((transFile == null) || (transFile.length() != 2)) ? "en" : transFile.toLowerCase();
			
			int resId = resources.getIdentifier("traineruv_" + transFile, "raw", "de.alsanor.rungps");
	
			InputStream ins = resources.openRawResource(resId);
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(ins));
			// The first line is skipped, so the file's second line becomes strings[0], which is ID
			// 2. Lines past the end of the file read as null.
			lnr.readLine(); // skip the first line
			// The table is replaced only once the resource has opened. A failure before this point
			// keeps the previous table, while a failure while reading leaves a partly filled one.
			strings = new String[nStrings];
			for(int i = 0; i < nStrings; i++)
				strings[i] = lnr.readLine();
			lnr.close();
			ins.close();
		}
		catch(Exception e)
		{
			// Failures, including a missing resource, are logged and not rethrown.
			Log.e("Run.GPS", "Trans.load", e);
		}
	}
}
