/*
 * Builds a registry of display fields grouped under category tags and maps named info buttons to
 * the field each one shows. The constructor works in a fixed order. It declares each category with
 * an integer through declareField and registers every field object under its own getName() key
 * with registerHandler. It then fills buttonSources with each button's default source key. Finally
 * it binds buttons through bindInfoButton, which prefers a stored "ib_" setting over the default.
 * assignButton puts the chosen field into activeHandlers and, when forced, also writes or clears
 * the "ib_" setting. getActiveHandler and findHandler read back with a fallback to the field
 * registered as "empty", and getInstance keeps one lazily built shared registry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class InfoButtonRegistry {

    /**
     * Field name to the category tag it was registered under. Every name in keys also has an entry
     * here, because registerHandler fills both together, and getKeysForName relies on that.
     */
    HashMap nameByKey = new HashMap();
    /**
     * Category tag to the integer passed to declareField; getDefaultValues hands this map out
     * directly.
     */
    HashMap defaultValues = new HashMap();
    /**
     * Field name to its field object; a later registration with the same name replaces the earlier
     * object.
     */
    HashMap handlersByKey = new HashMap();
    /**
     * Button name to the field it currently shows. Both assignButton and getActiveHandler touch it
     * only inside blocks synchronized on this map, so a reader never sees a half-made change from
     * another thread.
     */
    HashMap activeHandlers = new HashMap();
    /**
     * Field names in registration order; getKeysForName walks this to keep that order in its
     * result.
     */
    Vector keys = new Vector();
    /**
     * Button name to default source key. It holds only the entries the constructor puts, so
     * getButtonSource answers "empty" for any other button, including the GPS and HRM buttons
     * whose defaults go straight to bindInfoButton.
     */
    HashMap buttonSources = new HashMap();

    /**
     * Shared registry, created on the first getInstance call.
     */
    static InfoButtonRegistry instance;

    public InfoButtonRegistry() {
        // Runs before any field object below is constructed.
        StatsChart.loadSettings();
        String tag;

        // declareField returns its tag, so each group records the category integer first and then
        // registers its fields under that same tag.
        tag = declareField("speed", 63);
        registerHandler(tag, new SpeedField());
        registerHandler(tag, new GpsSpeedItem());
        registerHandler(tag, new GSensorSpeedField());
        registerHandler(tag, new AvgSpeedTotalWidget());
        registerHandler(tag, new AvgSpeedField());
        registerHandler(tag, new LapAvgSpeedTotalField());
        registerHandler(tag, new LapAvgSpeedActiveField());
        registerHandler(tag, new MaxSpeedField());
        registerHandler(tag, new LapMaxSpeedItem());
        registerHandler(tag, new SpeedFullDiagramField());
        registerHandler(tag, new SpeedFollowDiagram());

        tag = declareField("pace", 330);
        registerHandler(tag, new PaceItem());
        registerHandler(tag, new MaxPaceDiagram());
        registerHandler(tag, new AvgPaceActiveField());
        registerHandler(tag, new AvgPaceField());
        registerHandler(tag, new LapMaxPaceField());
        registerHandler(tag, new LapAvgPaceActiveField());
        registerHandler(tag, new LapAvgPaceTotalField());
        registerHandler(tag, new PaceDiagramItem());
        registerHandler(tag, new PaceFollowDiagram());

        tag = declareField("distance", 22);
        registerHandler(tag, new DistanceField());
        registerHandler(tag, new OdoDistanceValue());
        registerHandler(tag, new GSensorDistanceWidget());
        registerHandler(tag, new LapDistanceField());
        registerHandler(tag, new RemainingDistanceField());
        registerHandler(tag, new DistanceFromRouteItem());
        registerHandler(tag, new DistanceToTrackpointField());
        registerHandler(tag, new DistanceFromCompetitorField());

        tag = declareField("time", 86);
        registerHandler(tag, new TrainingTimeItem());
        registerHandler(tag, new LapTimeField());
        registerHandler(tag, new ActiveTimeField());
        registerHandler(tag, new LapActiveTimeField());
        registerHandler(tag, new RemainingTimeWidget());
        registerHandler(tag, new ArrivalTimeWidget());
        registerHandler(tag, new EstimatedDurationItem());
        registerHandler(tag, new VirtualLeadField());
        registerHandler(tag, new TimeOfDayField());

        tag = declareField("altitude", 25);
        registerHandler(tag, new AltitudeField());
        registerHandler(tag, new BarometricAltitudeField());
        registerHandler(tag, new MinAltitudeValue());
        registerHandler(tag, new MaxAltitudeField());
        registerHandler(tag, new TotalAscentValue());
        registerHandler(tag, new TotalDescentValue());
        registerHandler(tag, new LapMinAltitudeField());
        registerHandler(tag, new LapMaxAltitudeValue());
        registerHandler(tag, new LapAscentDiagram());
        registerHandler(tag, new LapDescentValue());
        registerHandler(tag, new AltitudeGain());
        registerHandler(tag, new SlopeField());
        registerHandler(tag, new MinSlopeValue());
        registerHandler(tag, new MaxSlopeField());
        registerHandler(tag, new AscentRateValue());
        registerHandler(tag, new MinAscentRateField());
        registerHandler(tag, new MaxAscentRateItem());
        registerHandler(tag, new AltitudeFullDiagram());
        registerHandler(tag, new AltitudeFollowDiagram());

        tag = declareField("map", 237);
        registerHandler(tag, new MapItem());
        registerHandler(tag, new DetailMapDiagram());
        registerHandler(tag, new MediumMapType());
        registerHandler(tag, new OverviewMapWidget());
        registerHandler(tag, new BigOverviewMapField());
        registerHandler(tag, new FullMapPage());

        tag = declareField("heartRate", 641);
        registerHandler(tag, new HeartRateField());
        registerHandler(tag, new AvgHeartRateField());
        registerHandler(tag, new MinHeartRateField());
        registerHandler(tag, new MaxHeartRateMetric());
        registerHandler(tag, new HeartBeatsField());
        registerHandler(tag, new HeartEfficiencyField());
        registerHandler(tag, new AvgHeartEfficiencyField());
        registerHandler(tag, new AvgNnIntervalField());
        registerHandler(tag, new SDNNIntervalField());
        registerHandler(tag, new PNN50Field());
        registerHandler(tag, new Pnn100Metric());
        registerHandler(tag, new AvgHrvField());
        registerHandler(tag, new LapAvgHeartRateField());
        registerHandler(tag, new LapMinHeartRateField());
        registerHandler(tag, new LapMaxHeartRateField());
        registerHandler(tag, new HeartRateFullDiagram());
        registerHandler(tag, new HeartRateFollowDiagram());

        tag = declareField("calories", 196);
        registerHandler(tag, new CaloriesField());
        registerHandler(tag, new ConsumptionScreen());
        registerHandler(tag, new AvgCalConsumptionItem());
        registerHandler(tag, new PowerField());
        registerHandler(tag, new AveragePowerItem());

        tag = declareField("cadence", 652);
        registerHandler(tag, new CadenceValue());
        registerHandler(tag, new AvgCadenceItem());
        registerHandler(tag, new MinCadenceField());
        registerHandler(tag, new MaxCadenceMetric());
        registerHandler(tag, new LapAvgCadenceField());
        registerHandler(tag, new LapMinCadenceItem());
        registerHandler(tag, new LapMaxCadence());
        registerHandler(tag, new CadenceFollowDiagram());
        registerHandler(tag, new CadenceFullDiagram());

        tag = declareField("gps", 661);
        registerHandler(tag, new DilutionField());
        registerHandler(tag, new SatelliteCountField());
        registerHandler(tag, new SignalQualityItem());
        registerHandler(tag, new LatitudeItem());
        registerHandler(tag, new LongitudeMetric());
        registerHandler(tag, new SmoothingBufferField());
        registerHandler(tag, new DilutionFollowDiagram());
        registerHandler(tag, new DilutionFullDiagram());
        registerHandler(tag, new SatellitePanel());

        tag = declareField("interval", 565);
        registerHandler(tag, new IntervalNumberField());
        registerHandler(tag, new IntervalDataField());
        registerHandler(tag, new IntervalHeartRateField());
        registerHandler(tag, new IntervalDistanceItem());
        registerHandler(tag, new IntervalRemainingDistanceWidget());
        registerHandler(tag, new IntervalDurationItem());
        registerHandler(tag, new IntervalRemainingTimeField());

        tag = declareField("temperature", 642);
        registerHandler(tag, new TemperatureDiagram());
        registerHandler(tag, new AvgTemperatureValue());
        registerHandler(tag, new MinTemperatureItem());
        registerHandler(tag, new MaxTemperatureField());
        registerHandler(tag, new TemperatureFollowDiagram());
        registerHandler(tag, new TemperatureDiagramItem());

        tag = declareField("misc", 476);
        registerHandler(tag, new TrainingStartStopItem());
        registerHandler(tag, new TrainingStartStopButton());
        registerHandler(tag, new TrainingSplitPanel());
        registerHandler(tag, new LapSelectItem());
        registerHandler(tag, new DiagramScreen());
        registerHandler(tag, new HeadingField());
        registerHandler(tag, new AirPressureWidget());
        registerHandler(tag, new NearestWikipediaArticleItem());
        registerHandler(tag, new BatteryLifeField());
        registerHandler(tag, new HrmBatteryLifeMetric());
        registerHandler(tag, new EmptyDiagram());

        // In this branch the page 1 buttons are bound directly without force, so nothing is
        // persisted and buttonSources gets no page 1 entries. getButtonSource then yields "empty"
        // for them, which is also what applyPage(1) would apply.
        if (AppState.retryCount == 4) {
            assignButton("infoButtonUsc1_1", "fullMap", false);
            assignButton("infoButtonUsc1_2", "speed", false);
            assignButton("infoButtonUsc1_3", "avgSpeedTotal", false);
            assignButton("infoButtonUsc1_4", "pace", false);
            assignButton("infoButtonUsc1_5", "avgPaceTotal", false);
            assignButton("infoButtonUsc1_6", "distance", false);
            assignButton("infoButtonUsc1_7", "trainingTime", false);
            assignButton("infoButtonUsc1_8", "altitude", false);
            assignButton("infoButtonUsc1_9", "calories", false);
        } else {
            // Here page 1 defaults only go into buttonSources; the settings loop near the end of
            // the constructor applies them.
            buttonSources.put("infoButtonUsc1_1", "trainingStartStop");
            buttonSources.put("infoButtonUsc1_2", "speed");
            buttonSources.put("infoButtonUsc1_3", "avgSpeedTotal");
            buttonSources.put("infoButtonUsc1_4", "pace");
            buttonSources.put("infoButtonUsc1_5", "avgPaceTotal");
            buttonSources.put("infoButtonUsc1_6", "distance");
            buttonSources.put("infoButtonUsc1_7", "trainingTime");
            buttonSources.put("infoButtonUsc1_8", "altitude");
            buttonSources.put("infoButtonUsc1_9", "calories");
            buttonSources.put("infoButtonUsc1_10", "heartRate");
            buttonSources.put("infoButtonUsc1_11", "cadence");
            buttonSources.put("infoButtonUsc1_12", "totalAscent");
            buttonSources.put("infoButtonUsc1_13", "totalDescent");
        }

        // These defaults are set in both branches. Any page and index pair not listed here, such
        // as infoButtonUsc2_2, falls back to "empty" through getButtonSource.
        buttonSources.put("infoButtonUsc2_1", "map");
        buttonSources.put("infoButtonUsc3_1", "heading");
        buttonSources.put("infoButtonUsc3_2", "remainingDistance");
        buttonSources.put("infoButtonUsc3_3", "remainingTime");
        buttonSources.put("infoButtonUsc3_4", "arrivalTime");
        buttonSources.put("infoButtonUsc3_5", "map");
        buttonSources.put("infoButtonUsc4_1", "lapSelect");
        buttonSources.put("infoButtonUsc4_2", "lapTime");
        buttonSources.put("infoButtonUsc4_3", "lapDistance");
        buttonSources.put("infoButtonUsc4_4", "lapActiveTime");
        buttonSources.put("infoButtonUsc4_5", "lapAvgSpeedTotal");
        buttonSources.put("infoButtonUsc4_6", "lapAvgSpeedActive");
        buttonSources.put("infoButtonUsc4_7", "lapMaxSpeed");
        buttonSources.put("infoButtonUsc4_8", "lapAscent");
        buttonSources.put("infoButtonUsc4_9", "lapDescent");
        buttonSources.put("infoButtonUsc4_10", "lapAvgHeartRate");
        buttonSources.put("infoButtonUsc4_11", "lapAvgCadence");
        buttonSources.put("infoButtonUsc4_12", "lapMinAltitude");
        buttonSources.put("infoButtonUsc4_13", "lapMaxAltitude");

        buttonSources.put("infoButtonUsc5_1", "diagram");
        buttonSources.put("infoButtonUsc5_2", "speed");
        buttonSources.put("infoButtonUsc5_3", "altitude");
        buttonSources.put("infoButtonUsc5_4", "distance");
        buttonSources.put("infoButtonUsc5_5", "trainingTime");

        buttonSources.put("infoButtonUsc6_1", "map");
        buttonSources.put("infoButtonUsc6_2", "nearestWikipediaArticle");

        buttonSources.put("infoButtonUsc7_1", "speed");
        buttonSources.put("infoButtonUsc7_2", "gpsSpeed");
        buttonSources.put("infoButtonUsc7_3", "maxSpeed");
        buttonSources.put("infoButtonUsc7_4", "avgSpeedTotal");
        buttonSources.put("infoButtonUsc7_5", "avgSpeedActive");
        buttonSources.put("infoButtonUsc7_6", "calories");
        buttonSources.put("infoButtonUsc7_7", "distance");
        buttonSources.put("infoButtonUsc7_8", "odoDistance");
        buttonSources.put("infoButtonUsc7_9", "lapDistance");
        buttonSources.put("infoButtonUsc7_10", "trainingTime");
        buttonSources.put("infoButtonUsc7_11", "lapTime");
        buttonSources.put("infoButtonUsc7_12", "activeTime");
        buttonSources.put("infoButtonUsc7_13", "altitude");
        buttonSources.put("infoButtonUsc7_14", "totalAscent");
        buttonSources.put("infoButtonUsc7_15", "totalDescent");
        buttonSources.put("infoButtonUsc7_16", "pace");
        buttonSources.put("infoButtonUsc7_17", "avgPaceTotal");
        buttonSources.put("infoButtonUsc7_18", "avgPaceActive");

        buttonSources.put("infoButtonUsc8_1", "heartRateFollowDiagram");
        buttonSources.put("infoButtonUsc8_2", "speed");
        buttonSources.put("infoButtonUsc8_3", "avgSpeedTotal");
        buttonSources.put("infoButtonUsc8_4", "distance");
        buttonSources.put("infoButtonUsc8_5", "calories");
        buttonSources.put("infoButtonUsc8_6", "calConsumption");
        buttonSources.put("infoButtonUsc8_7", "avgCalConsumption");
        buttonSources.put("infoButtonUsc8_8", "power");
        buttonSources.put("infoButtonUsc8_9", "avgPower");
        buttonSources.put("infoButtonUsc8_10", "heartRate");
        buttonSources.put("infoButtonUsc8_11", "cadence");
        buttonSources.put("infoButtonUsc8_12", "heartEfficiency");
        buttonSources.put("infoButtonUsc8_13", "avgHeartEfficiency");

        buttonSources.put("infoButtonUsc9_1", "heading");
        buttonSources.put("infoButtonUsc9_2", "map");
        buttonSources.put("infoButtonUsc9_3", "timeOfDay");
        buttonSources.put("infoButtonUsc9_4", "arrivalTime");
        buttonSources.put("infoButtonUsc9_5", "trainingTime");
        buttonSources.put("infoButtonUsc9_6", "estimatedDuration");
        buttonSources.put("infoButtonUsc9_7", "distance");
        buttonSources.put("infoButtonUsc9_8", "remainingDistance");
        buttonSources.put("infoButtonUsc9_9", "virtualLead");
        buttonSources.put("infoButtonUsc9_10", "avgSpeedTotal");

        buttonSources.put("infoButtonUsc10_1", "speed");
        buttonSources.put("infoButtonUsc10_2", "mediumMap");
        buttonSources.put("infoButtonUsc10_3", "timeOfDay");
        buttonSources.put("infoButtonUsc10_4", "trainingTime");
        buttonSources.put("infoButtonUsc10_5", "speedFollowDiagram");
        buttonSources.put("infoButtonUsc10_6", "altitudeFollowDiagram");
        buttonSources.put("infoButtonUsc10_7", "maxSpeed");
        buttonSources.put("infoButtonUsc10_8", "avgSpeedTotal");
        buttonSources.put("infoButtonUsc10_9", "avgSpeedActive");
        buttonSources.put("infoButtonUsc10_10", "pace");
        buttonSources.put("infoButtonUsc10_11", "altitude");
        buttonSources.put("infoButtonUsc10_12", "distance");

        // Without an application context or its settings, nothing below is bound. activeHandlers
        // then stays empty, or holds only the page 1 bindings above, and getActiveHandler falls
        // back to "empty".
        AppContext app = AppContext.getInstance();
        if (app != null) {
            UserProfile settings = app.getSettings();
            if (settings != null) {
                // Each call uses the stored "ib_" value for the button when there is one, else the
                // default given here.
                bindInfoButton(settings, "infoButtonGPS_1", "signalQuality");
                bindInfoButton(settings, "infoButtonGPS_2", "satPanel");
                bindInfoButton(settings, "infoButtonGPS_3", "dilution");
                bindInfoButton(settings, "infoButtonGPS_4", "numberOfSatellites");
                bindInfoButton(settings, "infoButtonGPS_5", "freeMemory");
                bindInfoButton(settings, "infoButtonGPS_6", "latitude");
                bindInfoButton(settings, "infoButtonGPS_7", "gpsSpeed");
                bindInfoButton(settings, "infoButtonGPS_8", "altitude");
                bindInfoButton(settings, "infoButtonGPS_9", "longitude");
                bindInfoButton(settings, "infoButtonGPS_10", "dilutionFullDiagram");
                bindInfoButton(settings, "infoButtonGPS_11", "batteryLife");
                bindInfoButton(settings, "infoButtonHRM_1", "heartRate");
                bindInfoButton(settings, "infoButtonHRM_2", "cadence");
                bindInfoButton(settings, "infoButtonHRM_3", "heartRateFollowDiagram");
                bindInfoButton(settings, "infoButtonHRM_4", "cadenceFollowDiagram");
                bindInfoButton(settings, "infoButtonHRM_5", "avgHeartRate");
                bindInfoButton(settings, "infoButtonHRM_6", "avgCadence");
                bindInfoButton(settings, "infoButtonHRM_7", "maxHeartRate");
                bindInfoButton(settings, "infoButtonHRM_8", "maxCadence");
                bindInfoButton(settings, "infoButtonHRM_9", "numberOfHeartBeats");
                bindInfoButton(settings, "infoButtonHRM_10", "calories");
                bindInfoButton(settings, "infoButtonHRM_11", "temperature");
                bindInfoButton(settings, "infoButtonHRM_12", "hrmBatteryLife");

                // Covers pages 1 to 15 and indices 1 to 18, which is 270 buttons. Buttons without
                // a default are bound to "empty". This loop is skipped in the retryCount 4 case,
                // so the assignments above are not overwritten from the settings.
                if (AppState.retryCount != 4) {
                    for (int page = 1; page <= 15; ++page) {
                        for (int index = 1; index <= 18; ++index) {
                            String n = "infoButtonUsc" + page + "_" + index;
                            // For page 4 and index 2 the name is infoButtonUsc4_2, whose default
                            // is "lapTime". infoButtonUsc4_14 has no entry, so its default becomes
                            // "empty".
                            bindInfoButton(settings, n, this.getButtonSource(n));
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one registry; every later
     * call returns that same object.
     */
    public static synchronized InfoButtonRegistry getInstance() {
        if (instance == null) {
            instance = new InfoButtonRegistry();
        }
        return instance;
    }

    /**
     * Unknown button names give "empty" rather than null, so isSameSource can call equals on the
     * result.
     */
    String getButtonSource(String tag) {
        return buttonSources.containsKey(tag) ? (String) buttonSources.get(tag) : "empty";
    }

    /**
     * Stores the integer boxed as an Integer, replacing any earlier value for the same tag, and
     * returns the tag for the registerHandler calls that follow.
     */
    String declareField(String tag, int value) {
        defaultValues.put(tag, Integer.valueOf(value));
        return tag;
    }

    /**
     * Resets one page to its defaults and persists the result, using the same 1 to 18 index range
     * as the constructor. The source passed on is the very object getButtonSource returns, so
     * isSameSource holds and any stored "ib_" override is removed.
     */
    public void applyPage(int page) {
        // All indices 1 to 18 are visited whatever the page's defaults. Indices with no default
        // are forced to "empty", and their stored overrides are cleared.
        int index = 1;

        while (index <= 18) {
            // For page 3 and index 5 this yields infoButtonUsc3_5, whose default is "map".
            String n = "infoButtonUsc" + page + "_" + index;
            assignButton(n, getButtonSource(n), true);
            ++index;
        }
    }

    void bindInfoButton(UserProfile settings, String buttonName, String defaultSource) {
        // The default is passed to getParameter as the fallback for the key "ib_" plus the button
        // name. The result is applied without force, so loading at startup never writes settings
        // back.
        this.assignButton(buttonName, settings.getParameter("ib_" + buttonName, defaultSource), false);
    }

    /**
     * Looks the field up by source key. If no field is registered under that key, the button keeps
     * its previous field, yet a forced call still persists the key.
     */
    public void assignButton(String buttonName, String sourceKey, boolean force) {
        synchronized (this.activeHandlers) {
            DataField handler = this.getHandler(sourceKey);

            if (handler != null) {
                if (this.activeHandlers.containsKey(buttonName)) {
                    this.activeHandlers.remove(buttonName);
                }

                // Replaces the button's binding, so a button maps to exactly one field at a time.
                this.activeHandlers.put(buttonName, handler);
            }

            // Without force only the in-memory binding changes. A forced call expects
            // AppContext.getInstance() and its settings to be available, since both are used
            // directly.
            if (force) {
                // Only a source that differs from the default is stored in the settings
                if (this.isSameSource(buttonName, sourceKey)) {
                    // Forcing infoButtonUsc4_2 to "lapTime" matches its default and removes
                    // ib_infoButtonUsc4_2. Forcing it to "lapDistance" stores that value instead.
                    AppContext.getInstance().getSettings().removeParameter("ib_" + buttonName);
                } else {
                    AppContext.getInstance().getSettings().setParameter("ib_" + buttonName, sourceKey);
                }
            }
        }
    }

    /**
     * Keys all three structures by the field's getName(). A name registered twice keeps one entry
     * in each map but appears twice in keys, so getKeysForName would list it twice.
     */
    void registerHandler(String tag, DataField dataField) {
        this.nameByKey.put(dataField.getName(), tag);
        this.handlersByKey.put(dataField.getName(), dataField);
        this.keys.add(dataField.getName());
    }

    /**
     * Compares the candidate key with the button's default. Buttons without a buttonSources entry
     * compare against "empty".
     */
    boolean isSameSource(String buttonName, String bufferKey) {
        return getButtonSource(buttonName).equals(bufferKey);
    }

    /**
     * Returns the category tag of a field name, or null for a name never registered.
     */
    public String getKeyName(String key) {
        return (String) this.nameByKey.get(key);
    }

    /**
     * Returns the internal map itself, so a caller's changes alter the registry's category values.
     */
    public HashMap getDefaultValues() {
        return this.defaultValues;
    }

    /**
     * Returns null for an unknown key; assignButton relies on that to leave a button unchanged.
     */
    public DataField getHandler(String key) {
        return !this.handlersByKey.containsKey(key) ? null : (DataField) this.handlersByKey.get(key);
    }

    /**
     * Scans keys in registration order and keeps the names whose category tag equals the argument.
     * A tag with no fields, or a null tag, gives an empty Vector.
     */
    public Vector getKeysForName(String tag) {
        Vector out = new Vector();
        Enumeration ids = this.keys.elements();

        while (ids.hasMoreElements()) {
            String key = (String) ids.nextElement();

            if (((String) this.nameByKey.get(key)).equals(tag)) {
                out.add(key);
            }
        }

        return out;
    }

    /**
     * A button never assigned gets the field registered as "empty", or null if no field carries
     * that name.
     */
    public DataField getActiveHandler(String buttonName) {
        DataField handler;

        synchronized (this.activeHandlers) {
            if (!this.activeHandlers.containsKey(buttonName)) {
                handler = (DataField) this.handlersByKey.get("empty");
                return handler;
            } else {
                handler = (DataField) this.activeHandlers.get(buttonName);
                return handler;
            }
        }
    }

    /**
     * Unlike getHandler, an unknown key falls back to the "empty" field instead of returning null.
     */
    public DataField findHandler(String key) {
        return !this.handlersByKey.containsKey(key) ? (DataField) this.handlersByKey.get("empty") : (DataField) this.handlersByKey.get(key);
    }
}
