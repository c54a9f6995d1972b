/*
 * Stores GPS points per 0.01 degree cell, as short offsets from the cell's south-west corner, and
 * saves them to or loads them from a file of chained 128-byte tiles. A grid index keeps one point
 * per grid square, which addPoint uses to merge nearby points and mark breaks between runs.
 * distancesFrom projects every stored point once and caches the result, and addBreak keeps that
 * cache in step. save and load synchronize on the cell, and both addPoint and distancesFrom load
 * the points first if needed.
 */
package unnamed;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TreeMap;
import java.util.Vector;

public class EarthCell {
	int key = 0;
	Vector cells; // points relative to the origin
	int cellCount;
	/**
	 * Two levels: grid row y maps to a map from grid column x to the first point stored there.
	 */
	TreeMap index = new TreeMap();
	/**
	 * Index of the first tile in the data file; -1 until save assigns one or setPage sets it.
	 */
	int page = -1;
	Vector distances;
	GeoPoint origin = new GeoPoint();
	double lonScale;

	public EarthCell(GeoPoint p) {
		// The 1e-7 nudge keeps a value such as 48.13 that is held slightly low in floating point
		// from flooring into the cell below.
		origin.latitude = Math.floor((p.latitude + (double) 1.0E-7) * 100) / 100;
		origin.longitude = Math.floor((p.longitude + (double) 1.0E-7) * 100) / 100;
		key = cellKey(p);
		// Dividing by cos(latitude) widens the longitude grid step toward the poles; at 60 degrees
		// it doubles.
		lonScale = 296.69251491464246 / (Math.cos((origin.latitude / 180) * Math.PI));
	}

	public static int cellKey(GeoPoint p) {
		// Example: latitude 48.137, longitude 11.575 gives 4813 * 100000 + 1157 = 481301157.
		return (((int) Math.floor((p.latitude + (double) 1.0E-7) * 100)) * 100000)
				+ (int) Math.floor((p.longitude + (double) 1.0E-7) * 100);
	}

	double clamp(double min, double max, double v) {
		double mi, ma;
		if (min > max) {
			mi = max;
			ma = min;
		} else {
			mi = min;
			ma = max;
		}
		// Out-of-range values go to the midpoint, not to the nearer bound: clamp(1, 3, 5) returns
		// 2, and the order of min and max does not matter.
		if (v > ma || v < mi) {
			v = (ma + mi) / 2;
		}
		return v;
	}

	public GeoPoint getOrigin() {
		return origin;
	}

	// Find the first intersection point of the line segment p0 p1 with the
	// tile's borders.
	public GeoPoint intersectCell(GeoPoint p0, GeoPoint p1) {
		double minLat = origin.latitude;
		double maxLat = minLat + 0.01;
		double minLon = origin.longitude;
		double maxLon = minLon + 0.01;
		GeoPoint p = new GeoPoint();
		// Borders are tried east, west, north, south, and the first crossing on the tile's edge
		// wins; equal coordinates are skipped so the slope never divides by zero.
		if (p1.longitude > maxLon && p0.longitude != p1.longitude) {
			p.longitude = maxLon;
			p.latitude = p0.latitude + (maxLon - p0.longitude)
					* (p1.latitude - p0.latitude)
					/ (p1.longitude - p0.longitude);
			p.latitude = clamp(p0.latitude, p1.latitude, p.latitude);
			if (p.latitude >= minLat && p.latitude <= maxLat) {
				return p;
			}
		}
		if (p1.longitude < minLon && p0.longitude != p1.longitude) {
			p.longitude = minLon;
			p.latitude = p0.latitude + (minLon - p0.longitude)
					* (p1.latitude - p0.latitude)
					/ (p1.longitude - p0.longitude);
			p.latitude = clamp(p0.latitude, p1.latitude, p.latitude);
			if (p.latitude >= minLat && p.latitude <= maxLat) {
				return p;
			}
		}
		if (p1.latitude > maxLat && p0.latitude != p1.latitude) {
			p.latitude = maxLat;
			p.longitude = p0.longitude + (maxLat - p0.latitude)
					* (p1.longitude - p0.longitude)
					/ (p1.latitude - p0.latitude);
			p.longitude = clamp(p0.longitude, p1.longitude, p.longitude);
			if (p.longitude >= minLon && p.longitude <= maxLon) {
				return p;
			}
		}
		if (p1.latitude < minLat && p0.latitude != p1.latitude) {
			p.latitude = minLat;
			p.longitude = p0.longitude + (minLat - p0.latitude)
					* (p1.longitude - p0.longitude)
					/ (p1.latitude - p0.latitude);
			p.longitude = clamp(p0.longitude, p1.longitude, p.longitude);
			if (p.longitude >= minLon && p.longitude <= maxLon) {
				return p;
			}
		}
		// No crossing was found, so an empty GeoPoint is returned.
		return new GeoPoint();
	}

