/*
 * Keeps the voice-announcement preferences and speaks training data through a VoiceSpeaker.
 * getInstance creates the single instance lazily. Its constructor loads the flags and the interval
 * from UserProfile, then starts the speaker and a background thread. That thread wakes once per
 * second and, when the time or distance interval has passed, calls announceCurrent, which builds
 * the spoken report in announceStatus. announceNewLap and announceBatteryWarning are not driven by
 * that loop and run only when invoked. Each boolean setter updates its field and writes it to the
 * settings as a "true" or "false" string under the matching key, so the next construction reads it
 * back.
 */
package unnamed;

import java.util.Calendar;

/**
 * Holds the voice announcement settings and periodically announces the current training data.
 */
public class TalkingInformationEngine implements Runnable {

    /**
     * Singleton.
     */
    static TalkingInformationEngine instance;

    /**
     * Assigned only by startEngine. updateVolume and speakIfDue check for null. announceStatus,
     * announceLap, formatDuration, readVolumePercent and setVolumePercent use it directly, so they
     * need startEngine to have run.
     */
    VoiceSpeaker speechEngine;

    /**
     * Timestamp when something was spoken.
     */
    long lastSpeakTime = 0;

    /**
     * String that was spoken last
     */
    String lastText = "";

    /**
     * Whether to say stuff at all.
     */
    final String speakEnabledKey = "speakEnabled";
    /**
     * The field initialisers take effect only when no settings object exists. Otherwise the
     * constructor replaces them with stored values, and some fallbacks there differ: speakEnabled,
     * playSounds, summaryOnStop and onlyDuringTraining fall back to true.
     */
    boolean speakEnabled = false;

    /**
     * Each key string is the settings name under which the constructor reads the flag and the
     * matching setter persists it.
     */
    final String playSoundsKey = "playSounds";
    /**
     * Whether to use sounds as signals.
     */
    boolean playSounds = false;

    final String summaryOnStopKey = "summaryOnStop";
    /**
     * Whether to perform summary when stopping the training.
     */
    boolean summaryOnStop = false;

    final String onlyDuringTrainingKey = "onlyDuringTraining";
    /**
     * Whether to announce only while the training is running.
     */
    boolean onlyDuringTraining = false;

    final String speakSpeedKey = "speakSpeed";
    /**
     * Include speed.
     */
    boolean speakSpeed = true;

    final String speakAverageSpeedKey = "speakAverageSpeed";
    /**
     * Include average speed.
     */
    boolean speakAverageSpeed = true;

    final String speakPaceKey = "speakPace";
    /**
     * Include current pace.
     */
    boolean speakPace = false;

    final String speakAveragePaceKey = "speakAveragePace";
    /**
     * Include average pace.
     */
    boolean speakAveragePace = false;

    final String speakDirectionKey = "speakDirection";
    /**
     * Include direction.
     */
    boolean speakDirection = true;

    final String speakDirectionOnlyOffRouteKey = "speakDirectionOnlyOffRoute";
    /**
     * Include direction only when off route.
     */
    boolean speakDirectionOnlyOffRoute = true;

    final String speakNaviRouteKey = "speakNaviRoute";
    /**
     * Include route navigation.
     */
    boolean speakNaviRoute = true;

    final String speakDistanceKey = "speakDistance";
    /**
     * Include distance.
     */
    boolean speakDistance = true;

    final String speakCaloriesKey = "speakCalories";
    /**
     * Include calories.
     */
    boolean speakCalories = true;

    final String speakHeartRateKey = "speakHeartRate";
    /**
     * Include heartrate.
     */
    boolean speakHeartRate = true;

    final String speakAltitudeKey = "speakAltitude";
    /**
     * Include altitude.
     */
    boolean speakAltitude = true;

    final String speakDistanceToWaypointKey = "speakDistanceToWaypoint";
    /**
     * Include distance to waypoint.
     */
    boolean speakDistanceToWaypoint = true;

    final String speakRemainingTimeKey = "speakRemainingTime";
    /**
     * Include remaining time to arrive.
     */
    boolean speakRemainingTime = true;

    final String speakEstimatedDurationKey = "speakEstimatedDuration";
    /**
     * Include total estimated duration to arrive.
     */
    boolean speakEstimatedDuration = true;

    final String speakArrivalTimeKey = "speakArrivalTime";
    /**
     * Include arrival time.
     */
    boolean speakArrivalTime = true;

    final String speakVirtualLeadKey = "speakVirtualLead";
    /**
     * Include virtual lead.
     */
    boolean speakVirtualLead = true;

