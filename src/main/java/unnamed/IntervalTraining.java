/*
 * Holds an interval workout plan: a title, a mode flag, and a Vector of WorkoutThresholds. In
 * duration mode each interval's length is defaultCadence seconds; in distance mode it is a
 * distance. Plans are stored as XML files in an "intervals" folder under the data dir.
 * "_current_.iml" is the working copy: the constructor loads it and saveCurrent writes it.
 * getIntervalIndex maps elapsed time or distance onto the plan, which repeats, and records the
 * seconds or meters left in the interval. Code here locks the interval Vector itself, and callers
 * that walk getIntervals lock the same object.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class IntervalTraining {
	
	String title;
	boolean distanceMode = false;
	
	Vector intervalList = new Vector();
	
	/**
	 * Both are set as a side effect of getIntervalIndex; the value for the inactive mode is reset
	 * to 0.
	 */
	int secondsRemaining = 0;
	double metersRemaining = 0;
	
	public IntervalTraining() {
		super();
		// reset runs first, so a missing working file leaves a one-interval default plan; load
		// returns early without clearing the list.
		reset();
		loadCurrent();
	}
	
	public static boolean copyIntervalFile(String name) {
		// Overwrites the working copy with the named plan. A nonzero copyFile result counts as
		// failure, which shows a message and returns false.
		String src = getIntervalDir() + File.separatorChar + name + ".iml";
		String dest = getIntervalDir() + File.separatorChar + "_current_.iml";
		try {
			new File(dest).delete();
			if (FileUtil.copyFile(src, dest) != 0)
				throw new IOException(src);
			return true;
		} catch (Exception ex) {
			ScreenRenderer.getInstance().showMessage("Error", "Copying interval file " + src + " failed.");
			return false;
		}
	}
	
	public static boolean deleteIntervalFile(String name) {
		// A false result from File.delete is turned into the same error message and a false
		// return.
		String file = getIntervalDir() + File.separatorChar + name + ".iml";
		try {
			if (!new File(file).delete())
				throw new IOException(file);
			return true;
		} catch (Exception ex) {
			ScreenRenderer.getInstance().showMessage("Error", "Deleting interval file " + file + " failed.");
			return false;
		}
	}
	
	public static String getIntervalDir() {
		String base = AppContext.getInstance().getDataDir() + File.separatorChar + "intervals";
		File file = new File(base);
		// The folder is created when needed, so every path built from this method points into an
		// existing folder.
		if (!(file.exists())) {
			file.mkdirs();
		}
		return base;
	}
	
	public static Vector listIntervalNames() {
		String base = getIntervalDir();
		Vector v = new Vector();
		File dir = new File(base);
		if (dir.exists()) {
			
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile() && f.getName().endsWith("iml") && !"_current_.iml".equals(f.getName())) {
					String name = f.getName();
					// Strips the four-character ".iml" suffix, so "hill.iml" lists as "hill".
					v.add(name.substring(0, name.length() - 4));

				}
			}
		}
		
		return v;
	}

	/**
	 * Takes the position modulo the plan total, so the plan repeats. For durations 60 and 120
	 * (total 180), 250 s wraps to 70. That skips interval 0 (0..60) and lands in interval 1
	 * (60..180) with 110 s left. Both bounds are inclusive, so exactly 60 still counts as interval
	 * 0.
	 */
	public int getIntervalIndex(int elapsedSeconds, double distance) {
		synchronized (intervalList) {
			if (distanceMode) {
				secondsRemaining = 0;
				double td = getTotalDistance();
				// The total is in the display unit; for miles it is divided by 0.621371 to get km,
				// then multiplied by 1000 to get meters. For example, 2 mi gives about 3218.7 m.
				if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
					td /= 0.621371;
				}
				td *= 1000;
				// Returns 0 before the modulo when the total is zero, which also covers an empty
				// list.
				if (td == 0) return 0;
				distance = distance % td;
				int idx = 0;
				double start = 0;
				double chainDistance = 0;
				for (Iterator iter = intervalList.iterator(); iter.hasNext(); ) {
					WorkoutThresholds w = (WorkoutThresholds) iter.next();
					chainDistance += w.getDistanceMeters();
					if (distance >= start && distance <= chainDistance) {
						metersRemaining = chainDistance - distance;
						return idx;
					}
					start = chainDistance;
					idx++;
				}
				return 0;
			} else {
				metersRemaining = 0;
				int td = getTotalDuration();
				// The zero check comes before the int modulo, which would otherwise throw an
				// ArithmeticException.
				if (td == 0) return 0;
				elapsedSeconds = elapsedSeconds % td;
				int idx = 0;
				int start = 0;
				int chainDuration = 0;
				for (Iterator iter = intervalList.iterator(); iter.hasNext(); ) {
					WorkoutThresholds w = (WorkoutThresholds) iter.next();
					chainDuration += w.defaultCadence;
					if (elapsedSeconds >= start && elapsedSeconds <= chainDuration) {
						secondsRemaining = chainDuration - elapsedSeconds;
						return idx;
					}
					start = chainDuration;
					idx++;
				}
				return 0;
			}
		}
		
	}
	
	public String getTitle() {
		return title;
	}
	
	public WorkoutThresholds getInterval(int n) {
		// An index outside the list makes Vector.elementAt throw.
		return (WorkoutThresholds) intervalList.elementAt(n);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDistanceMode(boolean distanceMode) {
		this.distanceMode = distanceMode;
	}

	public void removeInterval(int n) {
		// Takes a one-based number. After the decrement, n > 0 means interval 1 is never removed,
		// and numbers out of range are ignored.
		n--;
		synchronized (intervalList) {
			if (n > 0 && n < intervalList.size()) {
				intervalList.remove(n);
			}
		}
	}
	
	public boolean isDistanceMode() {
		return distanceMode;
	}
	
	public Vector getIntervals() {
		// Returns the live Vector itself; callers that walk it lock it as this class does.
		return intervalList;
	}
	
	public void reset() {
		title = "";
		distanceMode = false;
		intervalList.clear();
		// After reset the list always holds exactly one default interval.
		intervalList.add(new WorkoutThresholds());
	}

	public void save(String name) {
		XmlElement root = new XmlElement();
		root.setName("intervalTraining");
		
		// The title and mode go on the root element, and each interval becomes an "interval" child
		// with six values. The distance is written as stored, in whatever unit distanceKm holds.
		XmlUtil.addChild(root, root, "title", title);
		XmlUtil.addChild(root, root, "distanceMode", distanceMode ? "true" : "false");
		
		synchronized (intervalList) {
			for (Iterator iter = intervalList.iterator(); iter.hasNext(); ) {
				WorkoutThresholds cad = (WorkoutThresholds) iter.next();
				
				XmlElement ele = new XmlElement();
				ele.setName("interval");
				root.addChild(ele);
				
				XmlUtil.addChild(ele, ele, "durationSec", "" + cad.defaultCadence);
				XmlUtil.addChild(ele, ele, "distanceKmOrMi", "" + cad.distanceKm);
				
				XmlUtil.addChild(ele, ele, "minHeartRate", "" + cad.minHeartRate);
				XmlUtil.addChild(ele, ele, "maxHeartRate", "" + cad.maxHeartRate);
				
				XmlUtil.addChild(ele, ele, "minSpeed", "" + cad.minSpeedKmh);
				XmlUtil.addChild(ele, ele, "maxSpeed", "" + cad.maxSpeedKmh);
			}
		}
		
		String file = getIntervalDir() + File.separatorChar + name;
		try {
			XmlUtil.saveXml(root, file);
		} catch (Exception ex) {
			// Write errors are shown in a dialog and not thrown, so callers cannot tell whether
			// the save worked.
			MessageDialog.showMessage("Error writing to interval training file '" + file + "', message: " + ex.getMessage());
		}
		
	}
	
	public void load(String name) {
		synchronized (intervalList) {
			XmlElement root = new XmlElement();

			String file = getIntervalDir() + File.separatorChar + name;
			// A missing file or a read error returns before the list is cleared, so the current
			// plan is left untouched.
			if (!(new File(file).exists())) {
				return;
			}
			FileReader reader = null;
			try {
				reader = new FileReader(file);
				root.parse(reader);
			} catch (IOException e) {
				MessageDialog.showMessage("Error reading in interval training file '" + file + "', message: " + e.getMessage());
				return;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
					}
				}
			}

			intervalList.clear();

			Map attr = root.getAttributes();
			title = XmlUtil.getString(attr, "title");
			
			String s = XmlUtil.getString(attr, "distanceMode");
			// Any value other than exactly "true", including an absent one, selects duration mode.
			if (s != null && s.equals("true")) {
				distanceMode = true;
			} else {
				distanceMode = false;
			}

			for (Iterator iter = root.getChildren().iterator(); iter.hasNext(); ) {
				XmlElement ele = (XmlElement) iter.next();
				// Children other than "interval" are skipped; a file with no intervals leaves an
				// empty list.
				if (!("interval".equals(ele.getName()))) {
					continue;
				}

				attr = ele.getAttributes();

				WorkoutThresholds csi = new WorkoutThresholds();
				csi.defaultCadence = XmlUtil.getInt(attr, "durationSec");
				csi.distanceKm = XmlUtil.getDouble(attr, "distanceKmOrMi");
				
				csi.minHeartRate = XmlUtil.getShort(attr, "minHeartRate");
				csi.maxHeartRate = XmlUtil.getShort(attr, "maxHeartRate");
				
				csi.minSpeedKmh = XmlUtil.getDouble(attr, "minSpeed");
				csi.maxSpeedKmh = XmlUtil.getDouble(attr, "maxSpeed");
				
				intervalList.add(csi);
			}
		}
	}
	
	public int getSecondsRemaining() {
		return secondsRemaining;
	}

	public double getMetersRemaining() {
		return metersRemaining;
	}

	public int getTotalDuration() {
		// Returns 0 in distance mode, as getTotalDistance does in duration mode, so only the
		// active mode's total can be nonzero.
		if (distanceMode) {
			return 0;
		} else {
			int chainDuration = 0;
			synchronized (intervalList) {
				for (Iterator iter = intervalList.iterator(); iter.hasNext(); ) {
					WorkoutThresholds w = (WorkoutThresholds) iter.next();
					chainDuration += w.defaultCadence;
				}
			}
			return chainDuration;
		}
	}

	public double getTotalDistance() {
		if (!distanceMode) {
			return 0;
		} else {
			double chainDistance = 0;
			synchronized (intervalList) {
				for (Iterator iter = intervalList.iterator(); iter.hasNext(); ) {
					WorkoutThresholds w = (WorkoutThresholds) iter.next();
					chainDistance += w.distanceKm;
				}
			}
			return chainDistance;
		}
	}
	
	public void addInterval() {
		synchronized (intervalList) {
			WorkoutThresholds csi = new WorkoutThresholds();
			// New intervals get 60 s and 1.0 distance; the other fields keep WorkoutThresholds'
			// defaults.
			csi.defaultCadence = 60;
			csi.distanceKm = 1.0;
			intervalList.add(csi);
		}
	}

	public void saveCurrent() {
		save("_current_.iml");
	}
	
	public void loadCurrent() {
		load("_current_.iml");
	}
	
}
