/*
 * Process-wide hub that owns the app's stores, profiles and GPS source and hands them out through
 * getters. getInstance lazily creates one shared instance, but its constructor only fetches three
 * other singletons. Everything else stays null until init() builds it, so init must run before
 * refresh, saveLastPosition or onData are used. GPS fixes arrive through onData, which keeps a
 * running maximum and forwards each fix to the session while not stopped. refresh persists
 * position, configuration, settings, session and plan in a fixed order, and the directory helpers
 * create folders under dataDir on demand.
 */
package unnamed;

import java.io.File;

public class AppContext implements DataListener{

    public static String VERSION = "2.3.6 ";
    public static int versionCode = 1952;
    public static int buildNumber = 785;
    /**
     * Shared instance returned by getInstance; created on the first request.
     */
    static AppContext instance;

    Configuration recorder;
    UserProfile settings;
    TrainingProfile session;
    TrainingPlan sensors;
    WaypointStore screenStore;
    TrackManager reportStore;
    PlanStore planStore;
    TrackingSource gpsSource;
    OverlayCollection mapStore;
    ItmMapStore planner;
    IntervalTraining routeSet;
    HeartRateProvider unitFormat;
    FloatHolder prefs;
    ViewState logger;
    final String baseDir = "/sdcard/Run.GPS/";
    final String exportsFolder = "exports";
    final String reportsFolder = "reports";
    double maxSpeed = 0.0;
    /**
     * Root for the directory helpers; it starts as baseDir and is only read in this class.
     */
    String dataDir = baseDir;

    public double getMaxSpeed (){return maxSpeed;}

    public void setSession(TrainingProfile session){
        this.session = session;
        // planner is created last in init, so a session set before init has run skips the refresh.
        if (planner != null) {
            planner.refreshAll();
        }
    }

    public void setRouteSet(IntervalTraining routeSet) {
        this.routeSet = routeSet;
    }

    public void setSensors(TrainingPlan sensors) {this.sensors = sensors;}
    /**
     * Returns without saving anything unless all four checked members exist, and all four are
     * first created in init.
     */
    public void refresh(boolean updateTraining){

        if (settings==null)return;
        if (recorder==null)return;
        if (session==null)return;
        if (sensors==null)return;

        // Runs first so the position parameters it writes into settings are already present when
        // settings.save() runs below.
        this.saveLastPosition();

        recorder.saveConfiguration();
        settings.save();
        session.stopTraining();
        session.publishLive();
        sensors.save();
        planner.saveAndClose();
    }
    @Override
    public void onData(GpsPoint point) {
        // The maximum is updated before the stopped check, so it keeps growing while fixes are not
        // forwarded; only points whose type is above zero count.
        if (point.type > 0 && point.cumulativeAscent > maxSpeed) maxSpeed = point.cumulativeAscent;
        if (AppState.stopped)return;
        session.onGpsFix(point);
    }

    public String getDataDir() {
        return this.dataDir;
    }

    public Configuration getRecorder() {
        return recorder;
    }

    public UserProfile getSettings() {
        return settings;
    }

    public TrainingProfile getSession() {
        return session;
    }

    public TrainingPlan getSensors() {
        return sensors;
    }

    public WaypointStore getScreenStore() {
        return screenStore;
    }

    public TrackManager getReportStore() {
        return reportStore;
    }

    public PlanStore getPlanStore() {
        return planStore;
    }

    public TrackingSource getGpsSource() {
        return gpsSource;
    }

    public OverlayCollection getMapStore() {
        return mapStore;
    }


    public ItmMapStore getPlanner(){return planner;}

    public HeartRateProvider getUnitFormat() {
        return unitFormat;
    }

    public FloatHolder getPrefs() {
        return prefs;
    }

    public ViewState getLogger() {
        return logger;
    }

    public IntervalTraining getRouteSet() {
        return routeSet;
    }

    /**
     * synchronized so two threads racing on first access still end up sharing one instance.
     */
    public static synchronized AppContext getInstance(){
        if (instance==null)instance = new AppContext();
        return instance;
    }
    public AppContext(){
        unitFormat = HeartRateProvider.getInstance();
        prefs = FloatHolder.getInstance();
        logger = ViewState.getInstance();
    }

    /**
     * Builds every member the constructor leaves null, and calling it again replaces them all with
     * fresh objects. updateSmoothingSettings is called only after the GPS source exists and before
     * the session is built.
     */
    public synchronized void init(){
        recorder = new Configuration();
        Translations.load(AppContext.buildNumber);
        settings = new UserProfile();
        mapStore = new OverlayCollection();
        planStore = new PlanStore();
        screenStore = new WaypointStore(true);
        reportStore = new TrackManager();
        sensors = new TrainingPlan(true);
        gpsSource = SourceFactory.createSource(true);
        recorder.updateSmoothingSettings();
        session = new TrainingProfile();
        routeSet = new IntervalTraining();
        planner = new ItmMapStore();
    }

    public void reload(){
        refresh(true);
    }

    public void saveLastPosition(){

        GeoPoint p = this.gpsSource.getLocation();

        settings.setParameter("latitude", unnamed.UnitFormat.formatPrecise(p.latitude));
        settings.setParameter("longitude", unnamed.UnitFormat.formatPrecise(p.longitude));
        settings.setParameter("altitude", unnamed.UnitFormat.formatPrecise(p.distance));
    }
    public String ensureDataDir(){
        // The result of mkdirs is ignored, so the path is returned even when the directory could
        // not be created.
        new File(dataDir).mkdirs();
        return dataDir;
    }
    public String getExportsDir(){
        String path = this.ensureDataDir() + File.separatorChar + exportsFolder;
        new File(path).mkdirs();
        return path;
    }
    public String getReportsDir(){
        String path = this.ensureDataDir() + File.separatorChar + reportsFolder;
        new File(path).mkdirs();
        return path;
    }

}
