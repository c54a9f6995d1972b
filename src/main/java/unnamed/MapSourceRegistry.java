/*
 * Singleton registry of map tile sources. Sources are looked up by dirName, while names and ids
 * are parallel vectors in load order, so index i refers to the same source in both. On creation it
 * loads maps.xml from the data directory. If the file is absent or empty, it installs three
 * built-in sources and writes them out. If the file existed but could not be read, the defaults
 * are kept without writing, so that file is not overwritten. After a successful load it applies a
 * one-time zoom correction, recorded by a settings flag. loadFromFile and saveToFile both lock
 * sourcesByDirName.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class MapSourceRegistry 
{
	static MapSourceRegistry instance = null;
	Vector names;
	Vector ids;
	HashMap sourcesByDirName;
	/**
	 * Set only when an existing file failed to parse; it stops the defaults from being saved over
	 * it.
	 */
	private boolean readError = false;
	
	private MapSourceRegistry()
	{
		names = new Vector();
		ids = new Vector();
		sourcesByDirName = new HashMap();
		
		if (!loadFromFile())
		{
			MapSource mapSource = new MapSource();
			mapSource.name = "OpenStreetMap"; //$NON-NLS-1$
			mapSource.dirName = "osm"; //$NON-NLS-1$
			mapSource.copyright = "OpenStreetMap.org"; //$NON-NLS-1$
			mapSource.minZoom = 6; // MinZoom
			mapSource.maxZoom = 17; // Maxzoom
			mapSource.urlPattern = "http://tile.openstreetmap.org/$z/$x/$y.png"; //$NON-NLS-1$
			sourcesByDirName.put(mapSource.dirName, mapSource);
			names.add(mapSource.name);
			ids.add(mapSource.dirName);
			
			mapSource = new MapSource();
			mapSource.name = "OpenCycleMap"; //$NON-NLS-1$
			mapSource.dirName = "cycleMap"; //$NON-NLS-1$
			mapSource.copyright = "OpenCycleMap.org"; //$NON-NLS-1$
			mapSource.minZoom = 6; // MinZoom
			mapSource.maxZoom = 17; // Maxzoom
			mapSource.urlPattern = "http://cycle-tiles.example/tiles/cycle/$z/$x/$y.png"; //$NON-NLS-1$
			sourcesByDirName.put(mapSource.dirName, mapSource);
			names.add(mapSource.name);
			ids.add(mapSource.dirName);

			mapSource = new MapSource();
			mapSource.name = "OpenPisteMap"; //$NON-NLS-1$
			mapSource.dirName = "openPisteMap"; //$NON-NLS-1$
			mapSource.copyright = "OpenPisteMap.org"; //$NON-NLS-1$
			mapSource.minZoom = 6; // MinZoom
			mapSource.maxZoom = 17; // Maxzoom
			mapSource.urlPattern = "http://openpistemap.org/tiles/contours/$z/$x/$y.png"; //$NON-NLS-1$
			sourcesByDirName.put(mapSource.dirName, mapSource);
			names.add(mapSource.name);
			ids.add(mapSource.dirName);
			
			if (!readError)
				saveToFile();
		}
		else
		{
			UserProfile profile = AppContext.getInstance().getSettings();
			// The flag is written only if a source was changed, so this check runs on each start
			// until a change is made.
			boolean updated = profile.getBooleanParameter("mapSourcesUpdated_2_3_6", false); //$NON-NLS-1$
			if (!updated)
			{
				boolean changed = false;
				// Sources not in the registry are skipped by the null check.
				String[] existingSources = {"osm", "cycleMap", "googlePhys", "googleSat"};
				for (String dirName:existingSources)
				{
					MapSource source = getByDirName(dirName);
					if (source != null)
					{
						if (source.minZoom != 6)
						{
							source.minZoom = 6;
							changed = true;
						}
						if (source.maxZoom != 17)
						{
							source.maxZoom = 17;
							changed = true;						
						}
					}
				}
				if (changed)
				{
					saveToFile();							
					profile.setParameter("mapSourcesUpdated_2_3_6", "true"); //$NON-NLS-1$
				}
			}
		}
	}
	
	public static MapSourceRegistry getInstance()
	{
		if (instance == null)
			instance = new MapSourceRegistry();
		return instance;
	}

	public static String getFilePath()
	{
		return AppContext.getInstance().getDataDir() + File.separatorChar + "maps.xml";
	}
	
	/**
	 * Looks up the dirName at that position in ids; an index out of range throws from
	 * Vector.elementAt.
	 */
	public MapSource getByIndex(int index)
	{
		return (MapSource)(sourcesByDirName.get(ids.elementAt(index)));
	}

	public MapSource getByDirName(String dirName)
	{
		// Returns null for an unknown dirName.
		return sourcesByDirName.containsKey(dirName) ? (MapSource)(sourcesByDirName.get(dirName)) : null;
	}

	/**
	 * The first source loaded, or OpenStreetMap when the defaults were installed.
	 */
	public MapSource getDefault()
	{
		return getByIndex(0);
	}

	/**
	 * Returns the internal vector itself, so callers see later changes.
	 */
	public Vector getNames()
	{
		return names;
	}
	
	boolean loadFromFile()
	{
		synchronized (sourcesByDirName)
		{
		  String pathName = getFilePath();
		  // A missing file returns false without setting readError, so the constructor writes the
		  // defaults.
		  if (!new File(pathName).exists())
			  return false;
		  
		  XmlElement item = new XmlElement();
			try 
			{
				XmlUtil.loadXml(item, pathName);
			}
			catch (Exception e) 
			{
				MessageDialog.showMessage("Error reading map sources definition file '" + pathName + "', message: " + e.getMessage());
				readError = true;
				return false;
			}

			Vector children = item.getChildren();
			if (children == null || children.size() == 0)
			  return false;
			  
			try 
			{
				Iterator i = children.iterator();
				while (i.hasNext())
				{
					XmlElement child = (XmlElement)i.next();
					// Children with any other name are ignored.
					if (child.getName().equals("mapSource")) //$NON-NLS-1$
					{
						MapSource mapSource = new MapSource();
						Map attrs = child.getAttributes();
						mapSource.name = XmlUtil.getString(attrs, "name"); //$NON-NLS-1$
						mapSource.dirName = XmlUtil.getString(attrs, "dirName"); //$NON-NLS-1$
						mapSource.copyright = XmlUtil.getString(attrs, "copyright"); //$NON-NLS-1$
						mapSource.minZoom = XmlUtil.getInt(attrs, "minZoom"); //$NON-NLS-1$
						mapSource.maxZoom = XmlUtil.getInt(attrs, "maxZoom"); //$NON-NLS-1$
						mapSource.urlPattern = XmlUtil.getString(attrs, "urlPattern"); //$NON-NLS-1$
						// A repeated dirName replaces the map entry, but names and ids each get
						// another entry.
						sourcesByDirName.put(mapSource.dirName, mapSource);
						names.add(mapSource.name);
						ids.add(mapSource.dirName);
						
						// Renames each source's tile folder to a dot-prefixed one unless that
						// already exists, e.g. map_images/osm to map_images/.osm.
						String dirName = AppContext.getInstance().getDataDir() + File.separatorChar + "map_images" + File.separatorChar; //$NON-NLS-1$
	
						String visibleDirName = dirName + mapSource.dirName;
						String hiddenDirName = dirName + "." + mapSource.dirName; //$NON-NLS-1$
						
					  if (new File(visibleDirName).exists() && !new File(hiddenDirName).exists())
					  	new File(visibleDirName).renameTo(new File(hiddenDirName));
					}
				}
			} 
			catch (Exception e) 
			{
				MessageDialog.showMessage("Error reading map source definitions file '" + pathName + "', message: " + e.getMessage());
				// Clears partial results so the defaults start from empty lists.
				sourcesByDirName.clear();
				names.clear();
				ids.clear();
				readError = true;
				return false;
			}

			return true;
		}
	}

	public void saveToFile()
	{
		synchronized (sourcesByDirName)
		{
			XmlElement item = new XmlElement();
			item.setName("mapSources"); //$NON-NLS-1$
			// Written in ids order, using the same keys that loadFromFile reads, so a reload keeps
			// the order.
			Iterator i = ids.iterator();
			while (i.hasNext())
			{
				MapSource mapSource = (MapSource)(sourcesByDirName.get((String)i.next()));
				XmlElement child = new XmlElement();
				child.setName("mapSource");
				XmlUtil.addChild(item, child, "name", mapSource.name);
				XmlUtil.addChild(item, child, "dirName", mapSource.dirName);
				XmlUtil.addChild(item, child, "copyright", mapSource.copyright);
				XmlUtil.addChild(item, child, "minZoom", String.valueOf(mapSource.minZoom));
				XmlUtil.addChild(item, child, "maxZoom", String.valueOf(mapSource.maxZoom));
				XmlUtil.addChild(item, child, "urlPattern", mapSource.urlPattern);
				item.addChild(child);
			}

			String pathName = getFilePath();
			try 
			{
				XmlUtil.saveXml(item, pathName);
			} 
			catch (Exception e) 
			{
				// A write failure is only reported to the user; the data in memory is kept.
				MessageDialog.showMessage("Error writing to map sources definition file '" + pathName + "', message: " + e.getMessage());
			}
		}	
	}
}
