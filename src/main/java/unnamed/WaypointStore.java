/*
 * Is itself a Vector of Waypoint objects, each tagged with the FolderType it was loaded from, and
 * most methods lock on it. loadWaypoints replaces one folder's entries with those parsed from that
 * folder's waypoints.xml, and saveWaypoints writes only that folder's entries back, so entries
 * from several folders share one list but keep separate files. It also keeps parallel keys and
 * values arrays of type names taken from translation 152. The constructor loads the type names and
 * the global folder, sorts the list, and optionally starts an OnlineDataUpdater, which flush
 * stops.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class WaypointStore extends Vector
{
	/**
	 * Parallel arrays: keys[n] pairs with values[n], and both are rebuilt by loadTypeNames.
	 */
	String[] values; 
	String[] keys; 
	/**
	 * Created only when the constructor is asked to listen.
	 */
	OnlineDataUpdater fileWatcher = null; 
	
	public WaypointStore(boolean listen)
	{	
		String dir = getDirectory(); 
		new File(dir).mkdirs(); 
		loadTypeNames(); 
		loadWaypoints(FolderType.global, null); 
		sortWaypoints(); 
		if (listen) 
			fileWatcher = new OnlineDataUpdater(this); 
	}
	
	public static String getDirectory()
	{
		return (AppContext.getInstance().ensureDataDir() + File.separatorChar + "waypoints"); 
	}

	/**
	 * Returns the closest waypoint strictly within maxDistance, skipping temp ones. For example,
	 * waypoints at 80 and 120 with maxDistance 100 give the one at 80, and with maxDistance 50
	 * give null.
	 */
	public Waypoint findNearest(GeoPoint position, int maxDistance)
	{
		// A position of exactly 0,0 is treated as no position and finds nothing.
		if (position.latitude == 0 && position.longitude == 0)
			return null; 
			
		synchronized (this) 
		{
			Waypoint found = null; 
			double best = Double.MAX_VALUE; 
			Enumeration walking = elements(); 
			while (walking.hasMoreElements()) 
			{
				Waypoint wp = (Waypoint) walking.nextElement(); 
				if (wp.source != FolderType.temp)
				{
					double dist = wp.position.distanceTo(position); 
					if (dist < best && dist < maxDistance)
					{
						found = wp; 
						best = dist; 
					}
				}
			}
			return found; 
		}
	}
	
	public void loadTypeNames()
	{
		synchronized (this)
		{
			// The spec alternates key;value, and an odd trailing part is dropped; for example,
			// A;x;B;y;C yields two pairs.
			String spec = Translations.getString(152); 
			String[] parts = UnitFormat.splitOn(spec, ';'); 
			int count = parts.length / 2; 
			keys = new String[count]; 
			values = new String[count]; 
			for (int n = 0; n < count; n += 1)
			{
				keys[n] = parts[(n * 2)]; 
				values[n] = parts[(n * 2) + 1]; 
			}
		}
	}

	public void removeWaypoint(Waypoint wp)
	{
		if (wp == null)
			return;

		remove(wp);
		// Files for training, temp and online waypoints are not rewritten here; any other folder
		// is saved at once so that its file matches the list.
		if (wp.source != FolderType.training && wp.source != FolderType.temp && wp.source != FolderType.online)
			saveWaypoints(wp.source, null);
	}
	
	public void loadWaypoints(FolderType folderType, String trainingDir)
	{
		synchronized (this)
		{
			// Entries of this folder are collected first and removed afterwards, so the list is
			// not changed while it is being enumerated, and reloading replaces them rather than
			// duplicating them.
			Vector previous = new Vector(); 
			Enumeration walking = elements(); 
			while (walking.hasMoreElements()) 
			{
				Waypoint existing = (Waypoint) walking.nextElement(); 
				if (existing.source == folderType)
					previous.add(existing); 
			}

			walking = previous.elements(); 
			while (walking.hasMoreElements())
				remove((Waypoint) walking.nextElement()); 
				
			XmlElement xml = new XmlElement(); 
			String commonDir = AppContext.getInstance().ensureDataDir(); 
			// User waypoints come from the user directory, training ones from trainingDir, and all
			// others from the common data directory.
			String xmlDir = (folderType == FolderType.user) ? UserProfile.getUserDirectory() : commonDir; 
			String xmlPath = ((folderType == FolderType.training) ? trainingDir : xmlDir) + File.separatorChar + "waypoints.xml"; 
			File xmlFile = new File(xmlPath); 
			// With no file, or an empty one, the folder is left with no entries.
			if (!xmlFile.exists() || xmlFile.length() == 0) 
				return; 
				
			LineNumberReader reader = null; 
			try
			{
				reader = new LineNumberReader(new InputStreamReader(new FileInputStream(xmlPath))); 
				xml.parse(reader); 
				reader.close(); 
			}
			catch (Exception error)
			{
				error.printStackTrace(); 
				if (reader != null)
					try { reader.close(); } catch (Exception closeError) { }
				// A read or parse error reports the path and leaves the folder empty, since its
				// old entries were already removed.
				MessageDialog.showMessage("Error reading in waypoints file '" + xmlPath + "', message: " + error.getMessage()); 
				return; 
			}
			
			Vector children = xml.getChildren(); 
			walking = children.elements(); 
			while (walking.hasMoreElements()) 
			{
				XmlElement element = (XmlElement) walking.nextElement(); 
				// Only top-level waypoint elements count; a missing name becomes empty, and a
				// missing or empty kind becomes GEN.
				if ("waypoint".equals(element.getName()))
				{
					Map attrs = element.getAttributes(); 
					Waypoint wp = new Waypoint(); 
					wp.title = XmlUtil.getString(attrs, "name"); 
					if (wp.title == null)
						wp.title = ""; 
					wp.type = XmlUtil.getString(attrs, "kind"); 
					if (wp.type == null || wp.type.length() == 0)
						wp.type = "GEN"; 
					wp.position.latitude = XmlUtil.getDouble(attrs, "latitude"); 
					wp.position.longitude = XmlUtil.getDouble(attrs, "longitude"); 
					wp.source = folderType; 
					wp.timestamp = XmlUtil.getLong(attrs, "creationTimestamp"); 
					wp.label = XmlUtil.getString(attrs, "description"); 
					// Entries are appended unsorted; the constructor calls sortWaypoints after
					// loading.
					super.add(wp);
				}
			}
		}
	}

	public boolean containsName(String name)
	{
		synchronized (this)
		{
			Enumeration walking = elements(); 
			while (walking.hasMoreElements()) 
			{
				Waypoint element = (Waypoint) walking.nextElement(); 
				// Matches by identity or by equals, so a null name finds a waypoint whose title is
				// null.
				if (element.title == name || (name != null && name.equals(element.title)))
					return (true);
			}
			return (false); 
		}
	}

	/**
	 * Searches the type keys, not waypoint titles; an unknown name returns 0, the same as the
	 * first key, and the keys must already be loaded.
	 */
	public int indexOfName(String name)
	{
		synchronized (this)
		{
			int index = 0; 
			for (String key : keys)
			{
				if (key == name || (name != null && name.equals(key)))
					return (index);
				index += 1; 
			}
			return (0); 
		}
	}

	/**
	 * Only stops the watcher; nothing is written.
	 */
	public void flush()
	{
		if (fileWatcher != null) 
			fileWatcher.stop(); 
	}
	
	public void saveWaypoints(FolderType folderType, String trainingFolder)
	{
		XmlElement xml = new XmlElement(); 
		xml.setName("waypoints"); 
		// The XML tree is built under the lock, but the file is written after the lock is
		// released.
		synchronized (this) 
		{
			Enumeration walking = elements(); 
			while (walking.hasMoreElements())
			{
				Waypoint existing = (Waypoint) walking.nextElement(); 
				if (existing.source == folderType)
				{
					XmlElement element = new XmlElement(); 
					element.setName("waypoint"); 
					xml.addChild(element);
					// These attribute names match those loadWaypoints reads, so a saved file loads
					// back into the same fields.
					XmlUtil.addChild(xml, element, "name", "" + existing.title); 
					XmlUtil.addChild(xml, element, "kind", "" + existing.type); 
					if (existing.label != null)
						XmlUtil.addChild(xml, element, "description", existing.label); 
					XmlUtil.addChild(xml, element, "latitude", UnitFormat.formatPrecise(existing.position.latitude)); 
					XmlUtil.addChild(xml, element, "longitude", UnitFormat.formatPrecise(existing.position.longitude)); 
					XmlUtil.addChild(xml, element, "creationTimestamp", "" + existing.timestamp); 
				}
			}
		}

		String commonDir = AppContext.getInstance().ensureDataDir(); 
		if (folderType == FolderType.user)
			commonDir = UserProfile.getUserDirectory(); 
		if (folderType == FolderType.training)
			commonDir = trainingFolder; 

		// With no directory, such as a training save without a folder, nothing is written.
		if (commonDir == null || commonDir.length() == 0)
			return; 
		String xmlPath = commonDir + File.separatorChar + "waypoints.xml"; 
		try
		{
			XmlUtil.saveXml(xml, xmlPath); 
		}
		catch (Exception error) 
		{
			MessageDialog.showMessage("Error writing to waypoints file '" + xmlPath + "', message: " + error.getMessage()); 
			error.printStackTrace(); 
		}
	}

	/**
	 * Tries the translated base name 153 with suffixes 1, 2, 3 and onward until one is unused; for
	 * example, with 1 and 2 taken, it returns the name with 3.
	 */
	public String newName()
	{
		int suffix = 1; 
		while (true)
		{
			String probe = Translations.getString(153) + " " + suffix; 
			if (!containsName(probe))
				return (probe); 
			suffix += 1; 
		}
	}

	public String[] getValues()
	{ return (values); }
	public String[] getKeys()
	{ return (keys); }
	public void sortWaypoints()
	{
		synchronized (this)
		{
			// Sorts the list in place under the same lock the other readers use.
			Collections.sort(this, new CaseInsensitiveNameComparator(this)); 
		}
	}
}