    final String speakTimeKey = "speakTime";
    /**
     * Include time.
     */
    boolean speakTime = true;

    final String speakLapKey = "speakLap";
    /**
     * Include lap number and time.
     */
    boolean speakLap = true;

    final String speakTimeOfDayKey = "speakTimeOfDay";
    /**
     * Include time-of-day.
     */
    boolean speakTimeOfDay = false;

    final String speakGPSInfoKey = "speakGPSInfo";
    /**
     * Include GPS signal quality and available satellites.
     */
    boolean speakGPSInfo = true;

    final String speakBatteryWarningKey = "speakBatteryWarning";
    /**
     * Speak battery warning when reaching certain levels.
     */
    boolean speakBatteryWarning = true;

    final String speakWikipediaArticlesKey = "speakWikipediaArticles";
    /**
     * Read out Wikipedia articles.
     */
    boolean speakWikipediaArticles = false;

    /**
     * In run, a positive interval counts half minutes, zero stops periodic announcements, and a
     * negative one is a distance step. When read in the constructor, values from -1 to -249 are
     * multiplied by 1000, so -2 becomes -2000, while -250 or lower is kept as stored.
     */
    final String speakEveryXHalfMinutesKey = "speakEveryXHalfMinutes";
    /**
     * Speak the current data every X half minutes (6 corresponds to three minutes); negative values denote a distance interval.
     */
    int intervalHalfMinutes = 6;

    /**
     * Reference time of the last periodic announcement.
     */
    long lastSpeakTimeMs = 0;

    /**
     * Reference distance for distance-based announcements. It uses the same unit-scaled integer as
     * run's currentDistance and only ever moves in whole interval steps, except when it is reset.
     */
    int lastIntervalDistance = 0;

    final String speakerVolumeKey = "speakerVolume";
    /**
     * Percent value, 0 to 100. getSpeakerVolume refreshes it from the speech engine when one
     * exists.
     */
    int speakerVolume = 100;

    /**
     * Highest session lap count already announced. announceNewLap speaks only when the session's
     * count goes above it.
     */
    int lapCount = 0;

    /**
     * Battery reading from the previous announceBatteryWarning call. It starts at 100, so the
     * first reading below a threshold triggers that threshold's warning.
     */
    byte lastValue = 100;

    /**
     * If getSettings returns null, nothing is loaded, no speaker or thread is started, and
     * speechEngine stays null.
     */
    public TalkingInformationEngine() {
        // Load settings
        UserProfile settings = AppContext.getInstance().getSettings();
        if (settings != null) {
            speakEnabled = settings.getBooleanParameter(speakEnabledKey, true);
            playSounds = settings.getBooleanParameter(playSoundsKey, true);
            summaryOnStop = settings.getBooleanParameter(summaryOnStopKey, true);
            onlyDuringTraining = settings.getBooleanParameter(onlyDuringTrainingKey, true);
            speakSpeed = settings.getBooleanParameter(speakSpeedKey, true);
            speakAverageSpeed = settings.getBooleanParameter(speakAverageSpeedKey, true);
            speakPace = settings.getBooleanParameter(speakPaceKey, false);
            speakAveragePace = settings.getBooleanParameter(speakAveragePaceKey, false);
            speakDirection = settings.getBooleanParameter(speakDirectionKey, true);
            speakDirectionOnlyOffRoute = settings.getBooleanParameter(speakDirectionOnlyOffRouteKey, true);
            speakNaviRoute = settings.getBooleanParameter(speakNaviRouteKey, true);
            speakDistance = settings.getBooleanParameter(speakDistanceKey, true);
            speakAltitude = settings.getBooleanParameter(speakAltitudeKey, true);
            speakCalories = settings.getBooleanParameter(speakCaloriesKey, true);
            speakHeartRate = settings.getBooleanParameter(speakHeartRateKey, true);
            speakDistanceToWaypoint = settings.getBooleanParameter(speakDistanceToWaypointKey, true);
            speakRemainingTime = settings.getBooleanParameter(speakRemainingTimeKey, true);
            speakEstimatedDuration = settings.getBooleanParameter(speakEstimatedDurationKey, true);
            speakArrivalTime = settings.getBooleanParameter(speakArrivalTimeKey, true);
            speakVirtualLead = settings.getBooleanParameter(speakVirtualLeadKey, true);
            speakTime = settings.getBooleanParameter(speakTimeKey, true);
            speakLap = settings.getBooleanParameter(speakLapKey, true);
            speakTimeOfDay = settings.getBooleanParameter(speakTimeOfDayKey, false);
            speakGPSInfo = settings.getBooleanParameter(speakGPSInfoKey, true);
            speakBatteryWarning = settings.getBooleanParameter(speakBatteryWarningKey, true);
            speakWikipediaArticles = settings.getBooleanParameter(speakWikipediaArticlesKey, false);

            // The last-speak time is set to now before the interval is loaded, so the first timed
            // announcement comes one full interval after construction.
            resetLastSpeakTime();
            intervalHalfMinutes = settings.getIntParameter(speakEveryXHalfMinutesKey, 6);

            // Negative values denote a distance interval; small ones are scaled by 1000
            if (intervalHalfMinutes < 0 && intervalHalfMinutes > -250)
                intervalHalfMinutes *= 1000;

            // Start the engine

            if (AppState.retryCount != 4) {
                // When AppState.retryCount equals 4, neither the speaker nor the thread is
                // started, and speakEnabled is set to false in memory only, without being
                // persisted.
                startEngine();

                // The thread runs this object's run loop and is kept so that stopEngine can
                // interrupt it.
                engineThread = new Thread(this);
                engineThread.setName("talkingInformationEngine");
                engineThread.start();
            } else {
                speakEnabled = false;
            }

        }
    }

