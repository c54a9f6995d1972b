/*
 * A Vector of MapTile2 overlay images, plus a TileDownloader for map tiles. findNearby collects
 * overlays that overlap the view. When the view's diagonal is at most 500 km, it also collects
 * tile images, then sorts everything with OpComparator. selectAt keeps one selected image and
 * recycles the image it replaces. All iteration locks on this collection.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class OverlayCollection extends Vector
{
	/**
	 * Built from the registry's default source at construction, so the registry must hold at least
	 * one source. findNearby switches the source on each call.
	 */
	TileDownloader searchIndex = new TileDownloader(MapSourceRegistry.getInstance().getDefault().dirName);
	MapTile2 selected;

	public Vector findNearby(GeoPoint start, MapView view, boolean findImages, boolean findTiles, boolean download, boolean force, String source)
	{
		Vector result = new Vector();
		GeoPoint northWest = view.getNorthWest();
		GeoPoint southEast = view.getSouthEast();
		synchronized (this)
		{
			if (findImages)
			{
				for (MapTile2 img : (Iterable<MapTile2>) this)
				{
					if (img.overlaps(southEast, northWest))
						result.add(img);
				}
			}
	  
			if (findTiles)
			{
				searchIndex.setSource(source);
				double distance =0;
				distance = Geo.haversineDistance(northWest.latitude, northWest.longitude, southEast.latitude, southEast.longitude);
				// A NaN distance or a view wider than 500,000 m skips tiles entirely.
				if (!Double.isNaN(distance) && distance <= 500000)
				{
					Vector tiles = searchIndex.getTiles(southEast, northWest, view.getRoundedZoom(), download, force);
					Iterator i = tiles.iterator();
					while (i.hasNext())
					{
						result.add(((MapTile)i.next()).getImage());
					}
				}
			}
		}
	  
		// Sorting happens outside the lock, on the new result vector.
		Collections.sort(result, new OpComparator(this));
	  
		return result;
	}

	public MapTile2 getSelected()
	{
		return selected;
	}

	public int getCount()
	{
		return 0;
	}
	
	public MapTile2 findByName(String imageName)
	{
		if (imageName != null)
			synchronized (this)
			{
				Iterator i = iterator();
				while (i.hasNext())
				{
					MapTile2 image = (MapTile2)i.next();
					if (image.getFileName().equals(imageName))
						return image;
				}
			}
		return null;
	}
	
	public MapTile2 selectAt(GeoPoint p)
	{
		MapTile2 selected = null;
	  
		synchronized (this)
		{
			Iterator i = iterator();
			while (i.hasNext())
			{
				MapTile2 image = (MapTile2)i.next();
				if (image.containsPoint(p))
				{
					// Ties keep the first image found.
					if (selected == null || image.getRatio() > selected.getRatio()) // Prefer the image with the highest ratio
						selected = image;
				}
			}
			// If no image contains the point, the previous selection is kept and returned.
			if (selected != null)
			{
				if (selected != this.selected)
				{
					if (this.selected != null)
						this.selected.recycle();
					this.selected = selected;
				}
			}
    }
		
		return this.selected;
	}
	
	public void deselectAllExcept(Vector images)
	{
		synchronized (this)
		{
			Iterator i = iterator();
			while (i.hasNext())
			{
				MapTile2 image = (MapTile2)i.next();
				// Recycles bitmaps of every loaded image not in the given list.
				if (image.hasBitmap() && !images.contains(image))
					image.recycle();
			}
		}
	}
	
	public TileDownloader getSearchIndex()
	{
		return searchIndex;
	}
}
