/*
 * Keeps an in-memory grid of cells, each 0.01 by 0.01 degree of the earth, fills it with track
 * points and stores it in two files in the app's itm folder. The grid is six levels of fixed
 * arrays: whole degree of longitude (360 slots), then whole degree of latitude (180), then the
 * tenth digits of longitude and latitude, then their hundredth digits. getOrCreateTile builds
 * missing levels on demand, while findTile only reads them. openStore restores cell pages from the
 * index file and opens the data file read-only. assignTrackTiles adds points and records the cells
 * it touches in loadedTiles, and saveAndClose writes those cells and rewrites the index.
 */
package unnamed;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

/** Holds all the ITM data (Instant Trail Mapping) */
public class ItmMapStore {
	/** Creates the empty cell grid and loads the stored index */
	public ItmMapStore() {
		// The top level must exist before openStore runs, because it creates cells through
		// getOrCreateTile.
		tileTable.segments = new KlListHolder[360];
		openStore();
	}
	
	/**
	 * Opened read-only by openStore when itm.dat exists, and null again after saveAndClose;
	 * getTilesInRange returns nothing while it is null.
	 */
	RandomAccessFile dataFile;
	TrackSegmenter vectorGrouper = new TrackSegmenter();
	/**
	 * Holds the cells that received track points since the last save; saveAndClose writes exactly
	 * these cells and then clears the map.
	 */
	TreeMap loadedTiles = new TreeMap(); // cell key => EarthCell
	/**
	 * Counts cells created in memory by getOrCreateTile, including those restored from the index
	 * file at open.
	 */
	int tileCount = 0;
	/**
	 * Starts as the number of 128-byte records in itm.dat when the store opens, and grows through
	 * nextTileIndex.
	 */
	int fileTileCount = 0;
	SegmentHolder tileTable = new SegmentHolder(this);
	
	/** Looks up a cell by coordinates given in hundredths of a degree, without creating it */
	EarthCell findTile(int lat, int lon) {
		EarthCell earthCell;
		// The offsets make both values non-negative so integer division acts as floor; lat -1
		// (-0.01 degree) becomes 8999, which gives degree slot 89, tenth 9 and hundredth 9, the
		// same slot getOrCreateTile picks for -0.01. Inputs must stay within -9000..8999 and
		// -18000..17999, or an index falls outside the arrays.
		lat += 9000;
		lon += 18000;
		int latDeg = lat / 100;
		int lonDeg = lon / 100;
		int latTenth = lat / 10 - latDeg * 10;
		int lonTenth = lon / 10 - lonDeg * 10;
		int latHundredth = lat - latDeg * 100 - latTenth * 10;
		int lonHundredth = lon - lonDeg * 100 - lonTenth * 10;
		// A missing level at any depth means there is no cell, and nothing is created here.
		synchronized (this) {
			KlListHolder latListHolder = tileTable.segments[lonDeg];
			if (latListHolder == null)
				earthCell = null;
			else {
				ItemArrayHolder degList = latListHolder.items[latDeg];
				if (degList == null)
					earthCell = null;
				else {
					KnListHolder tenthDegList = degList.items[lonTenth];
					if (tenthDegList == null)
						earthCell = null;
					else {
						WaypointArrayHolder htWaypoints = tenthDegList.items[latTenth];
						if (htWaypoints == null)
							earthCell = null;
						else {
							BtListHolder bucket = htWaypoints.waypoints[lonHundredth];
							if (bucket == null)
								earthCell = null;
							else
								earthCell = bucket.items[latHundredth];
						}
					}
				}
			}
		}
		return earthCell;
	}
	