    /**
     * synchronized makes concurrent first calls build a single instance. The constructor,
     * including starting the thread, runs while the class lock is held.
     */
    public static synchronized TalkingInformationEngine getInstance() {
        if (instance == null) {
            instance = new TalkingInformationEngine();
        }

        return instance;
    }

    /**
     * The text gets a "[ding] " prefix when playSounds is on, and an extra translated word when
     * announceNumbers is true. It goes through speak, so the speakEnabled check and the ten-second
     * repeat filter apply. Two identical warnings within ten seconds therefore produce one
     * announcement.
     */
    void announceDing(boolean announceNumbers) {
        speak((isPlaySounds() ? "[ding] " : "") + Strings.getLine(396) + ": " + (announceNumbers ? Strings.getLine(778) + " " : "") + Strings.getLine(390), true);
    }

    public boolean isSpeakWikipediaArticles() {
        return speakWikipediaArticles;
    }

    public int getIntervalHalfMinutes() {
        return intervalHalfMinutes;
    }

    /**
     * If no speech engine exists, the value last stored is returned unchanged.
     */
    public int getSpeakerVolume() {
        updateVolume();
        return speakerVolume;
    }

    public void updateVolume() {
        if (speechEngine != null) {
            speakerVolume = readVolumePercent();
        }
    }

    /**
     * Sets the speaker's language from the recorder configuration and reads its volume before
     * start is called.
     */
    public void startEngine() {
        // Create and start the speaking engine
        speechEngine = VoiceSpeaker.getInstance();
        speechEngine.setLanguage(AppContext.getInstance().getRecorder().getVoiceLanguage());
        updateVolume();

        speechEngine.start();
    }

    /**
     * Makes the next timed announcement in run fall one full interval from now.
     */
    public void resetLastSpeakTime() {
        lastSpeakTimeMs = TimeUtil.now();
    }

    /**
     * The interrupt only cuts the current one-second sleep short. run catches it and keeps looping
     * until AppState.stopped is set.
     */
    public void stopEngine() {
        if (engineThread != null) {
            engineThread.interrupt();
        }
    }

    Thread engineThread;


    /**
     * Returns volume as percentage (0 to 100).
     */
    public int readVolumePercent() {
        // Converts the engine's 0 to 255 volume to percent with integer division. For example, 255
        // gives 100 and 128 gives 50 (12800 / 255 = 50.2, truncated).
        return speechEngine.getVolume() * 100 / 255;
    }

    /**
     * Announces the current training data.
     */
    public void announceCurrent() {
        // Passes statusLine false, so onlyDuringTraining applies and the route, speed and pace
        // parts are included. Passes appendRest false to every speech call.
        announceStatus(false, false);
    }

    /**
     * Vibration happens whenever the recorder enables it, even when speaking is off. With 3 stored
     * laps, the engine is given lap number 4 and the lapTime of the third stored entry. No stored
     * laps means nothing is spoken.
     */
    public void announceLap(TrainingProfile profile) {
        AppContext context = AppContext.getInstance();
        Configuration recorder = context.getRecorder();
        if (recorder.isVibrationEnabled()) {
            VibratorHelper.vibrate();
        }
        if (speakEnabled && speakLap) {
            int count = profile.getLaps().size();
            if (count > 0) {
                LapStats lastLap = (LapStats) profile.getLaps().elementAt(count - 1);
                speechEngine.speakLap(count + 1, lastLap.lapTime, true);
            }
        }
    }

