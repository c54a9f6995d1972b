package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Resolves map tiles covering a latitude/longitude box from a memory cache, the local image
 * directory or the network. getTiles bumps generation, stamps each returned tile's tileSize with
 * it, and recycles cached tiles not requested in that call. A worker thread started by the
 * constructor takes tiles off a shared queue and downloads them with the source of that moment.
 * The queue is guarded by its own lock, and setSource takes this lock first and then the queue
 * lock, the same order run uses.
 */
public class TileDownloader implements Runnable
{
	HashMap cache = new HashMap();
	MapSource source;
	int generation;
	String lastError;

	public TileDownloader(String mapSource)
	{
		startWorker();
		setSource(mapSource);
	}

	public Vector getTiles(GeoPoint topLeft, GeoPoint bottomRight, int zoom, boolean tryDownload, boolean
		prohibitFileAccess)
	{
		// Clamps zoom to the range minZoom..maxZoom of the source.
		if (zoom > source.maxZoom)
			zoom = source.maxZoom;

		if (zoom < source.minZoom)
			zoom = source.minZoom;

		Vector tiles = new Vector();
		// Each call gets a new generation number; tiles returned by it are stamped with it in
		// tileSize.
		++generation;

		MapTile topLeftTile = new MapTile(source.dirName);

		topLeftTile.setFromLatLon(topLeft.latitude, topLeft.longitude, zoom);

		int topTile = topLeftTile.tileY;
		int leftTile = topLeftTile.tileX;

		topLeftTile.setFromLatLon(bottomRight.latitude, bottomRight.longitude, zoom);

		int bottomTile = topLeftTile.tileY;
		int rightTTile = topLeftTile.tileX;

		// Tile ranges are inclusive; if the bottom-right corner maps to smaller tile numbers than
		// the top-left, the loops do not run and no tiles are returned.
		for (int x = leftTile; x <= rightTTile; ++x)
		{
			for (int y = topTile; y <= bottomTile; ++y)
			{
				MapTile tile = new MapTile(source.dirName);

				tile.tileX = x;
				tile.tileY = y;
				tile.zoom = zoom;

				String filePath = tile.getFilePath();
				boolean get = true;

				// A cached tile is reused without checking the file again.
				if (cache.containsKey(filePath))
				{
					tile = (MapTile) cache.get(filePath);
				}
				else
				{
					String fullPath = MapTile2.getImageDir() + File.separatorChar + filePath;

					if (new File(fullPath).exists())
					{
						tile.computeBounds();
						cache.put(filePath, tile);
					}
					else
					{
						// When file access is prohibited, a missing tile is left out of this
						// result and, if allowed, queued for the worker instead of downloaded
						// here.
						if (prohibitFileAccess)
						{
							get = false;
							if (tryDownload)
								requestDownload(tile);
						}
						else
						{
							if (tryDownload)
							{
								// Otherwise the download runs synchronously on the calling thread.
								if (downloadTile(x, y, zoom, filePath, false))
								{
									tile.computeBounds();
									cache.put(filePath, tile);
								}
								else
								{
									get = false;
								}
							}
							else
							{
								get = false;
							}
						}
					}
				}

				if (get)
				{
					tile.tileSize = generation;
					tiles.add(tile);
				}
			}
		}

		// recycle tiles that are no longer used

		Vector outdated = new Vector();

		// Tiles not stamped in this call have their images recycled; they are collected first and
		// removed after the loop, since removing from the HashMap while iterating its values would
		// throw ConcurrentModificationException.
		for (Iterator i = cache.values().iterator(); i.hasNext();)
		{
			MapTile tile = (MapTile) i.next();

			if (tile.tileSize != generation)
			{
				tile.getImage().recycle();
				outdated.add(tile);
			}
		}

		for (Iterator i = outdated.iterator(); i.hasNext();)
		{
			MapTile tile = (MapTile) i.next();

			cache.remove(tile.getFilePath());
		}

		return tiles;
	}

	Vector queue = new Vector();
	Thread worker;

	/**
	 * Walks every zoom from minZoom to maxZoom; allTiles is cleared and refilled with every tile
	 * in the box, and the result holds those without a local file.
	 */
	public Vector findMissingTiles(GeoPoint topLeft, GeoPoint bottomRight, Vector allTiles)
	{
		Vector missingTiles = new Vector();

		allTiles.clear();

		for (int zoom = source.minZoom; zoom <= source.maxZoom; ++zoom)
		{
			MapTile topLeftTile = new MapTile(source.dirName);

			topLeftTile.setFromLatLon(topLeft.latitude, topLeft.longitude, zoom);

			int topTile = topLeftTile.tileY;
			int leftTile = topLeftTile.tileX;

			topLeftTile.setFromLatLon(bottomRight.latitude, bottomRight.longitude, zoom);

			int bottomTile = topLeftTile.tileY;
			int rightTTile = topLeftTile.tileX;

			for (int x = leftTile; x <= rightTTile; ++x)
			{
				for (int y = topTile; y <= bottomTile; ++y)
				{
					MapTile tile = new MapTile(source.dirName);

					tile.tileX = x;
					tile.tileY = y;
					tile.zoom = zoom;

					String filePath = tile.getFilePath();
					String fullPath = MapTile2.getImageDir() + File.separatorChar + filePath;

					allTiles.add(tile);

					if (!new File(fullPath).exists())
						missingTiles.add(tile);
				}
			}
		}

		return missingTiles;
	}