	EarthCell getOrCreateTile(GeoPoint point) {
		EarthCell earthCell;
		// The tiny offset keeps a value such as 0.29, whose product by 100 can land just below 29
		// in binary floating point, in hundredth 29 rather than 28.
		double t = .0000001D;
		double x = point.latitude + t;
		double y = point.longitude + t;
		// Points exactly on the poles or on the ±180 meridian, and anything beyond them, get no
		// cell.
		if (x >= 90 || x <= -90 || y >= 180 || y <= -180)
			earthCell = null;
		else {
			// Math.floor rather than a cast sends negative coordinates to the lower cell; -0.01
			// (about -0.0099999 after the offset) gives degree -1, tenth 9 and hundredth 9.
			int latDeg = (int) Math.floor(x);
			int lonDeg = (int) Math.floor(y);
			int latTenth = (int) Math.floor(x * 10) - latDeg * 10;
			int lonTenth = (int) Math.floor(y * 10) - lonDeg * 10;
			int latHundredth = (int) Math.floor(x * 100) - latDeg * 100 - latTenth * 10;
			int lonHundredth = (int) Math.floor(y * 100) - lonDeg * 100 - lonTenth * 10;
			
			try {
				// Each level is created the first time a point reaches it; the +180 and +90 shifts
				// turn signed degrees into array indexes.
				KlListHolder latitude = tileTable.segments[lonDeg + 180];
				if (latitude == null) {
					latitude = new KlListHolder(this);
					latitude.items = new ItemArrayHolder[180];
					tileTable.segments[lonDeg + 180] = latitude;
				}
				ItemArrayHolder itemList = latitude.items[latDeg + 90];
				if (itemList == null) {
					itemList = new ItemArrayHolder(this);
					itemList.items = new KnListHolder[10];
					latitude.items[latDeg + 90] = itemList;
				}
				KnListHolder wpList = itemList.items[lonTenth];
				if (wpList == null) {
					wpList = new KnListHolder(this);
					wpList.items = new WaypointArrayHolder[10];
					itemList.items[lonTenth] = wpList;
				}
				WaypointArrayHolder wp = wpList.items[latTenth];
				if (wp == null) {
					wp = new WaypointArrayHolder(this);
					wp.waypoints = new BtListHolder[10];
					wpList.items[latTenth] = wp;
				}
				BtListHolder tile = wp.waypoints[lonHundredth];
				if (tile == null) {
					tile = new BtListHolder(this);
					tile.items = new EarthCell[10];
					wp.waypoints[lonHundredth] = tile;
				}
				earthCell = tile.items[latHundredth];
				if (earthCell == null) {
					// The origin is the offset input point, not the cell corner. saveAndClose
					// writes it to the index and openStore feeds it back here, so it maps to the
					// same cell again.
					GeoPoint origin = new GeoPoint();
					origin.latitude = x;
					origin.longitude = y;
					earthCell = new EarthCell(origin);
					tile.items[latHundredth] = earthCell;
					tileCount++;
				}
			} catch (Exception e) {
				// Any failure while building the levels yields null, and callers then skip the
				// point.
				earthCell = null;
			}
		}
		return earthCell;
	}
	
	/** Gets a vector of cells inside a geo rectangle defined by two points.
	 * @param corner1 - lower corner of the rectangle
	 * @param corner2 - upper corner of the rectangle
	 * @return a vector of cells */
	public Vector getTilesInRange(GeoPoint corner1, GeoPoint corner2) {
		int i2;
		int j1, j2, j3;
		int i1, i3;
		Vector vec = new Vector();
		
		// There are no results until openStore finds itm.dat, and none again after saveAndClose.
		if (dataFile != null) {
			// Both corners are converted to hundredths and both bounds are inclusive, with the
			// offset only on the upper corner. Latitudes 47.00 to 47.02 scan rows 4700, 4701 and
			// 4702.
			i3 = (int) Math.floor(corner1.latitude * 100);
			j3 = (int) Math.floor(corner1.longitude * 100);
			i2 = (int) Math.floor((corner2.latitude + .0000001D) * 100);
			j2 = (int) Math.floor((corner2.longitude + .0000001D) * 100);
			synchronized (this) {
				for (i1 = i3; i1 <= i2; i1++)
					for (j1 = j3; j1 <= j2; j1++) {
						EarthCell demTile = findTile(i1, j1);
						if (demTile != null)
							vec.add(demTile);
					}
			}
		}
		
		return vec;
	}
	