    public void announceNewLap() {
        AppContext context = AppContext.getInstance();
        TrainingProfile currentSession = context.getSession();

        // The guard makes each increase of the session's lap count trigger a single announcement.
        // A count that stays the same or drops is ignored.
        if (currentSession != null && currentSession.lapCount > lapCount) {
            lapCount = currentSession.lapCount;

            announceLap(currentSession);
        }
    }

    public void announceBatteryWarning() {
        // With thresholds 30, 20, 15, 10 and 5 and lastValue 100, a reading of 25 warns (below 30)
        // and becomes lastValue. A later 18 warns (below 20). A drop from 18 to 3 hits the below-5
        // test first and warns only once.
        byte batteryLevel = (byte) BatteryMonitor.batteryLevel;

        // A reading of 0, or the warning switched off, returns before lastValue is updated, so
        // the reading is ignored entirely. The lowest threshold is tested first, so a drop across
        // several thresholds gives a single warning. Below 15 the announcement includes numbers.
        if (batteryLevel == 0 || !speakBatteryWarning)
            return;
        else if (batteryLevel < 5 && lastValue >= 5)
            announceDing(true);
        else if (batteryLevel < 10 && lastValue >= 10)
            announceDing(true);
        else if (batteryLevel < 15 && lastValue >= 15)
            announceDing(true);
        else if (batteryLevel < 20 && lastValue >= 20)
            announceDing(false);
        else if (batteryLevel < 30 && lastValue >= 30)
            announceDing(false);

        // Only non-zero readings taken while warnings are enabled are stored. Because lastValue
        // follows the reading up as well as down, recharging to 35 and falling to 28 gives the
        // below-30 warning again.
        lastValue = batteryLevel;
    }

    /**
     * Returns the spoken text for the given duration.
     */
    public String formatDuration(long duration) {
        // Needs startEngine to have run; there is no null check here.
        return speechEngine.formatDuration(duration);
    }

