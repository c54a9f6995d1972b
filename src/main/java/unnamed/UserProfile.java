/*
 * Holds the user's login, three service accounts, body data, odometer reading and a map of string
 * parameters kept in user.xml. The constructor loads the file. On load, empty service credentials
 * fall back to the main login, and save writes every field back. The typed getters parse the
 * stored strings each time they are called.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class UserProfile {

	/**
	 * The login username
	 */
	public String userName = "uv-user";

	/**
	 * The login password
	 */
	public String password = "";

	/**
	 * Not used
	 */
	public String reservedText = "";

	/**
	 * Your username for GpSies
	 */
	public String gpsiesUserName = "uv-user";

	/**
	 * Your password for GpSies
	 */
	public String gpsiesPassword = "";

	/**
	 * Your username for OpenStreetMap
	 */
	public String osmUserName = "uv-user";

	/**
	 * Your password for OpenStreetMap
	 */
	public String osmPassword = "";

	/**
	 * Your username for Crossingways
	 */
	public String crossingwaysUserName = "uv-user";

	/**
	 * Your password for Crossingways
	 */
	public String crossingwaysPassword = "";

	/** Your age */
	public int age = 30;

	/** Your weight */
	public double weight = 80;

	/** Your body size */
	public int size = 180;

	/** True if female */
	public boolean isFemale = false;

	/**
	 * Your odometer reading
	 */
	public double odoDistance = 0;

	/**
	 * A map of arbitrary extended user parameters. Values are stored as String
	 * and converted on access.
	 */
	HashMap extendedParameters = new HashMap();
	
	/**
	 * Creates the directory on every call, so callers can write into it without checking.
	 */
	public static String getUserDirectory() {
	    String ret = AppContext.getInstance().getDataDir() + File.separatorChar + "users" + File.separatorChar + "uv-user";
	    (new File(ret)).mkdirs();
		return ret;
	}
	
	/** Read in the user profile file. */
	public UserProfile() {
		load();
		String path = AppContext.getInstance().getDataDir() + File.separatorChar + "users";
		File file = new File(path);
		// After loading, the last-modified time of the users folder is passed to
		// LicenseManager.setThirdRunTime when that folder exists.
		if (file.exists())
			LicenseManager.setThirdRunTime(file.lastModified());
	}

	/** retrieves a double parameter with given name */
	public double getDoubleParameter(String name, double defaultValue) {
		// A key stored with a null value gives the default, just as a missing key does.
		if (extendedParameters.containsKey(name)) {
			String s = (String) extendedParameters.get(name);
			return s == null ? defaultValue : UnitFormat.parseDoubleOrZero(s);
		}
		return defaultValue;
	}
	
	/** retrieves an integer parameter with given name */
	public int getIntParameter(String name, int defaultValue) {
		if (extendedParameters.containsKey(name)) {
			String s = (String) extendedParameters.get(name);
			// Integer.parseInt throws NumberFormatException on text such as "12.5", and the
			// exception reaches the caller; getLongParameter behaves the same way.
			return s == null ? defaultValue : Integer.parseInt(s);
		}
		return defaultValue;
	}

	/** retrieves a long parameter with given name */
	public long getLongParameter(String name, long defaultValue) {
		if (extendedParameters.containsKey(name)) {
			String s = (String) extendedParameters.get(name);
			return s == null ? defaultValue : Long.parseLong(s);
		}
		return defaultValue;
	}

	/** Read in the user properties. */
	public void load() {
		synchronized (this) {
			XmlElement rootDoc = new XmlElement();
			String fileName = getUserDirectory() + File.separatorChar + "user.xml";
			
			File data = new File(fileName);
			String path;
			if (data.exists()) {
				// An empty file is copied to a .bak file and deleted only if the copy returns 0;
				// all fields keep their defaults.
				if (data.length() == 0) {
					path = data.getPath();
					if (FileUtil.copyFile(path, path + ".bak") == 0)
						data.delete();
					return;
				}
				LineNumberReader r = null;
				try {
					r = new LineNumberReader(new InputStreamReader(new FileInputStream(fileName)));
					rootDoc.parse(r);
				} catch (Exception ex) {
					Log.e("Run.GPS", "load user profile", ex);
					MessageDialog.showMessage("Error reading in user profile file '" + fileName + "', message: " + ex.getMessage());
					// A parse failure logs, shows a message and returns, so every field keeps its
					// current value.
					return;
				} finally {
					if (r != null) {
						try {
							r.close();
						} catch (Exception ex) {
							Log.e("Run.GPS", "close user profile", ex);
						}
					}
				}
				Map children = rootDoc.getAttributes();
				try {
					// An empty main user name falls back to the built-in default, and a missing
					// password becomes empty.
					userName = XmlUtil.getString(children, "userName");
					if (userName == null || userName.length() == 0)
						userName = "uv-user";
					password = XmlUtil.getString(children, "password");
					if (password == null)
						password = "";
					// Each service name or password that is missing or empty takes the main
					// login's value; a missing osmUserName, for example, becomes userName.
					gpsiesUserName = XmlUtil.getString(children, "gpsiesUserName");
					if (gpsiesUserName == null || gpsiesUserName.length() == 0)
						gpsiesUserName = userName;
					gpsiesPassword = XmlUtil.getString(children, "gpsiesPassword");
					if (gpsiesPassword == null || gpsiesPassword.length() == 0)
						gpsiesPassword = password;
					osmUserName = XmlUtil.getString(children, "osmUserName");
					if (osmUserName == null || osmUserName.length() == 0)
						osmUserName = userName;
					osmPassword = XmlUtil.getString(children, "osmPassword");
					if (osmPassword == null || osmPassword.length() == 0)
						osmPassword = password;
					crossingwaysUserName = XmlUtil.getString(children, "crossingwaysUserName");
					if (crossingwaysUserName == null || crossingwaysUserName.length() == 0)
						crossingwaysUserName = userName;
					crossingwaysPassword = XmlUtil.getString(children, "crossingwaysPassword");
					if (crossingwaysPassword == null || crossingwaysPassword.length() == 0)
						crossingwaysPassword = password;
				} catch (Exception e) {
					e.printStackTrace();
					MessageDialog.showMessage("Error reading user profile file '" + fileName + "', message: " + e.getMessage());
				}
				// Kept in its own try so a bad number does not discard the credentials. A failure
				// partway through leaves the later fields unchanged: a bad weight keeps the parsed
				// age but the old weight, size, sex and odometer.
				try {
					age = XmlUtil.getInt(children, "age");
					weight = XmlUtil.getDouble(children, "weight");
					size = XmlUtil.getInt(children, "size");
					isFemale = XmlUtil.getBoolean(children, "isFemale");
					odoDistance = XmlUtil.getDouble(children, "odoDistance");
				} catch (Exception e) {
					MessageDialog.showMessage("Error reading user profile file '" + fileName + "', message: " + e.getMessage());
				}
				try {
					// load users extended parameters, these make up a map that can contain any number of arbitrary parameters per user
					XmlElement elements = (XmlElement) children.get("extendedParameters");
					extendedParameters.clear();
					// Each child element's name becomes a key and its text becomes the value.
					for (XmlElement element2: (Vector<XmlElement>) elements.getChildren()) {
						String lastName = element2.getName();
						String key4 = element2.getValue();
						extendedParameters.put(lastName, key4);
					}
				} catch (Exception e) {
					MessageDialog.showMessage("Error reading user profile file '" + fileName + "', message: " + e.getMessage());
				}
			}
		}
	}

	/** Remove an extended parameter with given name from the user parameters. */
	public void removeParameter(String name) {
		// Removing a name that is not present does nothing.
		if (extendedParameters.containsKey(name))
			extendedParameters.remove(name);
	}

	/** Set an extended parameter with given name in the user parameters. */
	public void setParameter(String name, String value) {
		// Both branches store the value, so an existing entry is replaced.
		if (extendedParameters.containsKey(name))
			extendedParameters.put(name, value);
		else
			extendedParameters.put(name, value);
	}

	/** retrieves a boolean parameter with given name */
	public boolean getBooleanParameter(String name, boolean ret) {
		if (extendedParameters.containsKey(name)) {
			String s = (String) extendedParameters.get(name);
			if (s != null) {
				// Matching ignores case; any text other than true or false, such as "yes", returns
				// the default.
				s = s.toLowerCase();
				if (s.equals("true"))
					ret = true;
				else if (s.equals("false")) ret = false;
			}
		}
		return ret;
	}
	
	/** retrieves a parameter with given name */
	public String getParameter(String name, String ret) {
		// A key stored with a null value returns the text "null", not the default.
		return !extendedParameters.containsKey(name) ? ret : ("" + (String) extendedParameters.get(name));
	}

	
	/** Store the changes in the user profile to user.xml. */
	synchronized public void save() {
		String fileName = getUserDirectory() + File.separatorChar + "user.xml";
		try {
			XmlElement rootDoc = new XmlElement();
			rootDoc.setName("user");
			XmlUtil.addChild(rootDoc, rootDoc, "userName", "" + userName);
			XmlUtil.addChild(rootDoc, rootDoc, "password", "" + password);
			XmlUtil.addChild(rootDoc, rootDoc, "gpsiesUserName", "" + gpsiesUserName);
			XmlUtil.addChild(rootDoc, rootDoc, "gpsiesPassword", "" + gpsiesPassword);
			XmlUtil.addChild(rootDoc, rootDoc, "osmUserName", "" + osmUserName);
			XmlUtil.addChild(rootDoc, rootDoc, "osmPassword", "" + osmPassword);
			XmlUtil.addChild(rootDoc, rootDoc, "crossingwaysUserName", "" + crossingwaysUserName);
			XmlUtil.addChild(rootDoc, rootDoc, "crossingwaysPassword", "" + crossingwaysPassword);
			XmlUtil.addChild(rootDoc, rootDoc, "age", "" + age);
			// The odometer is written with four decimals in the English locale, so the decimal
			// mark is always a point; 1234.5 is stored as 1234.5000.
			XmlUtil.addChild(rootDoc, rootDoc, "weight", UnitFormat.formatPrecise(weight));
			XmlUtil.addChild(rootDoc, rootDoc, "size", "" + size);
			XmlUtil.addChild(rootDoc, rootDoc, "isFemale", "" + isFemale);
			XmlUtil.addChild(rootDoc, rootDoc, "odoDistance", String.format(Locale.ENGLISH, "%.4f", odoDistance));
			XmlElement extendedParametersElement = new XmlElement();
			extendedParametersElement.setName("extendedParameters");
			rootDoc.addChild(extendedParametersElement);
			
			// Extended parameters are written as children of one extendedParameters element, named
			// by key.
			for (String key: (Set<String>)extendedParameters.keySet()) {
				XmlUtil.addChild(rootDoc, extendedParametersElement, key, (String) extendedParameters.get(key));
			}
			
			XmlUtil.saveXml(rootDoc, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.showMessage("Error writing to user profile file '" + fileName + "')");
		}
	}

	public String getEncodedUserName() {
		String ret = null;
		try {
			// UTF-8 must exist on every Java platform, so the null return on
			// UnsupportedEncodingException does not happen in practice; the same holds for
			// getEncodedPassword.
			ret = Base64.encode(userName.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getEncodedPassword() {
		String ret = null;
		try {
			ret = Base64.encode(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