	/** Clears the cached distances of every cell in the grid */
	public void refreshAll() {
		KlListHolder list;
		ItemArrayHolder curList;
		KnListHolder subList;
		WaypointArrayHolder innerList;
		BtListHolder innerList2;
		EarthCell sal;
		
		synchronized (this) {
			// Walks all six levels and skips empty slots at every depth.
			for (int i1 = 0; i1 < tileTable.segments.length; i1++) {
				list = tileTable.segments[i1];
				if (list != null) {
					for (int i2 = 0; i2 < list.items.length; i2++) {
						curList = list.items[i2];
						if (curList != null) {
							for (int i3 = 0; i3 < curList.items.length; i3++) {
								subList = curList.items[i3];
								if (subList != null) {
									for (int i4 = 0; i4 < subList.items.length; i4++) {
										innerList = subList.items[i4];
										if (innerList != null) {
											for (int i5 = 0; i5 < innerList.waypoints.length; i5++) {
												innerList2 = innerList.waypoints[i5];
												if (innerList2 != null)
													for (int i6 = 0; i6 < innerList2.items.length; i6++) {
														sal = innerList2.items[i6];
														if (sal != null)
															sal.clearDistances();
													}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/** Splits the tracks into segments and assigns every segment to its cells.
	 * @param tracks - the tracks to assign
	 * @param loc - the current location */
	public void processTracks(Vector tracks, GeoPoint loc) {
		Vector visualSections;
		int i1;
		Vector trackSection;
		
		
		synchronized (this) {
			// Each segment is assigned in its own call, so the current cell in assignTrackTiles
			// starts empty for every segment and no cell crossing is drawn between segments.
			visualSections = vectorGrouper.splitIntoSegments(tracks);
			for (i1 = 0; i1 < visualSections.size(); i1++) {
				trackSection = (Vector) visualSections.elementAt(i1);
				assignTrackTiles(trackSection, loc);
			}
		}
	}
	
	/** gets+increments the number of tiles that are in the local cache file */
	public int nextTileIndex() {
		synchronized (this) {
			// Returns the value from before the increment: with 3 records in itm.dat at open, the
			// first call returns 3 and the next returns 4.
			fileTileCount++;
			return fileTileCount - 1;
		}
	}

	
	
	
	/** Assigns every position of a track to the cell it lies in, adding the
	 *  crossing points where the track passes from one cell into the next.
	 * @param track - the track points to assign
	 * @param loc - the current location */
	public void assignTrackTiles(Vector track, GeoPoint loc) {
		
		GeoPoint p0;
		
		synchronized (this) {
			// Takes this and then the track; loadedTiles is only locked inside both, the same
			// nesting that saveAndClose uses.
			synchronized (track) {
				ShortPair locDiffRetVal1 = new ShortPair();
				ShortPair locDiffRetVal2 = new ShortPair();
				// Only the second pair starts at -32768; both pairs are set to this value again
				// whenever the track moves into another cell.
				locDiffRetVal2.x = locDiffRetVal2.y = -32768;
				
				EarthCell anaCurrent = null;
				int trackPointCount = 0;
				
				TrackPoint lastWp = null;
				boolean somethingInTile = false;
				for (TrackPoint trackPoint : (Vector<TrackPoint>) track)
					if (trackPoint.type == RecordType.Position || trackPoint.type == RecordType.Info) {
						GeoPoint gp = trackPoint.position;
						// While a point stays inside the current cell, the grid lookup is skipped
						// and the point goes straight to that cell (else branch).
						if (anaCurrent == null || !anaCurrent.contains(gp)) {
							EarthCell nextBead = getOrCreateTile(gp);
							
							// A point outside the valid range gets no cell and leaves the current
							// cell unchanged, but it still becomes lastWp.
							if (nextBead != null) {
								if (anaCurrent != null && nextBead != anaCurrent) {
									// lastWp cannot be null here, because the current cell is only
									// set after a point has been handled and stored as lastWp. The
									// exit point is where the segment from the previous point
									// leaves the current cell; a result with zero latitude or
									// longitude is not added.
									p0 = anaCurrent.intersectCell(lastWp.position, gp);
									
									if (p0.latitude != 0 && p0.longitude != 0)
										anaCurrent.addPoint(p0, loc, somethingInTile, locDiffRetVal1, locDiffRetVal2);
									
									anaCurrent.addBreak();
									// Resets both pairs after closing the old cell, so the next
									// cell starts its run fresh.
									locDiffRetVal1.x = locDiffRetVal1.y = locDiffRetVal2.x = locDiffRetVal2.y = -32768;
									
									// The entry point into the new cell comes from the same
									// segment with its ends swapped. It is added with a false
									// flag, and its result becomes the flag passed with the point
									// itself.
									p0 = nextBead.intersectCell(gp, lastWp.position);
									
									if (p0.latitude != 0 && p0.longitude != 0)
										somethingInTile = nextBead.addPoint(p0, loc, false, locDiffRetVal1, locDiffRetVal2);
									else
										somethingInTile = false;
									
									if (somethingInTile)
										trackPointCount++;   
								}
									
								somethingInTile = nextBead.addPoint(gp, loc, somethingInTile, locDiffRetVal1, locDiffRetVal2);
								
								synchronized (loadedTiles) {
									// Each cell is registered once per key, so it is saved only
									// once however many points it gets.
									int key = nextBead.getKey();
									if (!loadedTiles.containsKey(key))
										loadedTiles.put(nextBead.getKey(), nextBead);
									
									if (somethingInTile)
										trackPointCount++;
									
									anaCurrent = nextBead;
								}
							}
						} else {
							somethingInTile = anaCurrent.addPoint(gp, loc, somethingInTile, locDiffRetVal1, locDiffRetVal2);
							if (somethingInTile)
								trackPointCount++;
						}
						lastWp = trackPoint;
					}
				// Closes the run in the last cell the track reached.
				if (anaCurrent != null)
					anaCurrent.addBreak();
			}
		}
		
		
	}
	
	
	
	public int getFileTileCount() {
		return fileTileCount;
	}

	public RandomAccessFile getDataFile() {
		return dataFile;
	}

	
	public void openStore() {
		synchronized (this) {
			String loc = ("" + AppContext.getInstance().getDataDir()) + File.separatorChar + "itm";
			
			String dataPath = loc + File.separatorChar + "itm_index.dat";
			File idxFile;

			if (!(new File(loc)).exists())
				(new File(loc)).mkdirs();

			try {
				if ((new File(dataPath)).exists()) {
					FileInputStream fin = new FileInputStream(dataPath);
					DataInputStream din = new DataInputStream(fin);
					
					try {
						GeoPoint geopoint = new GeoPoint();
						
						// read records until the end of the file
						while (true) {
							// Each index record is two doubles and one int (20 bytes). Reading
							// stops at EOFException, which also ends the loop on a truncated last
							// record.
							geopoint.latitude = din.readDouble();
							geopoint.longitude = din.readDouble();
							int iPage = din.readInt();
							// The grid is rebuilt from the stored origins, and each cell gets back
							// its page number.
							EarthCell anaCell = getOrCreateTile(geopoint);
							if (anaCell != null)
								anaCell.setPage(iPage);
						}
					} catch (EOFException e) {
					} finally {
						fin.close();
					}
					
					din.close();
					fin.close();
				}
			} catch (Exception e) {
				// If reading the index fails, a message is shown and the data file is still opened
				// below.
				MessageDialog.showMessage("TheEarth.LoadAndOpenITM: " + e.getMessage());
				Log.e("Run.GPS", "TheEarth.LoadAndOpenITM", e);
			}
			
			dataPath = loc + File.separatorChar + "itm" + ".dat";
			idxFile = new File(dataPath);
			if (idxFile.exists()) {
				// Integer division drops a partial trailing record; a 300-byte file counts as 2
				// records.
				fileTileCount = (int) (idxFile.length() / 128L);  // bytes per record
				// Opened read-only here; saveAndClose reopens the same file read-write to write.
				try
				{dataFile = new RandomAccessFile(dataPath, "r");}
				catch (FileNotFoundException e)
				{e.printStackTrace();}
			} else
				fileTileCount = 0;
		}
	}
	
	public void saveAndClose() {
		synchronized (this) {
			
			String loc = ("" + AppContext.getInstance().getDataDir()) + File.separatorChar + "itm";
			try
			{
				// The read-only handle is closed before the file is reopened read-write.
				if (dataFile != null) dataFile.close();
				dataFile = null;
				String dataPath = loc + File.separatorChar + "itm" + ".dat";
				dataFile = new RandomAccessFile(dataPath, "rw");
				synchronized (loadedTiles) {
					for (EarthCell anaCell : (Collection<EarthCell>) loadedTiles.values()) {
						// Each cell writes itself, and it gets this store so it can reach the
						// shared file state.
						anaCell.save(dataFile, this);
					}
				}
				dataFile.close();
				dataFile = null;
			}
			catch (Exception e)
			{
				Log.e("Run.GPS", "TheEarth.SaveAndClose", e);
				if (dataFile != null)
					try { dataFile.close(); } catch (Exception e2) {}
				dataFile = null;
			}
			// Cleared even when writing the data file failed.
			loadedTiles.clear();
			String indexPath = loc + File.separatorChar + "itm_index.dat";
			FileOutputStream dos = null;
			try
			{
				(new File(loc)).mkdirs();
				boolean flag = true;
				// false truncates the file, so the whole index is rewritten from every cell in the
				// grid.
				dos = new FileOutputStream(indexPath, false);
				DataOutputStream dosw = new DataOutputStream(dos);
				for (int i1 = 0; i1 < tileTable.segments.length; i1++) {
					KlListHolder list = tileTable.segments[i1];
					if (list != null) {
						for (int i2 = 0; i2 < list.items.length; i2++) {
							ItemArrayHolder curList = list.items[i2];
							if (curList != null)
								for (int i3 = 0; i3 < curList.items.length; i3++) {
									KnListHolder subList = curList.items[i3];
									if (subList != null)
										for (int i4 = 0; i4 < subList.items.length; i4++) {
											WaypointArrayHolder innerList = subList.items[i4];
											if (innerList != null)
												for (int i5 = 0; i5 < innerList.waypoints.length; i5++) {
													BtListHolder innerList2 = innerList.waypoints[i5];
													if (innerList2 != null)
														for (int i6 = 0; i6 < innerList2.items.length; i6++) {
															EarthCell sal = innerList2.items[i6];
															if (sal != null)
																if (sal.getPage() == -1) {
																	if (flag)
																		MessageDialog.showMessage("ITM (instant trail mapping database) corrupt.  Please delete folder '" + loc + "' if this message keeps appearing.");
																	flag = false;
																} else {
																	// Same record layout that openStore reads back:
																	// latitude, longitude, page.
																	dosw.writeDouble(sal.getOrigin().latitude);
																	dosw.writeDouble(sal.getOrigin().longitude);
																	dosw.writeInt(sal.getPage());
																}
														}
												}
										}
								}
						}
					}
				}
				dosw.close();
				dos.close();
			} catch (Exception e) {
				MessageDialog.showMessage("TheEarth.SaveAndClose: " + e.getMessage());
				Log.e("Run.GPS", "TheEarth.SaveAndClose2", e);
				if (dos != null)
					try { dos.close(); } catch (Exception e2) {}
			}
		}
	}
}