    /**
     * The value is stored and persisted as given. The constructor's scaling of small negative
     * values happens only when settings are read at construction.
     */
    public void setActiveIndex(int activeIndex) {
        this.intervalHalfMinutes = activeIndex;
        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakEveryXHalfMinutesKey, "" + intervalHalfMinutes);
    }

    /**
     * Speaks the text unless it repeats the last text within ten seconds.
     *
     * @param text            String to be spoken
     * @param clear           Passed on to the speech engine
     * @param talkIfDisabeled Speak even if speaking is disabled
     */
    public void speak(String text, boolean clear, boolean talkIfDisabeled) {
        // append is always true on this path. Only clear and the disabled override are chosen by
        // the caller.
        speakIfDue(text, clear, true, talkIfDisabeled);
    }

    public void speak(String text, boolean clear) {
        speak(text, clear, false);
    }

    /**
     * Text differing from the last one is always accepted. The same text is accepted again only
     * after 10000 ms; for example, it is suppressed at 4 s and spoken at 10 s. lastText and
     * lastSpeakTime are updated even when no speech engine exists. This timestamp is separate from
     * lastSpeakTimeMs, which drives the periodic schedule.
     */
    public void speakIfDue(String text, boolean clear, boolean append, boolean speakIfDisabled) {
        if ((speakEnabled || speakIfDisabled) && (
                !text.equals(lastText) ||
                TimeUtil.now() - lastSpeakTime >= 10000)) {

            lastText = text;
            lastSpeakTime = TimeUtil.now();

            if (speechEngine != null) {
                speechEngine.say(text, append, clear);
            }
        }
    }

    public void setSpeakEnabled(boolean speakEnabled) {
        this.speakEnabled = speakEnabled;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakEnabledKey, "" + speakEnabled);
    }

    /**
     * statusLine true skips the onlyDuringTraining check and leaves out time of day, the
     * route-based parts, speed and pace. appendRest is passed to every speech call. Each part is
     * spoken independently, and parts whose value is zero or missing are left out. Nothing is
     * spoken when speaking is off or there is no session.
     */
    public void announceStatus(boolean statusLine, boolean appendRest) {
        if (!speakEnabled)
            return;

        AppContext context = AppContext.getInstance();
        TrainingProfile currentSession = context.getSession();

        if (currentSession != null) {
            TrackPoint lastPoint = currentSession.getLastPoint();

            String dun = UnitFormat.distanceUnitName();
            String aun = UnitFormat.altitudeUnitName();
            // Uppercases the speed unit name and removes slashes, so "km/h" becomes "KMH".
            String sun = UnitFormat.speedUnitName().toUpperCase().replace("/", "");

            // Counts as recording only while the timer runs and is not paused. A paused session
            // stops periodic reports when onlyDuringTraining is on.
            boolean recording = currentSession.getTimer().isRunning() && !currentSession.getTimer().isPaused();
            if (!recording && onlyDuringTraining && !statusLine)
                return;

            // Time
            if (speakTime) {
                long elapsedMs = currentSession.getTimer().getMovingTime();
                if (elapsedMs > 0) speechEngine.speakAltitude(elapsedMs, appendRest);
            }

            if (speakTimeOfDay && !statusLine)
                speechEngine.speakCurrentTime(appendRest);

            // Measured distance
            if (speakDistance && lastPoint != null) {
                if (currentSession.trackDistance > 0) {
                    // trackDistance is divided by 1000 before formatting. For example, 12345
                    // becomes 12.345 before UnitFormat rounds it.
                    String distanceText = Strings.getLine(22) + " " + UnitFormat.formatDistanceDefault(currentSession.trackDistance / 1000.0);
                    speechEngine.say(distanceText + " " + dun, appendRest, false);
                }
            }

            // Distance to next waypoint
            if (speakDistanceToWaypoint && lastPoint != null && !statusLine) {
                TrackManager rs = context.getReportStore();
                Segment r = rs.getRoute();
                if (r != null) {
                    String distanceText = Strings.getLine(326) + " " +
                            UnitFormat.formatDistanceDefault(rs.getTotalDistance() / 1000.0) + " " + dun;
                    speechEngine.say(distanceText, appendRest, false);
                }
            }

            if (speakRemainingTime && lastPoint != null && !statusLine) {
                TrackManager rs = context.getReportStore();
                Segment r = rs.getRoute();
                if (r != null) {
                    // computeEta is called again in each ETA-based part, so the remaining time,
                    // the duration and the arrival time can each see a slightly different
                    // estimate.
                    int secondsTotal = rs.computeEta();
                    if (secondsTotal > 0) {
                        speechEngine.speakPace(secondsTotal * 1000L, appendRest);
                    }
                }
            }

            // Estimated duration
            if (speakEstimatedDuration && lastPoint != null && !statusLine) {
                TrackManager rs = context.getReportStore();
                int secondsLeft = rs.computeEta();

                if (secondsLeft > 0) {
                    TrainingProfile session = context.getSession();
                    // Adds the moving time in whole seconds to the remaining seconds. For example,
                    // 1200 s remaining plus 1800000 ms moving gives 3000 s, passed on as 3000000
                    // ms.
                    secondsLeft += (int) (session.getTimer().getMovingTime() / 1000);

                    speechEngine.speakDistance(secondsLeft * 1000L, appendRest);
                }
            }

            // Arrival time
            if (speakArrivalTime && lastPoint != null && !statusLine) {
                TrackManager rs = context.getReportStore();
                int seconds = rs.computeEta();

                if (seconds > 0) {
                    Calendar calendar = Calendar.getInstance();
                    // The arrival moment is the current local time plus the estimated seconds.
                    // Calendar carries overflow into the hour and day.
                    calendar.add(Calendar.SECOND, seconds);
                    speechEngine.speakCalendar(calendar, appendRest);
                }
            }

            // Virtual lead
            if (speakVirtualLead && lastPoint != null && !statusLine) {
                Segment r = context.getReportStore().getRoute();
                if (r != null) {
                    int timeAhead = r.getTimeAhead();
                    // Integer.MIN_VALUE marks a lead that is unavailable. A positive value selects
                    // one phrase, and zero or negative selects the other. The magnitude is passed
                    // in milliseconds, so -90 becomes 90000 ms.
                    if (timeAhead != Integer.MIN_VALUE) {
                        String aheadBehind = timeAhead > 0 ? Strings.getLine(766) : Strings.getLine(767);
                        speechEngine.speakWithDuration(Strings.getLine(483), aheadBehind, Math.abs(timeAhead) * 1000L, appendRest);
                    }
                }
            }

            // Altitude
            if (speakAltitude && lastPoint != null) {
                double altitude = currentSession.getLastPoint().position.distance;
                // A zero value is skipped, so an altitude of exactly 0 is never spoken.
                if (altitude != 0) {
                    String altitudeText = Strings.getLine(25) + " " + UnitFormat.formatAltitudeDefault(altitude);
                    speechEngine.say(altitudeText + " " + aun, appendRest, false);
                }
            }

            // Speed
            if (speakSpeed && lastPoint != null && !statusLine && lastPoint.speed > 0) {
                String speedString = Strings.getLine(63) + " " + UnitFormat.formatDistanceShortDefault(lastPoint.speed);
                speechEngine.say(speedString + " " + sun, appendRest, false);
            }

            // Average speed
            if (speakAverageSpeed && currentSession.avgSpeedTotal > 0) {
                speechEngine.speakText(UnitFormat.formatDistanceShortDefault(currentSession.avgSpeedTotal) + " " + sun, appendRest);
            }

            // Pace
            if (speakPace && lastPoint != null && !statusLine && lastPoint.speed > 0) {
                // The duration in ms is 60 / speed × 60000. For example, a speed of 12 gives 5 ×
                // 60000 = 300000 ms. For non-metric units it is divided by 0.621371, which turns
                // 300000 into about 482803. The speed > 0 guard prevents division by zero.
                double timeHours = 60.0 / lastPoint.speed;
                long deltaT = 0;

                if (UnitFormat.distanceUnit == DistanceUnit.METERS)
                    deltaT = (long) (timeHours * 60000.0);
                else
                    deltaT = (long) (timeHours * 60000.0 / 0.621371);

                speechEngine.speakWithDuration(Strings.getLine(330), "", deltaT, appendRest);
            }

            // Average pace
            if (speakAveragePace && currentSession.avgSpeedTotal > 0) {
                // Same arithmetic as the current pace, using the session's average speed. An
                // average of 10 gives 360000 ms in metric units.
                double timeHours = 60.0 / currentSession.avgSpeedTotal;
                long deltaT = 0;

                if (UnitFormat.distanceUnit == DistanceUnit.METERS)
                    deltaT = (long) (timeHours * 60000.0);
                else
                    deltaT = (long) (timeHours * 60000.0 / 0.621371);

                speechEngine.speakElapsedTime(deltaT, appendRest);
            }

            // Calories
            if (speakCalories && lastPoint != null) {
                // calculateCalories is evaluated twice. The int cast applies before /1000, so
                // 452300.7 is spoken as 452.
                if (currentSession.calculateCalories() > 0) {
                    speechEngine.say("" + (int) currentSession.calculateCalories() / 1000 + " " + Strings.getLine(196), appendRest, false);
                }
            }

            // Heartrate
            if (speakHeartRate && lastPoint != null && lastPoint.satelliteQuality > 0) {
                speechEngine.say("" + Strings.getLine(641) + " " + lastPoint.satelliteQuality + ' ' + "BPM", appendRest, false);
            }
        }
    }

    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(playSoundsKey, "" + playSounds);
    }

    public boolean isSpeakEnabled() {
        return speakEnabled;
    }

    /**
     * Persists the percent, then applies it through setVolumePercent. That needs a started speech
     * engine.
     */
    public void setSpeakerVolume(int volume) {
        speakerVolume = volume;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakerVolumeKey, "" + volume);

        setVolumePercent(speakerVolume);
    }

    /**
     * Steps the reference forward in whole intervals until it lies within one interval of now,
     * which keeps the schedule aligned and skips missed slots instead of replaying them. For
     * example, with 180 s, a reference at 0 and now at 400 s, it moves 0 → 180 → 360, so the next
     * announcement falls due at 540 s. seconds must be positive for the loop to end; run only
     * calls it with a positive interval.
     */
    public void advanceLastSpeakTime(int seconds) {
        long now = TimeUtil.now();
        long seconds_ms = seconds * 1000L;

        while (lastSpeakTimeMs < now - seconds_ms)
            lastSpeakTimeMs += seconds_ms;
    }

    public void setSummaryOnStop(boolean summaryOnStop) {
        this.summaryOnStop = summaryOnStop;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(summaryOnStopKey, "" + summaryOnStop);
    }


    /**
     * Integer conversion back to the 0 to 255 scale. For example, 50 becomes 12750 / 100 = 127.
     */
    public void setVolumePercent(int percent) {
        speechEngine.setVolume(percent * 255 / 100);
    }

    public boolean isPlaySounds() {
        return playSounds;
    }

    public void setOnlyDuringTraining(boolean onlyDuringTraining) {
        this.onlyDuringTraining = onlyDuringTraining;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(onlyDuringTrainingKey, "" + onlyDuringTraining);
    }

    public boolean isSummaryOnStop() {
        return summaryOnStop;
    }

    public void setSpeakSpeed(boolean speakSpeed) {
        this.speakSpeed = speakSpeed;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakSpeedKey, "" + speakSpeed);
    }

    public boolean isOnlyDuringTraining() {
        return onlyDuringTraining;
    }

    public boolean isSpeakSpeed() {
        return speakSpeed;
    }

    public void setSpeakAverageSpeed(boolean speakAverageSpeed) {
        this.speakAverageSpeed = speakAverageSpeed;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakAverageSpeedKey, "" + speakAverageSpeed);
    }

    public boolean isSpeakAverageSpeed() {
        return speakAverageSpeed;
    }

    public void setSpeakPace(boolean speakPace) {
        this.speakPace = speakPace;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakPaceKey, "" + speakPace);
    }

    public boolean isSpeakPace() {
        return speakPace;
    }

    public void setSpeakAveragePace(boolean speakAveragePace) {
        this.speakAveragePace = speakAveragePace;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakAveragePaceKey, "" + speakAveragePace);
    }

    public boolean isSpeakAveragePace() {
        return speakAveragePace;
    }

    public void setSpeakDirection(boolean speakDirection) {
        this.speakDirection = speakDirection;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakDirectionKey, "" + speakDirection);
    }

    public boolean isSpeakDirection() {
        return speakDirection;
    }

    public void setSpeakDirectionOnlyOffRoute(boolean speakDirectionOnlyOffRoute) {
        this.speakDirectionOnlyOffRoute = speakDirectionOnlyOffRoute;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakDirectionOnlyOffRouteKey, "" + speakDirectionOnlyOffRoute);
    }

    public boolean isSpeakDirectionOnlyOffRoute() {
        return speakDirectionOnlyOffRoute;
    }

    public void setSpeakNaviRoute(boolean speakNaviRoute) {
        this.speakNaviRoute = speakNaviRoute;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakNaviRouteKey, "" + speakNaviRoute);
    }

    public boolean isSpeakNaviRoute() {
        return speakNaviRoute;
    }

    public void setSpeakDistance(boolean speakDistance) {
        this.speakDistance = speakDistance;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakDistanceKey, "" + speakDistance);
    }

    public boolean isSpeakDistance() {
        return speakDistance;
    }

    public void setSpeakCalories(boolean speakCalories) {
        this.speakCalories = speakCalories;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakCaloriesKey, "" + speakCalories);
    }

    public boolean isSpeakCalories() {
        return speakCalories;
    }

    public void setSpeakHeartRate(boolean speakHeartRate) {
        this.speakHeartRate = speakHeartRate;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakHeartRateKey, "" + speakHeartRate);
    }

    public boolean isSpeakHeartRate() {
        return speakHeartRate;
    }

    public void setSpeakAltitude(boolean speakAltitude) {
        this.speakAltitude = speakAltitude;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakAltitudeKey, "" + speakAltitude);
    }

    public boolean isSpeakAltitude() {
        return speakAltitude;
    }

    public void setSpeakDistanceToWaypoint(boolean speakDistanceToWaypoint) {
        this.speakDistanceToWaypoint = speakDistanceToWaypoint;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakDistanceToWaypointKey, "" + speakDistanceToWaypoint);
    }

    public boolean isSpeakDistanceToWaypoint() {
        return speakDistanceToWaypoint;
    }

    public void setSpeakRemainingTime(boolean speakRemainingTime) {
        this.speakRemainingTime = speakRemainingTime;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakRemainingTimeKey, "" + speakRemainingTime);
    }

    public boolean isSpeakRemainingTime() {
        return speakRemainingTime;
    }

    public void setSpeakEstimatedDuration(boolean speakEstimatedDuration) {
        this.speakEstimatedDuration = speakEstimatedDuration;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakEstimatedDurationKey, "" + speakEstimatedDuration);
    }

    public boolean isSpeakEstimatedDuration() {
        return speakEstimatedDuration;
    }

    /**
     * The loop checks once per second and ends only when AppState.stopped is set. Exceptions from
     * announceCurrent are swallowed so that a failed announcement does not end the thread.
     */
    @Override
    public void run() {
        while (!AppState.stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            if (speakEnabled && intervalHalfMinutes != 0) {
                // If setting is negative then announcements are based on distance
                if (intervalHalfMinutes < 0) {
                    // For example, a stored -2 was scaled to -2000 in the constructor, so the step
                    // here is 2000.
                    int distanceDelta = -intervalHalfMinutes;

                    boolean imperial = UnitFormat.distanceUnit != DistanceUnit.METERS;

                    // For non-metric units, trackDistance is multiplied by 0.621371 before
                    // truncation, so the step and the reference are compared in that scaled unit.
                    int currentDistance = (int) (AppContext.getInstance().getSession().trackDistance * (imperial ? 0.621371 : 1.0));
                    int sinceLastHalfMile = currentDistance - lastIntervalDistance;

                    // If the current distance is below the last distance by more than the tolerance
                    if (sinceLastHalfMile + 5 < 0) {
                        // Reset the last speak "distance"
                        lastIntervalDistance = currentDistance;
                    }

                    // Allow a small tolerance before the interval is reached
                    if (sinceLastHalfMile + 5 >= distanceDelta) {
                        // With a step of 2000, a reference of 0 and a current distance of 1996,
                        // the 5-unit tolerance gives 2001 ≥ 2000, so the announcement fires a
                        // little early rather than being missed between one-second checks.
                        try {
                            announceCurrent();
                        } catch (Exception ignored) {
                        }

                        // The distance is read again after speaking, because the session may have
                        // moved on while the announcement ran.
                        currentDistance = (int) (AppContext.getInstance().getSession().trackDistance * (imperial ? 0.621371 : 1.0));

                        // Advance the reference distance in whole intervals
                        while (lastIntervalDistance + distanceDelta <= currentDistance + 5) {
                            // Continuing the example, the reference goes 0 → 2000. The next step,
                            // 4000, is greater than 2001, so it stops there, and one announcement
                            // covers any steps that were skipped.
                            lastIntervalDistance += distanceDelta;
                        }
                    }
                } else {
                    // Speak once the configured interval has passed
                    if ((int) ((TimeUtil.now() - lastSpeakTimeMs) / 1000) >= intervalHalfMinutes * 30) {
                        // The schedule is advanced before announcing, so a slow or failing
                        // announcement does not delay the next slot. With the default 6, the
                        // period is 180 s.
                        advanceLastSpeakTime(intervalHalfMinutes * 30);
                        try {
                            announceCurrent();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    public void setSpeakArrivalTime(boolean speakArrivalTime) {
        this.speakArrivalTime = speakArrivalTime;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakArrivalTimeKey, "" + speakArrivalTime);
    }

    public boolean isSpeakArrivalTime() {
        return speakArrivalTime;
    }

    public void setSpeakVirtualLead(boolean speakVirtualLead) {
        this.speakVirtualLead = speakVirtualLead;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakVirtualLeadKey, "" + speakVirtualLead);
    }

    public boolean isSpeakVirtualLead() {
        return speakVirtualLead;
    }

    public void setSpeakTime(boolean speakTime) {
        this.speakTime = speakTime;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakTimeKey, "" + speakTime);
    }

    public boolean isSpeakTime() {
        return speakTime;
    }

    /**
     * announceLap reads this flag at each lap, so a change applies from the next lap on.
     */
    public void setSpeakLap(boolean speakLap) {
        this.speakLap = speakLap;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakLapKey, "" + speakLap);
    }

    public boolean isSpeakLap() {
        return speakLap;
    }

    public void setSpeakTimeOfDay(boolean speakTimeOfDay) {
        this.speakTimeOfDay = speakTimeOfDay;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakTimeOfDayKey, "" + speakTimeOfDay);
    }

    public boolean isSpeakTimeOfDay() {
        return speakTimeOfDay;
    }

    public void setSpeakGPSInfo(boolean speakGPSInfo) {
        this.speakGPSInfo = speakGPSInfo;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakGPSInfoKey, "" + speakGPSInfo);
    }

    public boolean isSpeakGPSInfo() {
        return speakGPSInfo;
    }

    /**
     * announceBatteryWarning returns before storing the reading while this flag is off. After it
     * is turned back on, new readings are compared with the last one stored while it was on.
     */
    public void setSpeakBatteryWarning(boolean speakBatteryWarning) {
        this.speakBatteryWarning = speakBatteryWarning;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakBatteryWarningKey, "" + speakBatteryWarning);
    }

    public boolean isSpeakBatteryWarning() {
        return speakBatteryWarning;
    }

    public void setSpeakWikipediaArticles(boolean speakWikipediaArticles) {
        this.speakWikipediaArticles = speakWikipediaArticles;

        AppContext context = AppContext.getInstance();
        context.getSettings().setParameter(speakWikipediaArticlesKey, "" + speakWikipediaArticles);
    }
}
