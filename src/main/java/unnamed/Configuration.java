/*
 * Holds the application's user settings with built-in defaults, reads them from an XML file in the
 * AppContext data directory when constructed, and writes them back in saveConfiguration. Some
 * settings are pushed into other components when they change: the smoothing sizes and GPS-speed
 * flag go to the GPS source, the heart rate monitor type to an object from AppContext, the pause
 * threshold to TrainingProfile, the DOP limit to GpsPoint and the off-route distance to Segment.
 * Plain setters only change memory, and nothing is persisted until saveConfiguration runs. The
 * unit and coordinate formats are static UnitFormat fields, so loading them changes them for the
 * whole program.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Map;

public class Configuration {
	
	/**
	 * Resolved against AppContext's data directory on every load and save, so both use the same
	 * path.
	 */
	final String configFileName = "configuration.xml";
	final String configBaseName = "configuration";

	/**
	 * These initial values, and those further down, are what remain when the file is missing,
	 * empty or fails to parse.
	 */
	String textLanguage = "EN";
	String voiceLanguage = "EN";
	boolean autoConnectGPS = true;
	boolean useSpeedValueFromGPS = true; // true = use speed value reported by the GPS
	int speedSmoothingBufferSize = 15; // size of smoothing buffer
	int altitudeSmoothingBufferSize = 60; // size of smoothing buffer
	boolean automaticLapDetection = true; // true = automatic laps are active
	boolean distanceLapDetection = false; // true = Distance-based laps are active
	double distanceLapDetectionDistance = 1000; // interval for Distance-based laps
	int minRelevantPauseDurationSec = 5; // minimum pause duration in seconds
	
	/**
	 * Loads during construction. Java runs every field initializer, including those declared at
	 * the bottom, before this body, so the file's values overwrite the defaults. The load also
	 * calls into AppContext, GpsPoint, TrainingProfile and Segment, so those must already be
	 * usable.
	 */
	public Configuration() {
		loadConfiguration();
	}
	
	/**
	 * Passes hrmType to the object that AppContext returns from getUnitFormat, and does nothing
	 * while that object is null.
	 */
	public void applyHrmType() {
		HeartRateProvider df = AppContext.getInstance().getUnitFormat();
		if (df != null)
			df.setDeviceName(hrmType);
	}
	
    /**
     * Reads the flat attribute map of the parsed root element and copies each recognised entry
     * into its field, several of them through setters that also notify other components. A key
     * missing from the file leaves a string field unchanged, while a boolean falls back to the
     * default passed to parseBoolean.
     */
    public void loadConfiguration() {
		XmlElement configuration = new XmlElement();

		String configurationFileName = AppContext.getInstance().getDataDir()
			+ File.separatorChar + configFileName;
		
		File file = new File(configurationFileName);
		
		if (file.exists()) {
			
			// An empty file is copied to a .bak file and is deleted only if the copy returns 0. In
			// either case no setting is read and the defaults stay.
			if (file.length() == 0) { // file is zero length
				if (FileUtil.copyFile(file.getPath(), file.getPath() + ".bak") == 0)
					file.delete();
			} else {
				LineNumberReader reader = null;
				try {
					reader = new LineNumberReader(new InputStreamReader(new FileInputStream(configurationFileName)));
					configuration.parse(reader);
					reader.close();
					reader = null;
				} catch (Exception e) {
					// A parse failure closes the reader, reports the error in a dialog and returns
					// before any field is assigned, so all defaults are kept.
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception ignored) {
						}
					}
					MessageDialog.showMessage("Error reading in configuration file '" + configurationFileName + "', message: " + e.getMessage());
					return;
				}
				
				Map tags = configuration.getAttributes();
				
				String s;
				
				s = XmlUtil.getString(tags, "textLanguage");
				if (s != null)
					textLanguage = s;

				s = XmlUtil.getString(tags, "voiceLanguage");
				if (s != null)
					voiceLanguage = s;

				autoConnectGPS = parseBoolean(XmlUtil.getString(tags, "autoConnectGPS"), true);

				useSpeedValueFromGPS = parseBoolean(XmlUtil.getString(tags, "useSpeedValueFromGPS"), true);

				// Read under the _v2 key, the same key that saveConfiguration writes; a value of
				// zero or less leaves the current size.
				int n = XmlUtil.getInt(tags, "speedSmoothingBufferSize_v2");
				if (n > 0)
					speedSmoothingBufferSize = n;

				n = XmlUtil.getInt(tags, "altitudeSmoothingBufferSize");
				if (n > 0)
					altitudeSmoothingBufferSize = n;

				n = XmlUtil.getInt(tags, "minRelevantPauseDurationSec");
				if (n > 0)
					setMinRelevantPauseDurationSec(n);

				// Only a DOP from 4.0 to 50.0 inclusive is accepted; for example, 3.5 or 60 leaves
				// the initial GpsPoint.size value in place.
				double d = XmlUtil.getDouble(tags, "maxAcceptedDOP");
				if (d >= 4.0 && d <= 50.0)
					setMaxAcceptedDOP(d);
				
				// The two buffer sizes and useSpeedValueFromGPS were assigned directly above, so
				// this single call pushes all three to the GPS source together.
				updateSmoothingSettings();
				
				// type of heart rate monitor
				s = XmlUtil.getString(tags, "hrmType");
				if (s != null)
					hrmType = s;
				
				// serial port name to connect to HRM
				s = XmlUtil.getString(tags, "hrmPortName");
				if (s != null)
					hrmPortName = s;
				
				// A baud rate of zero or less is ignored.
				n = XmlUtil.getInt(tags, "hrmBaudRate");
				if (n > 0)
					hrmBaudRate = n;

				autoConnectHRM = parseBoolean(XmlUtil.getString(tags, "autoConnectHRM"), false);

				// Runs after hrmType has been read, so the new type reaches the heart rate object.
				applyHrmType();

				instantTrailMapping = parseBoolean(XmlUtil.getString(tags, "instantTrailMapping"), true);
				
				// activate map images automatically?
				autoActivateMapImage = parseBoolean(XmlUtil.getString(tags, "autoActivateMapImage"), true);
				
				// max number of map images shown
				maxNumberOfMapImagesShown = XmlUtil.getInt(tags, "maxNumberOfMapImagesShown");
				// Zero or less becomes 1, not the field's initial 3.
				if (maxNumberOfMapImagesShown <= 0)
					maxNumberOfMapImagesShown = 1;
				
				s = XmlUtil.getString(tags, "lonLatFormat");
				// Enum.valueOf throws IllegalArgumentException for a name it does not know.
				// Nothing here catches it, so the remaining keys stay unread and the exception
				// leaves the constructor.
				if (s != null)
					UnitFormat.coordinateFormat = CoordinateFormat.valueOf(s);
				
				s = XmlUtil.getString(tags, "distanceFormat");
				if (s != null)
					UnitFormat.distanceUnit = DistanceUnit.valueOf(s);

				s = XmlUtil.getString(tags, "altitudeFormat");
				if (s != null)
					UnitFormat.altitudeUnit = AltitudeUnit.valueOf(s);

				s = XmlUtil.getString(tags, "sports");
				if (s != null)
					sports = s;

				n = XmlUtil.getInt(tags, "bringMeBackToRouteDistanceFromRoute");
				if (n > 0)
					setBringMeBackToRouteDistance(n);
				
				selectSportOnProgramStartup = parseBoolean(XmlUtil.getString(tags, "selectSportOnProgramStartup"), false);

				keepBacklightTurnedOn = parseBoolean(XmlUtil.getString(tags, "keepBacklightTurnedOn"), false);

				// A missing key turns automatic laps off even though the field starts as true,
				// because the parse default here is false.
				automaticLapDetection = parseBoolean(XmlUtil.getString(tags, "automaticLapDetection"), false);
				
				distanceLapDetection = parseBoolean(XmlUtil.getString(tags, "distanceLapDetection"), false);
				
				distanceLapDetectionDistance = XmlUtil.getDouble(tags, "distanceLapDetectionDistance");
				// Zero or less becomes 1000, which matches the field's initial interval.
				if (distanceLapDetectionDistance <= 0)
					distanceLapDetectionDistance = 1000;

				s = XmlUtil.getString(tags, "liveTrackingURL");
				if (s != null)
					liveTrackingURL = s;
				
				intervalTrainingEnabled = parseBoolean(XmlUtil.getString(tags, "intervalTrainingEnabled"), false);
				
				vibrationEnabled = parseBoolean(XmlUtil.getString(tags, "vibrationEnabled"), true);
			}
		}
	}
	
	/**
	 * Builds a root element named configuration with one child per setting and writes it to the
	 * same file the loader reads. Booleans become the strings true and false, which parseBoolean
	 * accepts. Write errors are shown in a dialog rather than thrown.
	 */
	public void saveConfiguration() {
		XmlElement configuration = new XmlElement();
		configuration.setName("configuration");
		
		XmlUtil.addChild(configuration, configuration, "textLanguage", "" + textLanguage);
		XmlUtil.addChild(configuration, configuration, "voiceLanguage", "" + voiceLanguage);
		XmlUtil.addChild(configuration, configuration, "instantTrailMapping", "" + instantTrailMapping);
		XmlUtil.addChild(configuration, configuration, "autoConnectGPS", "" + autoConnectGPS);
		XmlUtil.addChild(configuration, configuration, "useSpeedValueFromGPS", "" + useSpeedValueFromGPS);
		XmlUtil.addChild(configuration, configuration, "speedSmoothingBufferSize_v2", "" + speedSmoothingBufferSize);
		XmlUtil.addChild(configuration, configuration, "altitudeSmoothingBufferSize", "" + altitudeSmoothingBufferSize);
		XmlUtil.addChild(configuration, configuration, "minRelevantPauseDurationSec", "" + minRelevantPauseDurationSec);
		// Doubles go through UnitFormat.formatPrecise rather than string concatenation.
		XmlUtil.addChild(configuration, configuration, "maxAcceptedDOP", UnitFormat.formatPrecise(maxAcceptedDOP));
		XmlUtil.addChild(configuration, configuration, "autoActivateMapImage", "" + autoActivateMapImage);
		XmlUtil.addChild(configuration, configuration, "maxNumberOfMapImagesShown", "" + maxNumberOfMapImagesShown);

		XmlUtil.addChild(configuration, configuration, "hrmType", "" + hrmType);
		XmlUtil.addChild(configuration, configuration, "hrmPortName", "" + hrmPortName);
		XmlUtil.addChild(configuration, configuration, "hrmBaudRate", "" + hrmBaudRate);
		XmlUtil.addChild(configuration, configuration, "autoConnectHRM", "" + autoConnectHRM);
		
		// Written under the key bringMeBackToRouteDistanceFromRoute, which is also the key the
		// loader reads.
		XmlUtil.addChild(configuration, configuration, "bringMeBackToRouteDistanceFromRoute", "" + bringMeBackToRouteDistance);
		XmlUtil.addChild(configuration, configuration, "lonLatFormat", "" + UnitFormat.coordinateFormat);
		XmlUtil.addChild(configuration, configuration, "distanceFormat", "" + UnitFormat.distanceUnit);
		XmlUtil.addChild(configuration, configuration, "altitudeFormat", "" + UnitFormat.altitudeUnit);
		
		XmlUtil.addChild(configuration, configuration, "sports", "" + sports);

		XmlUtil.addChild(configuration, configuration, "selectSportOnProgramStartup", "" + selectSportOnProgramStartup);
		XmlUtil.addChild(configuration, configuration, "keepBacklightTurnedOn", "" + keepBacklightTurnedOn);
		XmlUtil.addChild(configuration, configuration, "automaticLapDetection", "" + automaticLapDetection);
		XmlUtil.addChild(configuration, configuration, "distanceLapDetection", "" + distanceLapDetection);
		XmlUtil.addChild(configuration, configuration, "distanceLapDetectionDistance", UnitFormat.formatPrecise(distanceLapDetectionDistance));
		XmlUtil.addChild(configuration, configuration, "liveTrackingURL", liveTrackingURL);
		XmlUtil.addChild(configuration, configuration, "intervalTrainingEnabled", "" + intervalTrainingEnabled);
		XmlUtil.addChild(configuration, configuration, "vibrationEnabled", "" + vibrationEnabled);
		
		String configurationFileName = AppContext.getInstance().getDataDir()
			+ File.separatorChar + configFileName;
		
		try {
			XmlUtil.saveXml(configuration, configurationFileName);
		} catch (Exception e) {
			MessageDialog.showMessage("Error writing to configuration file '" + configurationFileName + "', message: " + e.getMessage());
		}
	}

	public String getTextLanguage() {
		return textLanguage;
	}

	/**
	 * There is no check here, unlike in the loader: zero or a negative distance is kept in memory,
	 * but after a save and reload it becomes 1000.
	 */
	public void setDistanceLapDetectionDistance(double distanceLapDetectionDistance) {
		this.distanceLapDetectionDistance = distanceLapDetectionDistance;
	}

	/**
	 * Each change is pushed to the GPS source through updateSmoothingSettings, if a source exists.
	 */
	public void setSpeedSmoothingBufferSize(int speedSmoothingBufferSize) {
		this.speedSmoothingBufferSize = speedSmoothingBufferSize;
		updateSmoothingSettings();
	}

	public void setTextLanguage(String textLanguage) {
		this.textLanguage = textLanguage;
	}

	public void setAutoConnectGPS(boolean autoConnectGPS) {
		this.autoConnectGPS = autoConnectGPS;
	}

	/**
	 * Compares case-insensitively through toLowerCase, and null gives the default. With default
	 * true, only false in any case gives false, so yes gives true. With default false, only true
	 * in any case gives true, so yes gives false.
	 */
	boolean parseBoolean(String data, boolean defaultValue) {
		if (data == null)
			return defaultValue;
		else {
			if (defaultValue)
				// any string except "false" gives true
				return !("false".equals(data.toLowerCase()));
			else
				// only string "true" gives true
				return "true".equals(data.toLowerCase());
		}
	}
	public String getVoiceLanguage() {
		return voiceLanguage;
	}

	/**
	 * Accepts any value, without the 4.0 to 50.0 range the loader enforces, and forwards it to
	 * GpsPoint.setSize.
	 */
	public void setMaxAcceptedDOP(double maxAcceptedDOP) {
		this.maxAcceptedDOP = maxAcceptedDOP;
		GpsPoint.setSize(maxAcceptedDOP);
	}

	public void setAltitudeSmoothingBufferSize(
			int altitudeSmoothingBufferSize) {
		this.altitudeSmoothingBufferSize = altitudeSmoothingBufferSize;
		updateSmoothingSettings();
	}

	public void setVoiceLanguage(String voiceLanguage) {
		this.voiceLanguage = voiceLanguage;
	}


	public void setUseSpeedValueFromGPS(boolean useSpeedValueFromGPS) {
		this.useSpeedValueFromGPS = useSpeedValueFromGPS;
		updateSmoothingSettings();
	}

	public void setAutomaticLapDetection(boolean automaticLapDetection) {
		this.automaticLapDetection = automaticLapDetection;
	}

	public boolean isAutoConnectGPS() {
		return autoConnectGPS;
	}

	/**
	 * Also forwards the new type through applyHrmType.
	 */
	public void setHrmType(String hrmType) {
		this.hrmType = hrmType;
		applyHrmType();
	}

	/**
	 * Also forwards the threshold to TrainingProfile.setMinPauseSec.
	 */
	public void setMinRelevantPauseDurationSec(int minRelevantPauseDurationSec) {
		this.minRelevantPauseDurationSec = minRelevantPauseDurationSec;
		TrainingProfile.setMinPauseSec(minRelevantPauseDurationSec);
	}


	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}


	public void setDistanceLapDetection(boolean distanceLapDetection) {
		this.distanceLapDetection = distanceLapDetection;
	}

	/**
	 * Also forwards the distance to Segment.setOffRouteLimit.
	 */
	public void setBringMeBackToRouteDistance(int bringMeBackToRouteDistance) {
		this.bringMeBackToRouteDistance = bringMeBackToRouteDistance;
		Segment.setOffRouteLimit(bringMeBackToRouteDistance);
	}
	
	public boolean isUseSpeedValueFromGPS() {
		return useSpeedValueFromGPS;
	}

	public int getSpeedSmoothingBufferSize() {
		return speedSmoothingBufferSize;
	}

	public void setSports(String sports) {
		this.sports = sports;
	}

	public void setAutoConnectHRM(boolean autoConnectHRM) {
		this.autoConnectHRM = autoConnectHRM;
	}

	public void setMaxNumberOfMapImagesShown(int maxNumberOfMapImagesShown) {
		this.maxNumberOfMapImagesShown = maxNumberOfMapImagesShown;
	}

	public int getAltitudeSmoothingBufferSize() {
		return altitudeSmoothingBufferSize;
	}

	public void setLiveTrackingURL(String liveTrackingURL) {
		this.liveTrackingURL = liveTrackingURL;
	}

	public void setInstantTrailMapping(boolean instantTrailMapping) {
		this.instantTrailMapping = instantTrailMapping;
	}

	public boolean isAutomaticLapDetection() {
		return automaticLapDetection;
	}

	public void setSelectSportOnStartup(boolean selectSportOnStartup) {
		this.selectSportOnProgramStartup = selectSportOnStartup;
	}

	public boolean isDistanceLapDetection() {
		return distanceLapDetection;
	}

	public void setKeepBacklightTurnedOn(boolean keepBacklightTurnedOn) {
		this.keepBacklightTurnedOn = keepBacklightTurnedOn;
	}

	public double getDistanceLapDetectionDistance() {
		return distanceLapDetectionDistance;
	}

	public void setIntervalTrainingEnabled(boolean intervalTrainingEnabled) {
		this.intervalTrainingEnabled = intervalTrainingEnabled;
	}

	public int getMinRelevantPauseDurationSec() {
		return minRelevantPauseDurationSec;
	}

	public void setVibrationEnabled(boolean vibrationEnabled) {
		this.vibrationEnabled = vibrationEnabled;
	}

	public double getMaxAcceptedDOP() {
		return maxAcceptedDOP;
	}

	public int getBringMeBackToRouteDistance() {
		return bringMeBackToRouteDistance;
	}

	public String getHrmType() {
		return hrmType;
	}

	public boolean isAutoConnectHRM() {
		return autoConnectHRM;
	}

	public String getDefaultStatus() {
		return defaultStatus;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getNoValue() {
		return noValue;
	}

	public boolean isInstantTrailMapping() {
		return instantTrailMapping;
	}


	public int getMaxNumberOfMapImagesShown() {
		return maxNumberOfMapImagesShown;
	}

	public String getSports() {
		return sports;
	}

	public boolean isSelectSportOnStartup() {
		return selectSportOnProgramStartup;
	}

	public boolean isKeepBacklightTurnedOn() {
		return keepBacklightTurnedOn;
	}

	/** Get the URL for live tracking.
	 */
	public String getLiveTrackingURL() {
		return liveTrackingURL;
	}

	public boolean isIntervalTrainingEnabled() {
		return intervalTrainingEnabled;
	}

	public boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/**
	 * Does nothing while AppContext has no GPS source, so values set before then reach the source
	 * only when this runs again.
	 */
	public void updateSmoothingSettings() {
		TrackingSource gpsSource = AppContext.getInstance().getGpsSource(); 
		if (gpsSource != null)
			gpsSource.setSize(speedSmoothingBufferSize, altitudeSmoothingBufferSize, useSpeedValueFromGPS);
	}
	
	boolean instantTrailMapping = true;
	
	// activate map images automatically?
	boolean autoActivateMapImage = true;
	
	// max number of map images shown
	int maxNumberOfMapImagesShown = 3;
	
	/** maximum accepted dilution of precision
	 */
	double maxAcceptedDOP = GpsPoint.size;
	
	// serial port name to connect to HRM
	String hrmPortName = "COM7";
	
	// baud rate for HRM communication parameters
	int hrmBaudRate = 19200;
	
	/**
	 * Reaches Segment only when the file holds a positive value or the setter is called; this
	 * initial 70 on its own is not forwarded.
	 */
	int bringMeBackToRouteDistance = 70;
	/**
	 * This initial type likewise reaches the heart rate object only through applyHrmType.
	 */
	String hrmType = "Zephyr HxM/HRM";
	boolean autoConnectHRM = false;
	
	/**
	 * defaultStatus, extraInfo and noValue have getters but are neither loaded nor saved.
	 */
	String defaultStatus = "unknown";
	String extraInfo = "";
	int noValue = -9999;

	/**
	 * A semicolon-separated list that is kept and persisted as one string; the file's sports value
	 * replaces it whole.
	 */
	String sports = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stretching;swimming;walking;weightlifting;windsurfing";

	boolean selectSportOnProgramStartup = false;

	boolean keepBacklightTurnedOn = false;

	// the URL for live tracking
	String liveTrackingURL = "http://live.tracking-service.example/services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent&calories=::calories";
	
	// enable interval training
	boolean intervalTrainingEnabled = false;
	
	// enable vibration
	boolean vibrationEnabled = true;
}