	ShortPair toGridIndex(ShortPair p) {
		ShortPair rv = new ShortPair();
		// The casts truncate: x = 5000 gives 5000 / 296.69 = 16.85, which is index 16.
		rv.x = (short) (p.x / 296.69251491464246);
		rv.y = (short) (p.y / lonScale);
		return rv;
	}

	public void setPage(int value) {
		page = value;
	}

	// Each tile takes 128 bytes: latitude and longitude (16), index of the
	// next tile (4), point count (4) and up to 26 points of 4 bytes each (104).
	public void save(RandomAccessFile raf, ItmMapStore planner)
			throws IOException {
		if (!isLoaded()) {
			return;
		}
		synchronized (this) {
			if (page < 0) {
				page = planner.nextTileIndex();
			}
			// Rounds up to whole tiles of 26 points: 30 points give (120 + 100) / 104 = 2 tiles,
			// and 26 points give 1.
			int tileCount = (cells.size() * 4 + 104 - 4) / 104;
			int i = page;
			int j = 0;
			int pointsPerTile = Integer.MAX_VALUE;
			for (int tile = 0; tile < tileCount; tile++) {
				if (i < 0 || i >= planner.getFileTileCount()) {
					MessageDialog.showMessage("EarthCell: Assertion 3747835 failed");
					break;
				}
				int nextI = -1;
				raf.seek(i * 128);
				// A stored link is reused, so re-saving writes over the same chain; the file's
				// last tile is not read.
				if (i != planner.getFileTileCount() - 1) {
					// read next index
					raf.readDouble();
					raf.readDouble(); // skip lat+lon
					nextI = raf.readInt();
					raf.seek(i * 128);
				}
				// A new tile is taken only when the chain ends and points remain; the final tile
				// keeps its old link or -1.
				if (nextI < 0 && tile < tileCount - 1) {
					nextI = planner.nextTileIndex();
				}
				// write tile header: position, next tile index, point count, points...
				raf.writeDouble(origin.latitude);
				raf.writeDouble(origin.longitude);
				raf.writeInt(nextI);
				// Each tile header holds the total count, but load reads only the first tile's
				// count.
				raf.writeInt(cells.size());
				// Writes at most 26 points per tile, with j carrying on across tiles.
				for (pointsPerTile = 0; j < cells.size()
						&& pointsPerTile * 4 < 104; j++, pointsPerTile++) {
					ShortPair p = (ShortPair) cells.get(j);
					raf.writeShort(p.x);
					raf.writeShort(p.y);
				}
				i = nextI;
			}
			// fill the rest of the last tile with zeros
			for (; pointsPerTile * 4 < 104; pointsPerTile++) {
				raf.writeInt(0);
			}
		}

	}

	public boolean contains(GeoPoint p) {
		return cellKey(p) == key;
	}

	// Add a point given in absolute coordinates. The point is reduced to an
	// index in the tile grid and is only added if no other point has the same
	// index; otherwise the existing point is returned in prevCoords.
	public boolean addPoint(GeoPoint absCoords, GeoPoint prevPos,
			boolean newPoint, ShortPair prevCell, ShortPair prevCoords) {
		if (!isLoaded()) {
			load();
		}
		ShortPair vi = toCellPoint(absCoords);
		ShortPair idx = toGridIndex(vi);
		// Same grid index as the previous point: nothing is stored and newPoint is returned
		// unchanged.
		if (prevCell != null && idx.x == prevCell.x && idx.y == prevCell.y) {
			return newPoint;
		}
		if (prevCell != null) {
			prevCell.x = idx.x;
			prevCell.y = idx.y;
		}
		// putUnique has overwritten vi with the stored point, so prevCoords (which must not be
		// null here) gets that point; at the start of a new run it is appended and followed by a
		// break.
		if (!putUnique(vi, idx)) {
			prevCoords.x = vi.x;
			prevCoords.y = vi.y;
			if (newPoint) {
				cells.add(vi);
				addBreak();
			}
			newPoint = false;
		} else {
			cells.add(vi);
			newPoint = true;
		}
		return newPoint;
	}

