/*
 * Records one training session in memory and on disk, and rebuilds it later from those files. Live
 * input arrives through onGpsFix, addNoPositionPoint and addEvent, and each of them ends in
 * addTrackPoint. That method updates the stopwatch, distance, speed, pause, lap and sensor
 * statistics and the projected map path, then appends stored points to the list and to the binary
 * protocol data.gpb through writePoint. loadData reads data.gpb back and passes every point
 * through the same addTrackPoint with replay set, so the statistics are rebuilt without writing
 * anything again, and then reads training.xml. saveTrainingXml writes the XML summary and then the
 * short binary summary training.quk, which loadBinary reads for list views. While the protocol is
 * open, a lock file in the data directory holds the training directory path.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Two monitors are used. Export, save, reload and stop hold this object. The methods that append
 * to the point list or touch the protocol stream hold the points vector.
 */
public class TrainingProfile {
    // points with a time outside this range are treated as garbage when loading
    public static long maxValidTime = new GregorianCalendar(2030, 1, 1).getTime().getTime();
    public static long minValidTime = new GregorianCalendar(2007, 7, 1).getTime().getTime();
    /**
     * Its running and paused state decides whether addTrackPoint treats a point as active.
     * getTotalSplit gives the elapsed value used for averages and point ids, and getMovingTime
     * gives the duration saved to files.
     */
    DualStopwatch timer = new DualStopwatch();
    public String sport = "";
    String name;
    public String description = "";
    /**
     * Zero means no training has started. openTrainingFile, saveTrainingFile and saveTrainingXml
     * then return at once, and getTrainingDir returns null unless a directory was set. It is set
     * by the first TrainingStart in addTrackPoint, or from the summary files.
     */
    public long startTime = 0;
    public double weight;
    /**
     * The calories value from the last save or load. saveTrainingXml adds only the difference from
     * it to the profile total, so saving repeatedly does not count the same calories twice.
     */
    public double calories = 0;
    CalorieCalculator calorieCalculator = new CalorieCalculator();
    /**
     * The distance recorded at the last save or load. saveTrainingXml adds only trackDistance
     * minus this value to the sport odometer. For example, with 5000 saved and 8000 now, the
     * odometer grows by 3 km.
     */
    public double distance;
    /**
     * Holds the same unit as timer.getMovingTime(), which the code divides by 1000 to get seconds.
     * loadBinary fills it as seconds × 1000, and getSummary adds manualDurationSec × 1000 to it.
     */
    public long durationSec;
    /**
     * The point count read from a qi-1.1 summary. isWorthSaving accepts a training above 30 even
     * when the points themselves were never loaded.
     */
    public int storedPoints;
    public String deviceType;
    /**
     * Manual entries are added to the recorded distance and duration in averages, calories, the
     * summary and training.quk. isManual is true when only the manual duration is set.
     */
    public double manualDistance = 0;
    public int manualDurationSec = 0;
    /**
     * Grows only by positive increments: from point.power differences between consecutive stored
     * positions, or from sensor counter differences. A drop in either value adds nothing.
     */
    public double trackDistance = 0;
    public double maxSpeed = 0;
    public double avgSpeedActive = 0;
    public double avgSpeedTotal = 0;
    /**
     * Summed time between consecutive moving points whose earlier point had a speed above 2. It is
     * the divisor of avgSpeedActive.
     */
    public long activeTimeMs = 0;
    /**
     * The infinite starting values let the first valid sample set both extremes. Until a sample
     * arrives, saveTrainingXml writes them as they are.
     */
    public double maxAltitude = Double.NEGATIVE_INFINITY;
    public double minAltitude = Double.POSITIVE_INFINITY;
    /**
     * Covers the whole session. climbStats holds the same samples per lap and is reset by
     * startLap.
     */
    ElevationTracker elevationTracker = new ElevationTracker();
    /**
     * Ranges of point gradient (X) and slope (Y). They start at 0, so each range always includes
     * 0.
     */
    public double minX = 0;
    public double maxX = 0;
    public double minY = 0;
    public double maxY = 0;
    /**
     * Copied from point.pace whenever an Info or Position point has a speed above 2.
     */
    public double heartRate = 0;
    AppContext app = AppContext.getInstance();
    /**
     * An Undefined point that gives addEvent and projectLastPoint a base before any real point has
     * arrived.
     */
    TrackPoint lastPoint = new TrackPoint(RecordType.Undefined);
    /**
     * The first position accepted while running with signalStrength at most GpsPoint.size × 10.
     * While it is null, matching Info points are promoted to Position. It also gates hasGoodFix,
     * publishLive and the start coordinates in the XML.
     */
    TrackPoint firstPoint = null;
    /**
     * Set by addTrackPoint for points stored while running. stopTraining saves the profile only
     * when it is set, and loadData clears it after replay.
     */
    boolean dirty = false;
    public boolean notUploaded = true;
    public boolean notUploadedGpsies = true;
    public boolean notUploadedOsm = true;
    /**
     * Recorded points in arrival order. Its monitor also guards the protocol stream fields, so
     * file writes and list appends do not interleave.
     */
    Vector points = new Vector();
    Vector laps = new Vector();
    /**
     * Holds only closed pauses longer than minPauseMs. Shorter ones are dropped when they end.
     */
    Vector pauseList = new Vector();
    TrackPoint lastMovingPoint = null;
    /**
     * A pause is open while its endTime is 0. Each branch that closes it checks this first, so a
     * pause is closed and listed only once.
     */
    TimedRange currentPause;
    /**
     * Shared by all profiles. The default is 5000 ms.
     */
    static long minPauseMs = 5 * 1000;
    /**
     * Null until set by setTrainingDir or loadBinary, or until getTrainingDir creates one from
     * startTime.
     */
    String directory;
    
