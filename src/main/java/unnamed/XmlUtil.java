/*
 * Static helpers around XmlElement. Typed getters look up a child element by key in a map and
 * parse its value, giving null, 0 or false when the key is missing; saveXml writes an XML
 * declaration and the element's text form to a file, and loadXml parses a file into a given
 * element. A present but unparseable value makes the numeric getters throw.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public class XmlUtil {

	public static String getString(Map map, String key) {

		XmlElement e = (XmlElement) map.get(key);
		return e == null ? null : e.getValue();
	}

	/**
	 * Builds an element named key with value val and appends it to xml.
	 */
	public static void addChild(XmlElement r, XmlElement xml, String key, String val)
	{
		XmlElement x = new XmlElement();
		x.setName(key);
		x.setValue(val);
		xml.addChild(x);
	}
	
	public static void saveXml(XmlElement r, String filename) 
		throws IOException
	{
		String contents = r.toString();
		
		// Any existing file is overwritten.
		FileOutputStream fos = new FileOutputStream(filename);
		PrintWriter pw = new PrintWriter(fos);
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
		pw.println(contents);
		pw.close();
		fos.close();
		// PrintWriter hides write errors, so checkError after close is what reports them.
		if (pw.checkError())
			throw new IOException("Error writing " + filename);
	}
	
	public static double getDouble(Map map, String key) {

		XmlElement e = (XmlElement) map.get(key);
		// "12.5" gives 12.5, a missing key 0.0, and a bad value throws NumberFormatException.
		return e == null ? 0.0 : Double.parseDouble(e.getValue());
	}

	public static void loadXml(XmlElement r, String filename) 
		throws IOException
	{
		FileReader fr = new FileReader(filename);
		try {
			r.parse(fr);
		} finally {
			// The reader is closed even when parsing throws.
			fr.close();
		}
	}

	public static int getInt(Map map, String key) {
		
		XmlElement e = (XmlElement) map.get(key);
		return e == null ? 0 : Integer.parseInt(e.getValue());
	}

	public static short getShort(Map map, String key) {
		
		XmlElement e = (XmlElement) map.get(key);
		return e == null ? (short) 0 : Short.parseShort(e.getValue());
	}

	public static long getLong(Map map, String key) {

		XmlElement e = (XmlElement) map.get(key);
		return e == null ? 0L : Long.parseLong(e.getValue());
	}

	public static boolean getBoolean(Map map, String key) {

		XmlElement e = (XmlElement) map.get(key);
		// parseBoolean gives true only for "true" in any case, false for anything else.
		return e == null ? false : Boolean.parseBoolean(e.getValue());
	}
}