	void startWorker()
	{
		worker = new Thread(this);
		worker.setName("osmDownloader");
		worker.start();
	}

	/**
	 * A tile whose file path is already queued is not added again; the check is a linear scan.
	 */
	void enqueue(MapTile tile)
	{
		synchronized (queue)
		{
			String name = tile.getFilePath();

			for (Iterator i = queue.iterator(); i.hasNext();)
			{
				MapTile x = (MapTile) i.next();

				if (x.getFilePath().equals(name))
				{
					return;
				}
			}

			queue.add(tile);
		}
	}

	/**
	 * An unknown name falls back to the default source; clearing the queue drops requests made for
	 * the previous source.
	 */
	public void setSource(String name)
	{
		MapSourceRegistry r = MapSourceRegistry.getInstance();
		MapSource newSource = r.getByDirName(name);

		if (newSource == null)
			newSource = r.getDefault();

		synchronized (this)
		{
			source = newSource;

			synchronized (queue)
			{
				queue.clear();
			}
		}
	}

	public boolean downloadTile(int x, int y, int z, String relativePath, boolean checkExistence)
	{
		return downloadTile(source, x, y, z, relativePath, checkExistence);
	}

	/**
	 * checkExistence deletes an existing file to force a fresh download; otherwise an existing
	 * file counts as success.
	 */
	boolean downloadTile(MapSource tileSource, int x, int y, int z, String relativePath, boolean checkExistence)
	{
		InputStream is = null;
		FileOutputStream os = null;

		byte buffer[] = new byte[2048];

		String fullPath = MapTile2.getImageDir() + File.separatorChar + relativePath;
		String dataPath = fullPath + "_";

		if (checkExistence)
		{
			if (new File(fullPath).exists())
				new File(fullPath).delete();
		}

		if (new File(fullPath).exists())
		{
			return true;
		}

		try
		{
			// The URL template in tileSource.urlPattern uses the placeholders $z, $x and $y.
			String url = tileSource.urlPattern.replace("$z", "" + z);
			url = url.replace("$x", "" + x);
			url = url.replace("$y", "" + y);

			URLConnection uc = (new URL(url)).openConnection();

			if (url.indexOf(".org") > 0)
			{
				uc.setRequestProperty("REFERER", "http://www.trackapp.example/");
				uc.setRequestProperty("USER-AGENT", "TrackApp for Android " + AppContext.VERSION +
					" build " + AppContext.versionCode);
			}
			else
			{
				uc.setRequestProperty("REFERER", "http://www.mapreferrer.example");
				uc.setRequestProperty("USER-AGENT", "Opera/9.10 (Windows NT 5.0; U; de)");
			}

			is = uc.getInputStream();
			String dirPath = new File(fullPath).getParent();

			new File(dirPath).mkdirs();
			// Data is written to the path with a trailing underscore and renamed only after a full
			// read, so an unfinished file never appears under the name that getTiles and
			// findMissingTiles check.
			os = new FileOutputStream(dataPath, false);

			for (;;)
			{
				int n = is.read(buffer, 0, buffer.length);

				// read returns -1 at end of stream, which ends the copy.
				if (n <= 0)
					break;

				os.write(buffer, 0, n);
			}

			is.close();
			os.close();

			(new File(dataPath)).renameTo(new File(fullPath));

			return true;
		}
		catch (Exception e)
		{
			// On any failure the message is kept in lastError, both streams are closed if open,
			// and false is returned.
			lastError = e.getMessage();

			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception e2)
			{
			}

			try
			{
				if (os != null)
					os.close();
			}
			catch (Exception e2)
			{
			}

			return false;
		}
	}

	/**
	 * Interrupting only cuts a sleep short; the loop ends when AppState.stopped is set.
	 */
	public void stop()
	{
		if (worker != null)
		{
			try
			{
				worker.interrupt();
			}
			catch (Exception e)
			{
			}
		}
	}

	void requestDownload(MapTile tile)
	{
		enqueue(tile);
	}

	/**
	 * Removes and returns the oldest queued tile, or null when the queue is empty.
	 */
	MapTile dequeue()
	{
		synchronized (queue)
		{
			if (queue.size() == 0)
				return null;
			else
			{
				MapTile result = (MapTile) queue.elementAt(0);

				queue.remove(0);

				return result;
			}
		}
	}

	@Override
	public void run()
	{
		try
		{
			// Waits three seconds before the first download, then polls the queue once a second
			// while it is empty.
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
		}

		while (!AppState.stopped)
		{
			MapTile tile;
			MapSource tileSource;

			// The tile and the source are taken together, so a source switch in between cannot pair
			// the old tile with the new source's URL. The download itself runs outside the lock.
			synchronized (this)
			{
				tile = dequeue();
				tileSource = source;
			}

			if (tile != null)
			{
				downloadTile(tileSource, tile.tileX, tile.tileY, tile.zoom, tile.getFilePath(), false);
			}
			else
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
				}
			}
		}
	}
}