	// Register the point under its grid index. If the index is already taken,
	// copy the existing point into p and return false.
	public boolean putUnique(ShortPair p, ShortPair idx) {
		TreeMap subindex;
		if (index.containsKey(idx.y)) {
			subindex = (TreeMap) index.get(idx.y);
		} else {
			subindex = new TreeMap();
			index.put(idx.y, subindex);
		}
		if (subindex.containsKey(idx.x)) {
			ShortPair p0 = (ShortPair) subindex.get(idx.x);
			p.x = p0.x;
			p.y = p0.y;
			return false;
		}
		subindex.put(idx.x, p);
		return true;
	}

	public int getKey() {
		return key;
	}

	public GeoPoint toLatLon(ShortPair p) {
		GeoPoint rv = new GeoPoint();
		// Inverse of toCellPoint, rounded to 6 decimals: x = 5000 at origin latitude 48.13 gives
		// 48.135.
		rv.latitude = Math.round((origin.latitude + p.x / 1.0E6) * 1.0E6) / 1.0E6;
		rv.longitude = Math.round((origin.longitude + p.y / 1.0E6) * 1.0E6) / 1.0E6;
		return rv;
	}

	public Vector distancesFrom(GeoPoint from) {
		Offset d;
		GeoPoint p;
		// The cache is returned even for a different from, until clearDistances resets it.
		if (distances != null) {
			return distances;
		}
		if (!isLoaded()) {
			load();
		}
		distances = new Vector();
		for (ShortPair p1 : (Vector<ShortPair>) cells) {
			// Breaks become negative-infinity offsets so the vector stays aligned with cells by
			// index.
			if (p1.x == -32768) {
				d = new Offset(Double.NEGATIVE_INFINITY,
						Double.NEGATIVE_INFINITY);
				distances.add(d);
			} else {
				p = toLatLon(p1);
				d = Geo.projectFromLatLon(p.longitude, p.latitude,
						from.longitude, from.latitude, 6372795.5);
				distances.add(d);
			}
		}
		return distances;
	}

	public boolean isLoaded() {
		return cells != null;
	}

	public int getPage() {
		return page;
	}

	public ShortPair toCellPoint(GeoPoint p) {
		ShortPair rv = new ShortPair();
		// Offsets are in millionths of a degree; a cell spans 10000, but points more than 32767
		// units from the origin wrap in the short cast.
		rv.x = (short) Math.round((p.latitude - origin.latitude) * 1.0E6);
		rv.y = (short) Math.round((p.longitude - origin.longitude) * 1.0E6);
		return rv;
	}

	public void addBreak() {
		Offset d;
		ShortPair p;
		if (!isLoaded()) {
			load();
		}
		p = new ShortPair();
		// -32768 in both fields marks a break; distancesFrom tests only x.
		p.x = -32768;
		p.y = -32768;
		cells.add(p);
		if (distances != null) {
			d = new Offset(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			distances.add(d);
		}
	}

	public void clearDistances() {
		distances = null;
	}

	// Read the points from the chain of tiles starting at the cell's page.
	public void load() {
		if (isLoaded()) {
			return;
		}
		// cells is set before reading, so a cell with no page, or one whose read fails, counts as
		// loaded with whatever was read.
		cells = new Vector();
		if (page < 0) {
			return;
		}
		ItmMapStore planner = AppContext.getInstance().getPlanner();
		RandomAccessFile raf = planner.getDataFile();
		try {
			synchronized (this) {
				raf.seek(page * 128);
				raf.readDouble();
				raf.readDouble();
				int nextIndex = raf.readInt();
				int pointCount = raf.readInt();
				for (int i = 0; i < pointCount; i++) {
					try {
						// After every 26 points the reader follows the link to the next tile and
						// skips its header.
						if (i != 0 && i % 26 == 0) {
							if (nextIndex < 0 || nextIndex >= planner.getFileTileCount()) {
								MessageDialog
										.showMessage("Assertion 098654369853 failed");
								break;
							}
							raf.seek(nextIndex * 128);
							raf.readDouble();
							raf.readDouble();
							nextIndex = raf.readInt();
							raf.readInt();
						}
						ShortPair p = new ShortPair();
						p.x = raf.readShort();
						p.y = raf.readShort();
						cells.add(p);
						ShortPair idx = toGridIndex(p);
						// On a duplicate grid index, putUnique overwrites this point, already in
						// cells, with the earlier point's coordinates.
						putUnique(p, idx);
					} catch (EOFException ex) {
						MessageDialog.showMessage("EarthCell.load: " + ex.getMessage());
						Log.e("Run.GPS", "EarthCell.load", ex);
						break;
					}
				}
			}
		} catch (Exception ex) {
			MessageDialog.showMessage("EarthCell.load: " + ex.getMessage());
			Log.e("Run.GPS", "EarthCell.load", ex);
		}
		cellCount = cells.size();
	}
}