    /**
     * Returns the first line of the lock file, which is the training directory path stored by
     * writeLock. It returns null when there is no lock file or reading fails. It is static, so it
     * can be checked before any profile exists.
     */
    public static String readLock(){
        String lockPath = AppContext.getInstance().getDataDir() 
        + File.separatorChar + "lock";
        String ret = null;
        if(new File(lockPath).exists()){
            try {
                FileReader fr = new FileReader(lockPath);
                BufferedReader reader = new BufferedReader(fr);
                ret = reader.readLine();
                reader.close();
                fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    public static void setMinPauseSec(int sec) {
        // The multiplication by 1000L happens in long, so large second counts cannot overflow int.
        // For example, 30 becomes 30000.
        minPauseMs = sec * 1000L;
    }
    
    /**
     * Both stream fields are null while the protocol is closed. writePoint reopens it on demand,
     * in append mode.
     */
    FileOutputStream trainingStream;
    DataOutputStream trainingOutput;
    /**
     * Opens data.gpb for appending. A new file first gets the header that loadData skips: a length
     * byte, VERSION_STR in ISO-8859-1, fileVersion and eight zero ints.
     */
    void openTrainingFile() {
        // Without a start time and without a set directory, getTrainingDir cannot name a folder,
        // so nothing is opened.
        if(startTime == 0){
            return;
        }
        
        synchronized (points) {
            String trainingFile = getTrainingDir() 
            + File.separatorChar + "data.gpb";
            try {
                // Existence is tested before the stream is opened, because opening creates the
                // file. After that the test could no longer tell whether a header is needed.
                boolean addHeader = ! new File(trainingFile).exists();
                trainingStream = new FileOutputStream(trainingFile, true);
                trainingOutput = new DataOutputStream(trainingStream);
                if(addHeader){
                    trainingOutput.writeByte((byte) VERSION_STR.length());
                    trainingOutput.write(VERSION_STR.getBytes("iso-8859-1"));
                    trainingOutput.writeInt(fileVersion);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                    trainingOutput.writeInt(0);
                }
            } catch (Exception e) {
                ScreenRenderer.getInstance().showMessage("Exception", "Error writing '" + trainingFile + "', message: " + e.getMessage());
            }
            // The lock is written even when opening threw, so readLock can still find the
            // directory.
            writeLock();
        }
    }
    
    /**
     * Closes the protocol under the points monitor and removes the lock file.
     */
    void closeTrainingFile() {
        
        synchronized (points) {
            
            try {
                if (trainingOutput != null) {
                    trainingOutput.close();
                }
                if (trainingStream != null) {
                    trainingOutput.close();
                }
            } catch (IOException e) {
                ScreenRenderer.getInstance().showMessage("Exception", "Error closing training protocol, message: " + e.getMessage());
            }
            deleteLock();
            // The fields are cleared even when close failed, so the next writePoint opens a fresh
            // appending stream instead of using the old one.
            trainingOutput = null;
            trainingStream = null;
        }
        
    }
    
    /**
     * Overwrites the lock file with the training directory path. getTrainingDir may create that
     * directory as a side effect. Write failures are ignored.
     */
    void writeLock(){
        String lockPath = AppContext.getInstance().getDataDir() 
        + File.separatorChar + "lock";
        try {
            FileOutputStream lstream = new FileOutputStream(lockPath, false);
            PrintWriter writer = new PrintWriter(lstream);
            writer.print(getTrainingDir());
            writer.close();
            lstream.close();
        }catch (IOException e) {
        }
    }
    
    /**
     * Removes the lock file if present, and ignores any failure.
     */
    void deleteLock(){
        String lockPath = AppContext.getInstance().getDataDir() 
        + File.separatorChar + "lock";
        try{
            if(new File(lockPath).exists()){
                new File(lockPath).delete();
            }
        }catch (Exception e) {
        }
    }
    
    /**
     * A null file name makes exportCsv build the path from the training name in the exports
     * directory.
     */
    public String exportCsvDefault(){
        return exportCsv(null);
    }
    
    
    /**
     * Writes the recorded positions as KML into the exports directory and returns the path. When
     * no points are in memory, for example after releasePoints or loadBinary, they are first
     * reloaded from disk. Any failure returns "<ERROR>" followed by the message instead of a path.
     */
    public String exportKml(){
        synchronized(this){
            String path;
            try {
                if(points.size() == 0){
                    loadData();
                }

                Vector track = new Vector();
                for (Iterator iterator = getPoints().iterator(); iterator.hasNext();) {
                    TrackPoint point = (TrackPoint) iterator.next();
                    // Only Position points have a place on the track. Events, Info and NoPosition
                    // records are left out.
                    if(point.type == RecordType.Position){
                        track.add(point.position);
                    }
                }
                KmlBuilder builder = new KmlBuilder();
                String name2 = getName2();
                if(name2 == null || name2.length() == 0){
                    name2 = Translations.getString(219);
                }
                builder.setName(name2);
                builder.setTrack(track);
                XmlElement root = builder.build();
                path = AppContext.getInstance().getExportsDir() 
                + File.separatorChar + UnitFormat.sanitizeFileName(name2) + ".kml";
                XmlUtil.saveXml(root, path);
            } catch (Exception e) {
                path = "<ERROR>" + e.getMessage();
            }
            return path;
        }
    }
    
    /**
     * The fallback name is used as is; only a user-given name goes through sanitizeFileName.
     */
    public String exportGpxDefault(){
        return exportGpx(AppContext.getInstance().getExportsDir() 
                + File.separatorChar + (name == null || name.length() == 0 ? Translations.getString(219) : UnitFormat.sanitizeFileName(name)) + ".gpx");
    }
    /**
     * Returns the raw name, which may be empty. The exporters substitute translation 219 in that
     * case.
     */
    public String getName2(){
        return name;
    }
    GeoPoint lastViewport = new GeoPoint();
    Offset lastPixel = null;
    /**
     * Caches the pixel offset of lastPoint from the viewport centre. It recomputes only when the
     * latitude or longitude differs exactly from lastViewport. addTrackPoint and setViewport
     * update the same two fields, which keeps the cache in step.
     */
    public Offset projectLastPoint(GeoPoint gps){
        if(gps.latitude != lastViewport.latitude || gps.longitude != lastViewport.longitude){
            lastPixel = lastPoint.vectorTo(gps);
            lastViewport = gps;
        }
        return lastPixel;
    }
    
    /**
     * Passes the value to the calculator as fixed calories. loadTrainingXml uses this for
     * manual-only entries.
     */
    public void addCalorieSample(double calories){
        this.calorieCalculator.setFixedCalories(calories);
    }
    
    /**
     * Both averages are metres per millisecond × 3600, which gives km/h. For example, 5000 m over
     * 1,800,000 ms of active time gives 5000 / 1,800,000 × 3600 = 10.
     */
    public void updateAverageSpeeds(long systemTime){
        // The guard avoids dividing by zero before any active time exists.
        if(activeTimeMs > 0){
            avgSpeedActive = trackDistance / activeTimeMs * (3600.0);
        } else {
            avgSpeedActive = 0.0;
        }
        if(timer.getTotalSplit(systemTime) > 0 || manualDurationSec > 0){
            // manualDurationSec is handled as seconds (× 1000 to ms), matching how loadTrainingXml
            // fills it. For example, 4000 + 1000 m over 1,200,000 + 600 × 1000 ms gives 10.
            avgSpeedTotal = (trackDistance + manualDistance) / (timer.getTotalSplit(systemTime) + manualDurationSec * 1000L) * (3600.0);
        } else {
            avgSpeedTotal = 0.0;
        }
    }
    
    /**
     * Appends a LapStats built from the current state, and only then resets the per-lap fields.
     * Top speed, moving time, altitude extremes, climb stats, cadence and temperature start over.
     * Heart rate, power and slope aggregates keep accumulating, and the timer resumes at
     * systemTime.
     */
    void startLap(long systemTime, GeoPoint gps){
        synchronized(points){
            laps.add(new LapStats(this, systemTime, gps));
            topSpeed = 0;
            movingMs = 0;
            sessionMaxAlt = Double.NEGATIVE_INFINITY;
            sessionMinAlt = Double.POSITIVE_INFINITY;
            climbStats.reset();
            timer.resumeAt(systemTime);
            avgCadence = 0;
            cadenceSamples = 0;
            maxCadence = Integer.MIN_VALUE;
            minCadence = Integer.MAX_VALUE;
            avgTemp = 0;
            tempSamples = 0;
            maxTemp = Integer.MIN_VALUE;
            minTemp = Integer.MAX_VALUE;
        }
    }
    
    /**
     * An index outside the list returns a new lap from createLap, at the current time and place.
     * That lap is not added to the list.
     */
    public LapStats getLap(int index){
        synchronized (laps) {
            if(index < 0 || index >= laps.size()){
                return createLap();
            }
            return (LapStats) laps.elementAt(index);
        }
    }
    
    /**
     * Appends one point to the protocol, opening it first if needed. Only every flushInterval-th
     * write flushes. With 128, writes 1 to 127 stay buffered and the 128th flushes and resets the
     * counter. flushProtocol forces an earlier flush. A write error is shown to the user, and the
     * point stays in memory.
     */
    void writePoint(TrackPoint recorPoint){
        synchronized (points) {
            if(trainingOutput == null){
                openTrainingFile();
            }
            if(trainingOutput != null){
                try {
                    synchronized(trainingOutput){
                        recorPoint.write(trainingOutput, fileVersion);
                        unflushedCount++;
                        if(unflushedCount >= flushInterval){
                            trainingOutput.flush();
                            unflushedCount = 0;
                        }
                    }
                }catch(Exception e){
                    ScreenRenderer.getInstance().showMessage("Exception", "Error writing to training protocol, message: " + e.getMessage());
                }
            }
        }
        
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * A null user name makes the XML take userName from the settings.
     */
    public void saveProfile(){
        saveTrainingXml(null);
    }
    
    /**
     * The header tag written at the start of each data.gpb file.
     */
    private static final String VERSION_STR = "rungps_uv";
    public final int defaultVersion = 230;
    /**
     * loadData replaces this with the version read from the file header. Points replayed or
     * rewritten later then use the same format.
     */
    int fileVersion = defaultVersion;
    /**
     * Number of protocol writes between flushes, counted in unflushedCount.
     */
    final int flushInterval = 128;
    int unflushedCount = 0;
    /**
     * Records an event point derived from the last stored point, or from lastPoint when none are
     * stored. With alreadySaved, the event takes that point's own time; otherwise it takes the
     * current time. replay is always false here, so a stored event also reaches the protocol file.
     */
    public void addEvent(RecordType type, boolean alreadySaved) {
        synchronized (points) {
            if(points.size() > 0){
                TrackPoint last = (TrackPoint) points.elementAt(points.size() - 1);
                if(alreadySaved){
                    addTrackPoint(new TrackPoint(last, type, false), last.time, false);
                }else{
                    addTrackPoint(new TrackPoint(last, type, true), TimeUtil.now(), false);
                }
            }else{
                addTrackPoint(new TrackPoint(lastPoint, type, true), TimeUtil.now(), false);
            }
        }
    }
    
    public void setDirty(boolean dirty){
        this.dirty = dirty;
    }
    
    /**
     * Takes the sport from the "lastSport" setting, falling back to the first plan-store entry,
     * and the weight from the settings. The saveProfile call writes nothing yet, because startTime
     * is still 0.
     */
    public TrainingProfile() {
        super();
        UserProfile settings = AppContext.getInstance().getSettings();
        this.sport = settings.getParameter("lastSport", (String) AppContext.getInstance().getPlanStore().elementAt(0));
        name = "";
        weight = settings.weight;
        saveProfile();
    }
    
    final double speedThreshold = 50.0;
    /**
     * Minimum gap between two distance-triggered laps.
     */
    final long timeoutMs = 10000;
    /**
     * State for the automatic lap check: the last differing value, its last change, and whether a
     * lap has already fired since the value was last above 50.
     */
    double prevAltitude = 0;
    double altitudeDelta = 0;
    boolean wasLow = true;
    /**
     * Reports whether a lap should start now. It only checks while the timer runs unpaused. Either
     * detector can set the result.
     */
    boolean checkClimbEvent(TrackPoint point, long now){
        boolean ret = false;
        if(timer.isRunning() && !timer.isPaused()){
            if(app.getRecorder().isAutomaticLapDetection()){
                // a lap is counted once when the value drops to 50 or below while decreasing
                double alt = app.getReportStore().getTotalDistance();
                // A positive delta means the value fell. Trace for values 60, 45, 48: at 60 wasLow
                // becomes false; at 45 delta 15 is stored; at 48 delta is -3 after a stored
                // positive change and the value is at most 50, so a lap fires and wasLow becomes
                // true. No further lap fires until the value rises above 50 again.
                double delta = prevAltitude - alt;
                boolean climbing = altitudeDelta > 0.0 && delta < 0.0;
                boolean low = alt <= 50.0;
                if(!wasLow && low && climbing){
                    wasLow = true;
                    ret = true;
                }
                if(!low){
                    wasLow = false;
                }
                // Equal readings leave the stored state untouched, so a repeated value cannot hide
                // the last direction of change.
                if(delta != 0.0){
                    prevAltitude = alt;
                    altitudeDelta = delta;
                }
            }
            
            if(app.getRecorder().isDistanceLapDetection()){
                // check distance
                if(trackDistance > lastClimbDistance + app.getRecorder().getDistanceLapDetectionDistance()){
                    if(now - lastClimbTime > timeoutMs){
                        lastClimbTime = now;
                        lastClimbDistance = trackDistance;
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Incremented by onGpsFix each time checkClimbEvent reports a lap.
     */
    public int lapCount = 0;
    double lastClimbDistance = 0;
    long lastClimbTime = 0;
    /**
     * The per-lap counterparts of maxSpeed, activeTimeMs, the altitude extremes and
     * elevationTracker. startLap resets all of them.
     */
    public double topSpeed = 0;
    public long movingMs = 0;
    public double sessionMaxAlt = Double.NEGATIVE_INFINITY;
    public double sessionMinAlt = Double.POSITIVE_INFINITY;
    ElevationTracker climbStats = new ElevationTracker();
    /**
     * Running averages with sample counts. The extremes start at the opposite integer limits, so
     * the first sample sets both.
     */
    public double avgHeartRate = 0;
    int heartSamples;
    public int maxHeartRate = Integer.MIN_VALUE;
    public int minHeartRate = Integer.MAX_VALUE;
    public double avgCadence = 0;
    int cadenceSamples;
    public int maxCadence = Integer.MIN_VALUE;
    public int minCadence = Integer.MAX_VALUE;
    /**
     * Step timing state for recordStep. prevInterval 0 means no interval has been accepted yet.
     */
    long lastStepTime = 0;
    public Vector stepTimes = new Vector();
    int intervalCount = 0;
    double intervalSum = 0;
    public double avgInterval = 0;
    double deviationSum = 0;
    public double avgDeviation = 0;
    int prevInterval = 0;
    double intervalSquareSum = 0;
    public double intervalStdDev = 0;
    double jitterCount50 = 0;
    public double jitterRatio50 = 0;
    double jitterCount100 = 0;
    public double jitterRatio100 = 0;
    public double avgPower = 0;
    int powerSamples;
    public int maxPower = Integer.MIN_VALUE;
    public int minPower = Integer.MAX_VALUE;
    public double avgTemp = 0;
    int tempSamples;
    public int maxTemp = Integer.MIN_VALUE;
    public int minTemp = Integer.MAX_VALUE;
    public double avgSlope = 0;
    int slopeSamples;
    public double maxSlope = Integer.MIN_VALUE;
    /**
     * The slope extremes are doubles, but they start from the integer limits.
     */
    public double minSlope = Integer.MAX_VALUE;
    
    /**
     * The single path through which every point changes the session: timer transitions, pauses,
     * laps, statistics, the map path, distance and storage. With replay true, as in loadData,
     * stored points are not written to the protocol again. It returns true on every path.
     */
    boolean addTrackPoint(TrackPoint newPoint, long systemTime, boolean replay) {
        boolean isRunning = timer.isRunning() && !timer.isPaused();
        
        // Before the first fix is accepted, an Info point with a small enough signalStrength is
        // promoted to Position, so it can become firstPoint.
        if(firstPoint == null && newPoint.signalStrength <= GpsPoint.size * 10.0 && newPoint.type == RecordType.Info){
            newPoint.type = RecordType.Position;
        }
        // A NoPosition point while stopped only clears the sensor baseline. The next sensor
        // reading then starts a new baseline instead of adding the distance covered across the
        // stop.
        if(newPoint.type == RecordType.NoPosition && !isRunning){
            lastSensorValue = 0;
        }else{
            // A stop pauses the timer and marks a gap in the path. It also closes an open pause,
            // keeping it only if it lasted longer than minPauseMs. isRunning becomes false, so the
            // rest of this call treats the stop as inactive.
            if(newPoint.type == RecordType.TrainingStop){
                timer.pauseAt(systemTime);
                isRunning = false;
                lastMovingPoint = null;
                synchronized(pixelPath){
                    // marks a gap in the drawn path
                    pixelPath.add(new Offset(Double.MAX_VALUE, Double.MAX_VALUE));
                    synchronized (pointPath) {
                        // pointPath gets an entry for the gap as well. This keeps it the same
                        // length as pixelPath, which setViewport pairs by index.
                        pointPath.add(lastPoint);
                    }
                }
                // Clearing the last position keeps distance from being counted across the stop.
                lastPositionPoint = null;
                if(currentPause != null && currentPause.endTime == 0){
                    currentPause.endTime = systemTime;
                    if(currentPause.getDuration() > minPauseMs){
                        synchronized(pauseList){
                            pauseList.add(currentPause);
                        }
                    }
                }
            }
            if(newPoint.type == RecordType.TrainingStart){
                timer.startAt(systemTime);
                isRunning = true;
                // Only the first start sets startTime. Later starts after a stop keep it.
                if(startTime == 0){
                    startTime = systemTime;
                }
            }
            GeoPoint gps = LocationProvider2.getLocation(true);
            // A lap is started only when the timer has already run.
            if(newPoint.type == RecordType.Lap && timer.getTotalTime() != 0){
                startLap(systemTime, gps);
            }
            
            lastPoint = newPoint;
            // The point id is the elapsed split at the time the point is added.
            lastPoint.id = timer.getTotalSplit(systemTime);
            
            if(newPoint.gradient < minX){
                minX = newPoint.gradient;
            }
            if(newPoint.gradient > maxX){
                maxX = newPoint.gradient;
            }
            if(newPoint.slope < minY){
                minY = newPoint.slope;
            }
            if(newPoint.slope > maxY){
                maxY = newPoint.slope;
            }
            
            // For active Position or NoPosition points, satelliteQuality feeds both the heart rate
            // and the cadence statistics. The running mean is (old × n + value) / (n + 1). For
            // example, an average of 100 over 3 samples plus 120 gives (300 + 120) / 4 = 105.
            if(lastPoint.type == RecordType.NoPosition || lastPoint.type == RecordType.Position){
                if(isRunning){
                    if(lastPoint.satelliteQuality > 0){
                        int val = lastPoint.satelliteQuality;
                        avgHeartRate = (avgHeartRate * heartSamples + val) / (heartSamples + 1);
                        heartSamples++;
                        if (val > maxHeartRate) {
                            maxHeartRate = val;
                        }
                        if (val < minHeartRate) {
                            minHeartRate = val;
                        }
                        avgCadence = (avgCadence * cadenceSamples + val) / (cadenceSamples + 1);
                        cadenceSamples++;
                        if (val > maxCadence) {
                            maxCadence = val;
                        }
                        if (val < minCadence) {
                            minCadence = val;
                        }
                    }
                    // Stored in tenths, so 2505 becomes 250.5. Only positive values enter the
                    // average, maximum and minimum.
                    double val = lastPoint.hrmBattery / 10.0;
                    if (val > 0) {
                        avgPower = (avgPower * powerSamples + val) / (powerSamples + 1);
                        powerSamples++;
                        if (val > maxPower) {
                            maxPower = (int) val;
                        }
                        if (val < minPower) {
                            minPower = (int) val;
                        }
                        avgTemp = (avgTemp * tempSamples + val) / (tempSamples + 1);
                        tempSamples++;
                        if (val > maxTemp) {
                            maxTemp = (int) val;
                        }
                        if (val < minTemp) {
                            minTemp = (int) val;
                        }
                    }
                    // Zero is skipped, but negative values count. For example, -35 becomes -3.5.
                    if (lastPoint.batteryLife != 0) {
                        double sval = lastPoint.batteryLife / 10.0;
                        avgSlope = (avgSlope * slopeSamples + sval) / (slopeSamples + 1);
                        slopeSamples++;
                        if (sval > maxSlope) {
                            maxSlope = sval;
                        }
                        if (sval < minSlope) {
                            minSlope = sval;
                        }
                    }
                }
                
            }
            
            // Info and Position points move the projected last pixel and update the report
            // segment, whether or not the timer runs.
            if(lastPoint.type == RecordType.Info || lastPoint.type == RecordType.Position){
                lastPixel = lastPoint.vectorTo(gps);
                lastViewport = gps;
                app.getReportStore().updateSegment(lastPoint.position, gps);
                // Only active positions within the signal limit feed the map path, moving time,
                // pauses, altitude and speed extremes.
                if(lastPoint.type == RecordType.Position && isRunning && newPoint.signalStrength <= GpsPoint.size * 10.0){
                    if(firstPoint == null){
                        firstPoint = lastPoint;
                        gps = LocationProvider2.getLocation(true);
                        lastPixel = lastPoint.vectorTo(gps);
                        lastViewport = gps;
                    }
                    
                    Offset previousPixel = null;
                    // Thins the map path: a point is added only if it moved at least 10 px in x or
                    // y from the previous path entry. From (100,100), a point at (105,108) is
                    // skipped and one at (112,100) is added. After a gap marker the difference is
                    // huge, so the next point is always added. An empty path resets the bounds
                    // first.
                    synchronized (pixelPath) {
                        if(pixelPath.size() > 0){
                            previousPixel = (Offset) pixelPath.elementAt(pixelPath.size() - 1);
                        }else{
                            minPixelX = Double.MAX_VALUE;
                            maxPixelX = -Double.MAX_VALUE;
                            minPixelY = Double.MAX_VALUE;
                            maxPixelY = -Double.MAX_VALUE;
                        }

                        if (previousPixel == null || (Math.abs(previousPixel.x - lastPixel.x) >= 10 || Math.abs(previousPixel.y - lastPixel.y) >= 10)) {
                            pixelPath.add(lastPixel);
                            synchronized (pointPath) {
                                pointPath.add(lastPoint);
                            }
                            if(lastPixel.x < minPixelX){
                                minPixelX = lastPixel.x;
                            }
                            if(lastPixel.y < minPixelY){
                                minPixelY = lastPixel.y;
                            }
                            if(lastPixel.x > maxPixelX){
                                maxPixelX = lastPixel.x;
                            }
                            if(lastPixel.y > maxPixelY){
                                maxPixelY = lastPixel.y;
                            }
                        }
                    }
                    
                    // If the previous moving point was faster than 2, the time since it counts as
                    // active and moving, and any open pause ends here. Otherwise, once more than
                    // 20 s have elapsed and no pause is open, a pause opens at this point, with
                    // the current trackDistance in its scale.
                    if(lastMovingPoint != null && lastMovingPoint.speed > 2.0){
                        long timeDistance = lastMovingPoint.timeDifference(lastPoint);
                        this.activeTimeMs += timeDistance;
                        this.movingMs += timeDistance;
                        if(currentPause != null && currentPause.endTime == 0){
                            currentPause.endTime = systemTime;
                            if(currentPause.getDuration() > minPauseMs){
                                synchronized(pauseList){
                                    pauseList.add(currentPause);
                                }
                            }
                        }
                    } else if(lastPixel != null && timer.getTotalSplit(systemTime) > 20000 && (currentPause == null || currentPause.endTime > 0)){
                        currentPause = new TimedRange();
                        currentPause.startTime = systemTime;
                        currentPause.scale = trackDistance;
                        currentPause.restore(newPoint.position, lastPixel, gps);
                    }
                    
                    // position.distance is the value used for the altitude extremes. NaN is
                    // skipped for the extremes but still goes to both elevation trackers.
                    double distNow = lastPoint.position.distance;
                    if (!Double.isNaN(distNow)) {
                        if (distNow > this.maxAltitude) {
                            this.maxAltitude = distNow;
                        }
                        if (distNow < this.minAltitude) {
                            this.minAltitude = distNow;
                        }
                        if (distNow > sessionMaxAlt) {
                            sessionMaxAlt = distNow;
                        }
                        if (distNow < sessionMinAlt) {
                            sessionMinAlt = distNow;
                        }
                    }
                    elevationTracker.addSample(trackDistance, distNow);
                    climbStats.addSample(trackDistance, distNow);
                    if(lastPoint.speed > maxSpeed){
                        maxSpeed = lastPoint.speed;
                    }
                    if(lastPoint.speed > topSpeed){
                        topSpeed = lastPoint.speed;
                    }
                    // Set on every accepted position, so the next one measures moving time from
                    // here.
                    lastMovingPoint = lastPoint;
                }
                if (lastPoint.speed > 2) {
                    this.heartRate = lastPoint.pace;
                }
            }

            // Info and Undefined points are never stored. Positions are stored only while running.
            // Every other type is stored whether or not the timer runs, and each stored point is
            // stamped with the distance so far.
            if(lastPoint.type != RecordType.Info && lastPoint.type != RecordType.Undefined){
                if(lastPoint.type == RecordType.Position){
                    if(isRunning){
                        synchronized (points) {
                            if(lastPositionPoint != null){
                                // Distance is the growth of point.power since the previous stored
                                // position. For example, 1200 then 1350 adds 150; a drop adds
                                // nothing.
                                double dist = lastPoint.power - lastPositionPoint.power;
                                if(dist > 0){
                                    trackDistance += dist;
                                }
                            }
                            lastPoint.distance = trackDistance;
                            points.add(lastPoint);
                            if (!replay) {
                                writePoint(lastPoint);
                            }
                        }
                        lastPositionPoint = lastPoint;
                        updateAverageSpeeds(systemTime);
                    }
                }else{
                    lastPoint.distance = trackDistance;
                    synchronized (points) {
                        points.add(lastPoint);
                        if (!replay) {
                            writePoint(lastPoint);
                        }
                    }
                }
                // Stop events and anything recorded while stopped do not mark the profile as
                // changed.
                if(isRunning && lastPoint.type != RecordType.Stop){
                    dirty = true;
                }
            }
            if(isRunning) {
                // Step intervals collected by the sensor are drained and fed into the step
                // statistics only while the session runs.
                Vector stepsInfo = sensor.drainPendingIntervals();
                for(Object step: stepsInfo){
                    Long longVal = (Long) step;
                    recordStep(longVal.longValue());
                }
            }
            // For non-position points, the connected sensor's speed value is treated as a counter.
            // While running, if the previous reading was within 5 s, its positive growth adds to
            // trackDistance. For example, 820 then 835 three seconds later adds 15, while a 6 s
            // gap adds nothing. Readings faster than 2 also count as active time and end an open
            // pause.
            if(lastPoint.type != RecordType.Position && sensor.isConnected()){
                double gpsDouble = sensor.getSpeedValue();
                if(gpsDouble > 0 && newPoint.signalStrength >= GpsPoint.size * 10.0){
                    lastPoint.speed = sensor.getCadenceValue();
                    long timePassed = systemTime - lastSensorTime;
                    if(isRunning && lastSensorValue > 0 && timePassed < 5000){
                        double dist = gpsDouble - lastSensorValue;
                        if(dist > 0){
                            trackDistance += dist;
                        }
                    
                        sensorUsed = true;
                        if(lastPoint.speed > 2){
                            activeTimeMs += timePassed;
                            this.movingMs += timePassed;
                            if(currentPause != null && currentPause.endTime == 0){
                                currentPause.endTime = systemTime;
                                if(currentPause.getDuration() > minPauseMs){
                                    synchronized(pauseList){
                                        pauseList.add(currentPause);
                                    }
                                }
                            }
                        }
                    }
                }
                // The baseline is updated even when nothing was added, so the next difference
                // starts from this reading.
                lastSensorValue = gpsDouble;
                lastSensorTime = systemTime;
            }
            if(isRunning){
                updateAverageSpeeds(systemTime);
            }
        }
        return true;
    }
    /**
     * Source of the step intervals and of the sensor counter and speed values used in
     * addTrackPoint.
     */
    HeartRateProvider sensor = AppContext.getInstance().getUnitFormat();
    boolean sensorUsed = false;
    /**
     * Zero means no baseline, so the first reading after a reset never adds distance.
     */
    double lastSensorValue = 0;
    long lastSensorTime;
    
    /**
     * Ignored while AppState.stopped is set. After the fix is added, a detected lap is recorded as
     * a Lap event timed at the last stored point, and lapCount is incremented.
     */
    public boolean onGpsFix(GpsPoint fix){
        if(AppState.stopped){
            return false;
        }
        TrackPoint currentPoint = new TrackPoint(fix);
        long systemTime = TimeUtil.now();
        boolean ret = addTrackPoint(currentPoint, systemTime, false);
        if(checkClimbEvent(currentPoint, systemTime)){
            lapCount++;
            addEvent(RecordType.Lap, true);
        }
        return ret;
    }
    
    public DualStopwatch getTimer() {
        return timer;
    }
    
    /**
     * Points the profile at an existing training folder and replays its data into this profile at
     * once.
     */
    public void setTrainingDir(String directory) {
        this.directory = directory;
        loadData();
    }
    
    /**
     * Reprojects the whole path around a new centre. Each point in pointPath gets a fresh pixel.
     * Entries whose old pixel was the MAX_VALUE gap marker keep the marker, matched by index. The
     * bounds are rebuilt and lastPixel becomes the last projected offset, or an empty Offset when
     * the path is empty.
     */
    public void setViewport(GeoPoint gps) {
        if(gps.latitude != lastViewport.latitude || gps.longitude != lastViewport.longitude){
            synchronized (pointPath) {
                synchronized(pixelPath){
                    minPixelX = Double.MAX_VALUE;
                    maxPixelX = -Double.MAX_VALUE;
                    minPixelY = Double.MAX_VALUE;
                    maxPixelY = -Double.MAX_VALUE;
                    Vector oldPixels = new Vector(pixelPath);
                    pixelPath.clear();
                    Offset vector = new Offset();
                    int index = 0;
                    for (Iterator iterator = pointPath.iterator(); iterator.hasNext();) {
                        TrackPoint point = (TrackPoint) iterator.next();
                        Offset old = index < oldPixels.size() ? (Offset) oldPixels.elementAt(index) : null;
                        index++;
                        if(old != null && old.x == Double.MAX_VALUE && old.y == Double.MAX_VALUE){
                            pixelPath.add(old);
                            continue;
                        }
                        vector = point.vectorTo(gps);
                        pixelPath.add(vector);
                        if(vector.x < minPixelX){
                            minPixelX = vector.x;
                        }
                        if(vector.y < minPixelY){
                            minPixelY = vector.y;
                        }
                        if(vector.x > maxPixelX){
                            maxPixelX = vector.x;
                        }
                        if(vector.y > maxPixelY){
                            maxPixelY = vector.y;
                        }
                    }
                    this.lastPixel = vector;
                }
                lastViewport = gps;
            }
        }
        
    }
    
    /**
     * Screen offsets drawn as the track, kept the same length as pointPath. An offset of
     * (MAX_VALUE, MAX_VALUE) marks a break.
     */
    Vector pixelPath = new Vector();
    Vector pointPath = new Vector();
    /**
     * Default bounds until the first path point or setViewport resets them.
     */
    public double minPixelX = -100.0;
    public double minPixelY = -100.0;
    public double maxPixelX = 100.0;
    public double maxPixelY = 100.0;
    /**
     * Folds one step timestamp into the cadence statistics. An interval counts only when it is
     * between 401 and 1999 ms and differs from the previous accepted interval by less than 300.
     * Trace for 10000, 10500, 11020: the first call only stores the time; 500 becomes
     * prevInterval; 520 is counted with deviation 20, giving average 520, standard deviation 0 and
     * both jitter ratios 0.
     */
    void recordStep(long time){
        if(this.lastStepTime != 0){
            int interval = (int) (time - lastStepTime);
            if(interval < 2000 && interval > 400){
                if(prevInterval != 0){
                    int dev = Math.abs(prevInterval - interval);
                    if(dev < 300){
                        intervalCount++;
                        intervalSum += interval;
                        avgInterval = intervalSum / intervalCount;
                        deviationSum += dev;
                        avgDeviation = deviationSum / intervalCount;
                        intervalSquareSum += interval * interval;
                        // The variance is the mean of squares minus the squared mean. Squaring in
                        // int is within range, because intervals stay below 2000.
                        intervalStdDev = Math.sqrt(intervalSquareSum / intervalCount - avgInterval * avgInterval);
                        if(dev >= 50){
                            jitterCount50++;
                        }
                        jitterRatio50 = jitterCount50 / intervalCount;
                        if(dev >= 100){
                            jitterCount100++;
                        }
                        jitterRatio100 = jitterCount100 / intervalCount;
                    }
                }
                prevInterval = interval;
            }
        }
        // Every timestamp is kept and becomes the base for the next interval, even when its
        // interval was rejected.
        lastStepTime = time;
        stepTimes.add(Long.valueOf(time));
    }

    /**
     * Rewrites the protocol from the points in memory. The old file is first copied to the first
     * unused name of the form .N.bak; if .1.bak exists, the copy goes to .2.bak. A failed copy
     * does not stop the rewrite. loadData uses this to cut garbage after a bad read.
     */
    public void saveTrainingFile(String file) {
        if(startTime == 0){
            return;
        }
        try {
            int i=1;
            while(new File(file + "." + i + ".bak").exists()){
                i++;
            }
            FileUtil.copyFile(file, file + "." + i + ".bak");
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        synchronized (this) {
            DataOutputStream output = null;
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file, false);
                output = new DataOutputStream(stream);

                output.writeByte((byte) VERSION_STR.length());
                output.write(VERSION_STR.getBytes("iso-8859-1"));
                output.writeInt(fileVersion);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                synchronized (points) {
                    for (Iterator iterator = points.iterator(); iterator.hasNext();) {
                        TrackPoint point = (TrackPoint) iterator.next();
                        point.write(output, fileVersion);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageDialog.showMessage("Error occurred while writing to training file '" + file + "', message: " + e.getMessage());
            }
            try {
                if(output != null){
                    output.close();
                }
                if(stream != null){
                    stream.close();
                }
            } catch (IOException e) {
                Log.e("Run.GPS", "TrainingProfile.save", e);
            }
        }
    }

    /**
     * Combines recorded and manual distance, moving seconds plus manual seconds, and total climb.
     * It uses the settings profile's weight, sex and age, not this.weight, together with the
     * session's average heart rate.
     */
    public double calculateCalories() {
        UserProfile profile = AppContext.getInstance().getSettings();
        double value = calorieCalculator.estimateCalories(sport, 
                trackDistance + manualDistance, 
                (int) (timer.getMovingTime() / 1000) + manualDurationSec, 
                elevationTracker.totalClimb, 
                profile.weight, 
                avgHeartRate, 
                profile.isFemale, 
                profile.age);
        return value;
    }

    /**
     * Reads the XML summary into the fields, from training.xml in the directory when file is null.
     * Children are mapped by name, and a later duplicate replaces an earlier one. It returns false
     * when parsing fails, when there are no children, or when a value fails to read.
     */
    public boolean loadTrainingXml(String file) {
        XmlElement root = new XmlElement();
        if(file == null){
            file = directory + File.separatorChar + "training.xml";
        }
        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new InputStreamReader(new FileInputStream(file)));
            root.parse(reader);
            reader.close();
        } catch (Exception e) {
            Log.e("Run.GPS", "save XML", e);
            return false;
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        Vector children = root.getChildren();
        if(children == null || children.size() == 0){
            return false;
        }
        HashMap map = new HashMap();
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            XmlElement child = (XmlElement) iterator.next();
            map.put(child.getName(), child);
        }
        try {
            name = XmlUtil.getString(map, "name");
            if(name == null){
                name = "";
            }
            
            this.sport = XmlUtil.getString(map, "sport");
            distance = XmlUtil.getDouble(map, "distance");
            // Division by 10000 reverses the factor of 10000 that saveTrainingXml applies to the
            // moving time.
            durationSec = XmlUtil.getLong(map, "time") / 10000;
            description = XmlUtil.getString(map, "description");
            if(description == null){
                description = "";
            }
            startTime = UnitFormat.fromTicks(XmlUtil.getLong(map, "startDateTicks"));
            manualDistance = XmlUtil.getDouble(map, "manualDistance");
            manualDurationSec = XmlUtil.getInt(map, "manualDurationSec");
            // Falls back to a duration given in minutes. For example, 45 becomes 2700.
            if(manualDurationSec == 0){
                manualDurationSec = XmlUtil.getInt(map, "manualDuration") * 60;
            }
            calories = XmlUtil.getDouble(map, "calories");
            // For entries with only a manual duration, the stored calories are passed on as a
            // fixed value, so calculateCalories does not estimate them.
            if(durationSec == 0 && manualDurationSec > 0 && calories != 0){
                addCalorieSample(calories);
            }
            notUploaded = XmlUtil.getBoolean(map, "hasNotBeenUploadedYet");
            notUploadedGpsies = XmlUtil.getBoolean(map, "hasNotBeenUploadedYetGPSIES");
            notUploadedOsm = XmlUtil.getBoolean(map, "hasNotBeenUploadedYetOSM");
            this.deviceType = XmlUtil.getString(map, "deviceType");
            this.weight = XmlUtil.getDouble(map, "userWeight");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.showMessage("Error reading training profile file '" + file + "', message: " + e.getMessage());
            return false;
        }
    }

    public TrackPoint getLastPoint() {
        return lastPoint;
    }

    /**
     * Writes training.xml and then training.quk, and returns at once if the training never
     * started. The per-sport odometer, time and calorie totals in the settings grow only by what
     * changed since the last save or load. Example: odometer 120.5, distance 5000 and
     * trackDistance 8000 give 123.5. These totals are updated before the XML is written, so they
     * are advanced even if writing fails.
     */
    public void saveTrainingXml(String userName) {
        if(startTime == 0){
            return;
        }
        UserProfile profile = AppContext.getInstance().getSettings();
        double odo = profile.getDoubleParameter("odo_km_" + UnitFormat.sanitizeFileName(sport), 0.0);
        int fullTime = profile.getIntParameter("time_s_" + UnitFormat.sanitizeFileName(sport), 0);
        double cals = profile.getDoubleParameter("total_calories", 0.0);
        odo += (trackDistance - distance) / 1000.0;
        fullTime += (int) ((timer.getMovingTime() - durationSec) / 1000);
        double caloriesNow = calculateCalories();
        cals += caloriesNow - calories;
        calories = caloriesNow;
        profile.setParameter("odo_km_" + UnitFormat.sanitizeFileName(sport), UnitFormat.formatPrecise(odo));
        profile.setParameter("time_s_" + UnitFormat.sanitizeFileName(sport), "" + fullTime);
        profile.setParameter("total_calories", UnitFormat.formatPrecise(cals));
        try {
            XmlElement root = new XmlElement();
            root.setName("training");
            XmlUtil.addChild(root, root, "name", "" + name);
            XmlUtil.addChild(root, root, "sport", "" + sport);
            XmlUtil.addChild(root, root, "distance", UnitFormat.formatPrecise(trackDistance));
            // Updating the saved distance and duration here makes the next save count only new
            // progress.
            distance = trackDistance;
            long trackDuration = getTimer().getMovingTime();
            // Durations are stored multiplied by 10000, the factor that loadTrainingXml divides
            // back out.
            XmlUtil.addChild(root, root, "time", "" + 10000L * trackDuration);
            this.durationSec = trackDuration;
            XmlUtil.addChild(root, root, "description", "" + description);
            XmlUtil.addChild(root, root, "startDateTicks", "" + UnitFormat.toTicks(startTime));
            XmlUtil.addChild(root, root, "manualDistance", UnitFormat.formatPrecise(manualDistance));
            XmlUtil.addChild(root, root, "manualDurationSec",
                    "" + manualDurationSec);
            XmlUtil.addChild(root, root, "hasNotBeenUploadedYet",
                    "" + notUploaded);
            XmlUtil.addChild(root, root, "hasNotBeenUploadedYetGPSIES",
                    "" + notUploadedGpsies);
            XmlUtil.addChild(root, root, "hasNotBeenUploadedYetOSM",
                    "" + notUploadedOsm);
            XmlUtil.addChild(root, root, "calories", UnitFormat.formatPrecise(calories));
            XmlUtil.addChild(root, root, "avgSpeedActive", UnitFormat.formatPrecise(avgSpeedActive));
            XmlUtil.addChild(root, root, "avgSpeedTotal", UnitFormat.formatPrecise(avgSpeedTotal));
            XmlUtil.addChild(root, root, "numberOfLaps", "" + laps.size());
            XmlUtil.addChild(root, root, "maxAltitude", UnitFormat.formatPrecise(maxAltitude));
            XmlUtil.addChild(root, root, "minAltitude", UnitFormat.formatPrecise(minAltitude));
            XmlUtil.addChild(root, root, "elevationUp", UnitFormat.formatPrecise(getElevationStats().totalClimb));
            XmlUtil.addChild(root, root, "elevationDown", UnitFormat.formatPrecise(getElevationStats().totalDescent));
            XmlUtil.addChild(root, root, "activeTime", "" + activeTimeMs * 10000L);
            XmlUtil.addChild(root, root, "userName",
                    userName == null ? profile.userName : userName);
            XmlUtil.addChild(root, root, "userWeight", "" + UnitFormat.formatPrecise(weight));
            XmlUtil.addChild(root, root, "userSize", "" + profile.size);
            XmlUtil.addChild(root, root, "userSex", ""
                    + (profile.isFemale ? "female" : "male"));
            XmlUtil.addChild(root, root, "userAge", "" + profile.age);
            XmlUtil.addChild(root, root, "userOdoDistance", UnitFormat.formatPrecise(profile.odoDistance));
            XmlUtil.addChild(root, root, "deviceID", "" + AppContext.getInstance().getRecorder().getDefaultStatus());
            XmlUtil.addChild(root, root, "build", "" + AppContext.versionCode);
            XmlUtil.addChild(root, root, "deviceType", "android|" + Build.MODEL + "|" + Build.DEVICE);
            if(firstPoint != null){
                XmlUtil.addChild(root, root, "latitude", UnitFormat.formatPrecise(firstPoint.position.latitude));
                XmlUtil.addChild(root, root, "longitude", UnitFormat.formatPrecise(firstPoint.position.longitude));
            }
            String trainingDir = getTrainingDir();
            XmlUtil.addChild(root, root, "trainingPath", "" + trainingDir);
            XmlUtil.addChild(root, root, "trainingDir", "" + new File(trainingDir).getName());
            // The month folder is the parent of the training directory created by getTrainingDir.
            XmlUtil.addChild(root, root, "trainingMonthDir", "" + new File(trainingDir).getParentFile().getName());
            XmlUtil.addChild(root, root, "complement", "" + AppContext.getInstance().getRecorder().getExtraInfo());
            XmlUtil.addChild(root, root, "versionInfo", "" + AppContext.getInstance().getRecorder().getNoValue());
            
            String trainingFile = trainingDir + File.separatorChar + "training.xml";
            String string = root.toString();
            FileOutputStream stream = new FileOutputStream(trainingFile);
            PrintWriter writer = new PrintWriter(stream);
            writer.println(string);
            writer.close();
            stream.close();
            // PrintWriter does not throw on write errors, so checkError is the only signal of a
            // failed write.
            if (writer.checkError())
                throw new IOException("Error writing " + trainingFile);
        }catch(Exception e){
            Log.e("Run.GPS", "TrainingProfile.savexml", e);
            MessageDialog.showMessage("Error writing to training profile file");
            return;
        }
        // Reached only after the XML was written, so a failed XML save leaves training.quk
        // unchanged.
        saveBinary();
    }

    /**
     * Base for the point.power difference that adds distance. It is cleared on stop.
     */
    TrackPoint lastPositionPoint = null;
    public TrackPoint getFirstPoint() {
        return firstPoint;
    }
    
    /**
     * Reads only the short summary for a training folder. If training.quk is missing but
     * training.xml exists, the summary is first rebuilt by replaying all data and saving it.
     * qi-1.1 adds the point count to the qi-1.0 fields, and any other version tag returns false.
     */
    public boolean loadBinary(String directory) {
        this.directory = directory;
        String trainingFile = directory + File.separatorChar 
            + "training.quk";
        if(!new File(trainingFile).exists()){
            if(!new File(directory + File.separatorChar + "training.xml").exists()){
                return false;
            }
            try {
                // rebuild the summary file from the track data
                loadData();
                saveBinary();
            } catch (Exception e) {
                return false;
            }
        }
        boolean loaded = false;
        int goalTime;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(trainingFile);
            DataInputStream input = new DataInputStream(stream);
            String version = input.readUTF();
            if(version.equals("qi-1.0") || version.equals("qi-1.1")){
                this.name = input.readUTF();
                this.sport = input.readUTF();
                this.distance = input.readDouble();
                goalTime = input.readInt();
                // The file stores whole seconds. Multiplying by 1000L matches the unit durationSec
                // holds elsewhere.
                this.durationSec = goalTime * 1000L;
                this.startTime = input.readLong();
                this.calories = input.readDouble();
                if(version.equals("qi-1.1")){
                    storedPoints = input.readInt();
                }
                loaded = true;
            }else{
                goalTime = 0;
                loaded = false;
            }
            input.close();
            stream.close();
        } catch (Exception e) {
            if(stream != null){
                try {
                    stream.close();
                } catch (IOException e1) {
                }
            }
            return loaded;
        }
        if(!loaded){
            return false;
        }
        if (goalTime > 0) {
            // Average km/h from metres and seconds. For example, 10000 m over 3600 s gives 10.
            avgSpeedTotal = this.distance * 3.6 / goalTime;
        }
        return true;
    }

    public boolean hasGoodFix(){
        // True only when the first accepted fix has a signalStrength between 1 and 499.
        return firstPoint != null && firstPoint.signalStrength > 0 && firstPoint.signalStrength < 500;
    }
    

    /**
     * Writes every point, events included, as one semicolon-separated line each after a fixed
     * header, and returns the path. Points are reloaded from disk when none are in memory. The
     * writer is closed even when a write fails, and failures return "<ERROR>" followed by the
     * message.
     */
    public String exportCsv(String fileName){
        synchronized(this){
            String path;
            try {
                if(points.size() == 0){
                    loadData();
                }

                String name2 = getName2();
                if(name2 == null || name2.length() == 0){
                    name2 = Translations.getString(219);
                }
                if(fileName == null){
                    fileName = AppContext.getInstance().getExportsDir()
                        + File.separatorChar + UnitFormat.sanitizeFileName(name2) + ".csv";
                }
                path = fileName;
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path));
                try {
                    writer.write("type;latitude;longitude;speed;heading;altitude;slope;ascentRate;distance;timestamp;heartRate;gpsDilution;temperature;cadence;\n");
                    synchronized (points) {
                        for (Iterator iterator = points.iterator(); iterator.hasNext();) {
                            TrackPoint point = (TrackPoint) iterator.next();
                            writer.write(point.toLogString() + "\n");
                        }
                    }
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                path = "<ERROR>" + e.getMessage();
            }
            return path;
        }
    }
    
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Writes positions with their times and speeds as GPX to path, and returns it, or "<ERROR>"
     * followed by the message on failure. Points are reloaded from disk when none are in memory.
     */
    public String exportGpx(String path) {
        synchronized(this){
            try {
                if(points.size() == 0){
                    loadData();
                }
                
                Vector track = new Vector();
                Vector trackTimes = new Vector();
                Vector trackSpeeds = new Vector();
                for (Iterator iterator = getPoints().iterator(); iterator.hasNext();) {
                    TrackPoint point = (TrackPoint) iterator.next();
                    if(point.type == RecordType.Position){
                        track.add(point.position);
                        trackTimes.add(Long.valueOf(point.time));
                        // Each speed is divided by 3.6. For example, 18 becomes 5.
                        trackSpeeds.add(Double.valueOf(point.speed / 3.6));
                    }
                }
                GpxBuilder builder = new GpxBuilder();
                String name2 = getName2();
                builder.setName(name2 == null || name2.length() == 0 ? Translations.getString(219) : name2);
                builder.setTrack(track);
                builder.setTimes(trackTimes);
                builder.setSpeeds(trackSpeeds);
                builder.save(path);
                return path;
            } catch (Exception e) {
                return "<ERROR>" + e.getMessage();
            }
        }
    }

    /**
     * Returns the live list, not a copy. The writers in this class hold its monitor.
     */
    public Vector getPoints() {
        return points;
    }
    /**
     * Drops the points that loadData read; the summary fields stay.
     */
    public void releasePoints() {
        synchronized (points) {
            points.clear();
        }
    }
    public Vector getLaps() {
        return laps;
    }
    /**
     * A lap starting now at the last known location. It is not added to the list.
     */
    public LapStats createLap() {
        return new LapStats(this, TimeUtil.now(), LocationProvider2.getLocation(false));
    }
    public ElevationTracker getElevationStats() {
        return elevationTracker;
    }
    public ElevationTracker getSlopeStats() {
        return climbStats;
    }
    /**
     * A training is kept if it is manual, ever had a valid fix, holds more than 30 points in
     * memory or in the summary, or has a saved distance.
     */
    public boolean isWorthSaving() {
        return isManual() || firstPoint != null || points.size() > 30 || distance > 0 || storedPoints > 30; 
    }
    public boolean isManual() {
        return durationSec == 0 && manualDurationSec > 0;
    }
    public Vector getPixelPath() {
        return pixelPath;
    }
    public Vector getPointPath() {
        return pointPath;
    }
    public Vector getPauseList() {
        return pauseList;
    }
    /**
     * Adds a NoPosition point only while running without a GPS fix and with the sensor connected.
     * This lets sensor-based distance keep growing. The signal strength comes from
     * GpsPoint.defaultRadius, and the point is timed by its own time.
     */
    public void addNoPositionPoint() {
        if(! timer.isRunning() || timer.isPaused()){
            return;
        }
        AppContext appContext = AppContext.getInstance();
        if(appContext.getGpsSource().hasFix()
                || ! appContext.getUnitFormat().isConnected()){
            return;
        }

        TrackPoint point = new TrackPoint(RecordType.NoPosition);
        point.refreshStats();
        point.signalStrength = (int) (GpsPoint.defaultRadius * 10.0);
        addTrackPoint(point, point.time, false);
    }
    
    /**
     * When instant trail mapping is on and a first fix exists, all points are passed to the
     * planner with the start position. Planner failures are ignored.
     */
    public void publishLive(){
        if(app.getRecorder().isInstantTrailMapping() && firstPoint != null){
            try {
                app.getPlanner().processTracks(points, firstPoint.position);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Builds one list line: start time as hour and minute, elapsed time including manual seconds,
     * sport label, distance in the display unit including manual metres, and the name.
     */
    public String getSummary(){
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(startTime);
        String ret = "" + String.format("%tR", cal)
            + " (" 
            + UnitFormat.formatElapsed(durationSec + manualDurationSec * 1000L)
            + ") " + app.getPlanStore().getLabel(this.sport)
            + " " + UnitFormat.formatDistanceDefault((distance + manualDistance) / 1000.0) 
                + UnitFormat.distanceUnitName() 
            + " " + name;
        return ret;
    }
    
    /**
     * Replays data.gpb into this profile, then loads the folder's waypoints and training.xml. When
     * data.gpb is absent, no points are read, but waypoints and the XML summary are still loaded.
     */
    public void loadData(){
        String trainingFile = this.directory + File.separatorChar 
            + "data.gpb";
        if(!new File(trainingFile).exists()){
            trainingFile = this.directory + File.separatorChar 
            + "data.csv";
        }else{
            synchronized(this){
                synchronized (points) {
                    points.clear();
                }
                FileInputStream stream = null;
                DataInputStream input = null;
                boolean error = false;
                try {
                    stream = new FileInputStream(trainingFile);
                    input = new DataInputStream(stream);
                    // Skips the header written by openTrainingFile and saveTrainingFile: a length
                    // byte, that many tag bytes, the version kept for decoding the points, and
                    // eight unused ints.
                    byte len = input.readByte();
                    for(int i = 0; i< len; i++){
                        input.readByte();
                    }
                    fileVersion = input.readInt();
                    input.readInt();
                    input.readInt();
                    input.readInt();
                    input.readInt();
                    input.readInt();
                    input.readInt();
                    input.readInt();
                    input.readInt();

                    
                    long lastTime = 0;
                    boolean consolidate = true;
                    while (true) {
                        TrackPoint point;
                        point = new TrackPoint(input, fileVersion);
                        // regular end of the data
                        if(point.type == RecordType.Undefined && point.time == -1){
                            error = false;
                            break;
                        }
                        // detect and cut garbage
                        if(point.type == RecordType.Undefined 
                                || point.time < minValidTime || point.time > maxValidTime){
                            error = true;
                            break;
                        }

                        // Times are forced to be non-decreasing. For example, 1000, 1500, 1400
                        // becomes 1000, 1500, 1500.
                        if(point.time < lastTime){
                            point.time = lastTime;
                        }
                        // If the data does not begin with TrainingStart, one is added at the first
                        // point's time, so the timer runs during replay and positions are counted.
                        if(consolidate && point.type != RecordType.TrainingStart){
                            addTrackPoint(new TrackPoint(RecordType.TrainingStart), point.time, true);
                        }
                        consolidate = false;
                        
                        addTrackPoint(point, point.time, true);
                        lastTime = point.time;
                    }
                } catch (Exception e) {
                    error = true;
                }
                try {
                    if(input != null){
                        input.close();
                    }
                    if(stream != null){
                        stream.close();
                    }
                    // After garbage or a read failure, the file is rewritten from the points
                    // accepted so far. saveTrainingFile keeps a backup first.
                    if(error){
                        saveTrainingFile(trainingFile);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A replay that ends with the timer running gets a stop event at the last point's
                // time. That event is written to the protocol, which opens and locks it.
                // stopTraining then closes it, saves the waypoints, and saves the profile if
                // replay marked it dirty.
                if(timer.isRunning()){
                    addEvent(RecordType.TrainingStop, true);
                    stopTraining();
                    
                }
                this.dirty = false;
            }
        }

        // Waypoints are loaded from the parent of the training directory. For example,
        // /u/trainingsX/run1 gives /u/trainingsX.
        WaypointStore aStore = AppContext.getInstance().getScreenStore();
        String dirName = this.directory;
        int lastSep = this.directory.lastIndexOf(File.separatorChar);
        if(lastSep > 0){
            dirName = dirName.substring(0, lastSep);
        }
        aStore.loadWaypoints(FolderType.training, dirName);

        // Read last, so the saved summary overrides values the replay produced, such as startTime
        // and distance.
        loadTrainingXml(null);
    }

    /**
     * Writes the qi-1.1 summary in the order loadBinary reads it. Null strings become empty, since
     * writeUTF cannot take null. The duration is moving seconds plus manual seconds; for example,
     * 1,830,500 ms with 600 manual gives 2430.
     */
    public void saveBinary(){
        String trainingFile = getTrainingDir()
            + File.separatorChar 
            + "training.quk";
        try {
            FileOutputStream stream = new FileOutputStream(trainingFile, false);
            DataOutputStream output = new DataOutputStream(stream);
            output.writeUTF("qi-1.1");
            output.writeUTF(name == null ? "" : name);
            output.writeUTF(sport == null ? "" : sport);
            output.writeDouble(trackDistance + manualDistance);
            output.writeInt(((int)(timer.getMovingTime() / 1000)) + manualDurationSec);
            output.writeLong(startTime);
            output.writeDouble(calculateCalories());
            output.writeInt(points.size());
            output.close();
            stream.close();
            
        } catch (Exception e) {
            ScreenRenderer.getInstance().showMessage("Exception", "Error writing '" + trainingFile + "', message: " + e.getMessage());
        }
    }
    
    /**
     * Returns the set directory, or creates one from startTime: a year-and-month folder under the
     * user directory, holding a folder named by start date and time. The name gets the last six
     * digits of the current epoch seconds, so two trainings started in the same second get
     * different folders; for example, 1234567890 gives 567890.
     */
    public String getTrainingDir() {
        if(this.directory != null){
            return this.directory;
        }
        if(startTime == 0){
            return null;
        }
        
        String userDir = UserProfile.getUserDirectory();
        Date now = new Date(startTime);
        String monthDir = "trainings" + String.format("%tY%tm", now, now);
        new File(userDir + File.separatorChar + monthDir).mkdirs();
        
        String s = "" + (new Date().getTime() / 1000);
        s = s.length() > 6 ? s.substring(s.length() - 6) : s;
        String dirName = String.format("%ty%tm%td_%tH%tM%tS", now, now, now, now, now, now) + "_" + s;
        
        this.directory = userDir + File.separatorChar + monthDir + File.separatorChar + dirName;
        try {
            new File(directory).mkdirs();
        } catch (Exception e) {
        }
        return this.directory;
    }
    /**
     * Adds a stop event at the current time if the timer runs, closes the protocol and removes the
     * lock, saves the waypoints, and writes the summaries if anything was recorded while running.
     */
    public void stopTraining(){
        synchronized(this){
            if(timer.isRunning()){
                addEvent(RecordType.TrainingStop, false);
            }
            closeTrainingFile();
            AppContext.getInstance().getScreenStore().saveWaypoints(FolderType.training, this.directory);
            if(isDirty()){
                saveProfile();
            }
        }
    }
    
    /**
     * Forces buffered protocol data to disk and restarts the flush counter. It does nothing while
     * the protocol is closed.
     */
    public void flushProtocol(){
        synchronized (points) {
            if (trainingOutput != null) {
                try {
                    synchronized(trainingOutput){
                        trainingOutput.flush();
                        unflushedCount = 0;
                    }
                } catch (Exception e) {
                    ScreenRenderer.getInstance().showMessage("Exception", "Error writing to training protocol, message: " + e.getMessage());
                }
            }
        }
    }
}
