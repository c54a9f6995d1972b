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
	private boolean readError = false;
	
	private MapSourceRegistry()
	{
		names = new Vector();
		ids = new Vector();
		sourcesByDirName = new HashMap();
		
		if (!loadFromFile())
		{
			SportInfo mapSource = new SportInfo();
			mapSource.sportKey = "OpenStreetMap"; //$NON-NLS-1$
			mapSource.displayName = "osm"; //$NON-NLS-1$
			mapSource.iconName = "OpenStreetMap.org"; //$NON-NLS-1$
			mapSource.sortIndex = 6; // MinZoom
			mapSource.colorIndex = 17; // Maxzoom
			mapSource.summary = "http://tile.openstreetmap.org/$z/$x/$y.png"; //$NON-NLS-1$
			sourcesByDirName.put(mapSource.displayName, mapSource);
			names.add(mapSource.sportKey);
			ids.add(mapSource.displayName);
			
			mapSource = new SportInfo();
			mapSource.sportKey = "OpenCycleMap"; //$NON-NLS-1$
			mapSource.displayName = "cycleMap"; //$NON-NLS-1$
			mapSource.iconName = "OpenCycleMap.org"; //$NON-NLS-1$
			mapSource.sortIndex = 6; // MinZoom
			mapSource.colorIndex = 17; // Maxzoom
			mapSource.summary = "http://cycle-tiles.example/tiles/cycle/$z/$x/$y.png"; //$NON-NLS-1$
			sourcesByDirName.put(mapSource.displayName, mapSource);
			names.add(mapSource.sportKey);
			ids.add(mapSource.displayName);

			mapSource = new SportInfo();
			mapSource.sportKey = "OpenPisteMap"; //$NON-NLS-1$
			mapSource.displayName = "openPisteMap"; //$NON-NLS-1$
			mapSource.iconName = "OpenPisteMap.org"; //$NON-NLS-1$
			mapSource.sortIndex = 6; // MinZoom
			mapSource.colorIndex = 17; // Maxzoom
			mapSource.summary = "http://openpistemap.org/tiles/contours/$z/$x/$y.png"; //$NON-NLS-1$
			sourcesByDirName.put(mapSource.displayName, mapSource);
			names.add(mapSource.sportKey);
			ids.add(mapSource.displayName);
			
			if (!readError)
				saveToFile();
		}
		else
		{
			UserProfile profile = AppContext.getInstance().getSettings();
			boolean updated = profile.getBooleanParameter("mapSourcesUpdated_2_3_6", false); //$NON-NLS-1$
			if (!updated)
			{
				boolean changed = false;
				String[] existingSources = {"osm", "cycleMap", "googlePhys", "googleSat"};
				for (String dirName:existingSources)
				{
					SportInfo source = getByDirName(dirName);
					if (source != null)
					{
						if (source.sortIndex != 6)
						{
							source.sortIndex = 6;
							changed = true;
						}
						if (source.colorIndex != 17)
						{
							source.colorIndex = 17;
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
	
	public SportInfo getByIndex(int index)
	{
		return (SportInfo)(sourcesByDirName.get(ids.elementAt(index)));
	}

	public SportInfo getByDirName(String dirName)
	{
		return sourcesByDirName.containsKey(dirName) ? (SportInfo)(sourcesByDirName.get(dirName)) : null;
	}

	public SportInfo getDefault()
	{
		return getByIndex(0);
	}

	public Vector getNames()
	{
		return names;
	}
	
	boolean loadFromFile()
	{
		synchronized (sourcesByDirName)
		{
		  String pathName = getFilePath();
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
					if (child.getName().equals("mapSource")) //$NON-NLS-1$
					{
						SportInfo mapSource = new SportInfo();
						Map attrs = child.getAttributes();
						mapSource.sportKey = XmlUtil.getString(attrs, "name"); //$NON-NLS-1$
						mapSource.displayName = XmlUtil.getString(attrs, "dirName"); //$NON-NLS-1$
						mapSource.iconName = XmlUtil.getString(attrs, "copyright"); //$NON-NLS-1$
						mapSource.sortIndex = XmlUtil.getInt(attrs, "minZoom"); //$NON-NLS-1$
						mapSource.colorIndex = XmlUtil.getInt(attrs, "maxZoom"); //$NON-NLS-1$
						mapSource.summary = XmlUtil.getString(attrs, "urlPattern"); //$NON-NLS-1$
						sourcesByDirName.put(mapSource.displayName, mapSource);
						names.add(mapSource.sportKey);
						ids.add(mapSource.displayName);
						
						String dirName = AppContext.getInstance().getDataDir() + File.separatorChar + "map_images" + File.separatorChar; //$NON-NLS-1$
	
						String visibleDirName = dirName + mapSource.displayName;
						String hiddenDirName = dirName + "." + mapSource.displayName; //$NON-NLS-1$
						
					  if (new File(visibleDirName).exists() && !new File(hiddenDirName).exists())
					  	new File(visibleDirName).renameTo(new File(hiddenDirName));
					}
				}
			} 
			catch (Exception e) 
			{
				MessageDialog.showMessage("Error reading map source definitions file '" + pathName + "', message: " + e.getMessage());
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
			Iterator i = ids.iterator();
			while (i.hasNext())
			{
				SportInfo mapSource = (SportInfo)(sourcesByDirName.get((String)i.next()));
				XmlElement child = new XmlElement();
				child.setName("mapSource");
				XmlUtil.addChild(item, child, "name", mapSource.sportKey);
				XmlUtil.addChild(item, child, "dirName", mapSource.displayName);
				XmlUtil.addChild(item, child, "copyright", mapSource.iconName);
				XmlUtil.addChild(item, child, "minZoom", String.valueOf(mapSource.sortIndex));
				XmlUtil.addChild(item, child, "maxZoom", String.valueOf(mapSource.colorIndex));
				XmlUtil.addChild(item, child, "urlPattern", mapSource.summary);
				item.addChild(child);
			}

			String pathName = getFilePath();
			try 
			{
				XmlUtil.saveXml(item, pathName);
			} 
			catch (Exception e) 
			{
				MessageDialog.showMessage("Error writing to map sources definition file '" + pathName + "', message: " + e.getMessage());
			}
		}	
	}
}
