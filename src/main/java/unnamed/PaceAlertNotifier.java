/*
 * Checks the running session against the current interval of an interval-training plan and speaks
 * or vibrates on a lap change or when speed or heart rate stays outside the interval's limits.
 * checkAlerts is meant to be called repeatedly and returns early unless interval training is on,
 * the plan has a duration or distance, and the timer is running with a last point and nonzero
 * moving time. Each out-of-range condition keeps its own start time and must last 15 s before it
 * alerts, while alerts of one kind, speed or heart rate, share a 35 s throttle. reset clears the
 * lap and speed timing.
 */
package unnamed;

public class PaceAlertNotifier
{
    static PaceAlertNotifier instance;
    TalkingInformationEngine       speaker = TalkingInformationEngine.getInstance();
    /**
     * Starts at -1 so the first check always announces the current lap.
     */
    int                     lastLap = -1;
    /**
     * Shared by the too-fast and too-slow speed alerts, so one of them silences the other for 35
     * s.
     */
    long                    lastAlertTime = 0;
    /**
     * When the speed first dropped below the interval minimum; 0 means not currently too slow.
     */
    long                    paceStartTime = 0;
    /**
     * When the speed first rose above the interval maximum; 0 means not currently too fast.
     */
    long                    pauseStartTime = 0;
    /**
     * Shared throttle for both heart-rate alerts, kept apart from the speed throttle.
     */
    long                    lastHeartRateAlertTime = 0;
    long                    heartRateSlowStartTime = 0;
    long                    heartRateStartTime = 0;

    public static synchronized PaceAlertNotifier getInstance()
    {
        if (instance == null)
            instance = new PaceAlertNotifier();

        return instance;
    }

    void announce(final String text)
    {
        speaker.speak(text, true);
    }

    /**
     * True once now reaches startTimeMs + intervalMs; with a start of 0 the throttle passes as
     * soon as now reaches the interval.
     */
    boolean hasElapsed(long startTimeMs, long intervalMs)
    {
        return startTimeMs + intervalMs <= TimeUtil.now();
    }

    /**
     * Resets the lap and alert timing state.
     */
    public void reset()
    {
        // The heart-rate timing fields are not cleared here.
        lastLap = -1;
        lastAlertTime = 0;
        pauseStartTime = 0;
        paceStartTime = 0;
    }

    /**
     * Checks lap state and emits alerts/announcements when necessary.
     */
    public void checkAlerts()
    {
        AppContext appContext = AppContext.getInstance();

        if (appContext == null)
            return;

        IntervalTraining routeSet = appContext.getRouteSet();

        if (appContext.getRecorder().isIntervalTrainingEnabled() == false)
            return;

        // A plan with neither total duration nor total distance has no intervals to follow.
        if (routeSet.getTotalDuration() == 0 && routeSet.getTotalDistance() == 0)
            return;

        TrainingProfile session = appContext.getSession();

        if (session == null)
            return;

        if (session.getTimer().isRunning() == false)
            return;

        TrackPoint point = session.getLastPoint();

        if (point == null)
            return;

        // Moving time is used, so paused time does not advance the interval.
        long elapsedMs = session.getTimer().getMovingTime();

        if (elapsedMs == 0)
            return;

        int elapsedSeconds = (int) (elapsedMs / 1000);
        double distance = session.trackDistance;
        // The interval index depends on both elapsed whole seconds and track distance, and its
        // limits drive every check below.
        int lap = routeSet.getIntervalIndex(elapsedSeconds, distance);
        WorkoutThresholds interval = routeSet.getInterval(lap);
        // Upper-cased with slashes removed, so "km/h" becomes "KMH" for speech.
        String speedUnit = UnitFormat.speedUnitName().toUpperCase().replace("/", "");

        // Any change of index is announced, including a step back to an earlier interval.
        if (lastLap != lap)
        {
            lastLap = lap;

            // vibrate/announce when changing lap
            if (appContext.getRecorder().isVibrationEnabled())
                VibratorHelper.vibrate();

            if (speaker.isSpeakEnabled())
            {
                // Laps are spoken one-based, so index 0 is announced as lap 1.
                String newText = Strings.getLine(567) + " " + (lap+1) + " ";

                // Interval length is spoken only when the plan has more than one interval, in
                // distance or time form as the plan is set up.
                if (routeSet.getIntervals().size() > 1)
                {
                    if (routeSet.isDistanceMode())
                        newText += " "+Strings.getLine(22)+" "+UnitFormat.formatDistanceDefault(interval.distanceKm)+" "+UnitFormat.paceUnitName();
                    else
                        newText += " "+Strings.getLine(103)+" "+speaker.formatDuration(interval.defaultCadence * 1000L);
                }

                if (speaker.isSpeakSpeed())
                    newText += " "+Strings.getLine(63)+" "+String.format("%.1f", interval.minSpeedKmh)+" "+speedUnit+" "+Strings.getLine(781)+" "+String.format("%.1f", interval.maxSpeedKmh)+" "+speedUnit;

                if (speaker.isSpeakPace())
                {
                    // Example: a minimum of 10 km/h gives 60/10*60000 = 360000 ms, i.e. 6:00 per
                    // km.
                    long minPace = (long) ((60.0 / interval.minSpeedKmh) * 60000); // pace in ms per km
                    long maxPace = (long) ((60.0 / interval.maxSpeedKmh) * 60000); // pace in ms per km
                    // The faster pace, from the maximum speed, is spoken first, so the range reads
                    // from low to high.
                    newText += " "+Strings.getLine(330)+" "+speaker.formatDuration(maxPace)+" "+Strings.getLine(781)+" "+speaker.formatDuration(minPace);
                }

                if (speaker.isSpeakHeartRate())
                    newText += " "+Strings.getLine(641)+" "+interval.minHeartRate+" "+UnitFormat.heartRateUnit().toUpperCase()+" "+Strings.getLine(781)+" "+interval.maxHeartRate+" "+UnitFormat.heartRateUnit().toUpperCase();

                speaker.speak(newText, false);
            }
        }

        // pace alert if too fast for current interval
        if (point.speed > 0 && interval.isSpeedAboveMax(point.speed))
        {
            // The first out-of-range sample only stamps the start; an alert needs 15 s since that
            // stamp and 35 s since the last speed alert, then the start clears so the next alert
            // needs another 15 s.
            if (pauseStartTime == 0)
                pauseStartTime = TimeUtil.now();
            else if (hasElapsed(pauseStartTime, 15000) && hasElapsed(lastAlertTime, 35000))
            {
                if (appContext.getRecorder().isVibrationEnabled())
                    VibratorHelper.vibrate();

                if (speaker.isSpeakEnabled())
                {
                    String newText = "";

                    if (speaker.isPlaySounds())
                        newText = "[ding] ";

                    newText += Strings.getLine(755)+" "+Strings.getLine(780)+" ";

                    if (speaker.isSpeakSpeed())
                        newText += " "+Strings.getLine(63)+" "+UnitFormat.formatDistanceShortDefault(point.speed)+" "+speedUnit+" pause";

                    if (speaker.isSpeakPace())
                    {
                        double secondsPerKm = 60.0 / point.speed;
                        long pace;

                        // Example: speed 12 gives 60/12 = 5 and 300000 ms; in other units it is
                        // divided by 0.621371 to about 482803 ms.
                        if (UnitFormat.distanceUnit == DistanceUnit.METERS)
                            pace = (long) (secondsPerKm * 60000); // pace in ms
                        else
                            pace = (long) ((secondsPerKm * 60000) / 0.621371);

                        newText += " "+Strings.getLine(330)+" "+speaker.formatDuration(pace);
                    }
                    announce(newText);
                }
                lastAlertTime = TimeUtil.now();
                pauseStartTime = 0;
            }
        }
        else
            pauseStartTime = 0;
        
        // pace alert if too slow for current interval
        if (point.speed > 0 && interval.isSpeedBelowMin(point.speed))
        {
            // Mirrors the too-fast check with its own start time, but shares lastAlertTime with
            // it.
            if (paceStartTime == 0)
                paceStartTime = TimeUtil.now();
            else if (hasElapsed(paceStartTime, 15000) && hasElapsed(lastAlertTime, 35000))
            {
                if (appContext.getRecorder().isVibrationEnabled())
                    VibratorHelper.vibrate();

                if (speaker.isSpeakEnabled())
                {
                    String newText = "";

                    if (speaker.isPlaySounds())
                        newText = "[ding] ";

                    newText += Strings.getLine(755)+" "+Strings.getLine(779)+" ";

                    if (speaker.isSpeakSpeed())
                        newText += " "+Strings.getLine(63)+" "+UnitFormat.formatDistanceShortDefault(point.speed)+" "+speedUnit+" ";

                    if (speaker.isSpeakPace())
                    {
                        double secondsPerKm = 60.0 / point.speed;
                        long pace;

                        if (UnitFormat.distanceUnit == DistanceUnit.METERS)
                            pace = (long) (secondsPerKm * 60000); // pace in ms
                        else
                            pace = (long) ((secondsPerKm * 60000) / 0.621371);

                        newText += " "+Strings.getLine(330)+" "+speaker.formatDuration(pace);
                    }
                    announce(newText);
                }
                lastAlertTime = TimeUtil.now();                
                paceStartTime = 0;
            }
        }
        else
            paceStartTime = 0;

        // hr alert too slow for current interval
        if (point.satelliteQuality > 0 && interval.isHeartRateBelowMin(point.satelliteQuality))
        {
            // Heart-rate checks test point.satelliteQuality against the heart-rate limits. They have
            // their own start times but share the 35 s throttle through lastHeartRateAlertTime.
            if (heartRateStartTime == 0)
                heartRateStartTime = TimeUtil.now();
            else if (hasElapsed(heartRateStartTime, 15000) && hasElapsed(lastHeartRateAlertTime, 35000))
            {
                // Vibration follows the recorder setting; speech is added only when it is enabled.
                if (appContext.getRecorder().isVibrationEnabled())
                    VibratorHelper.vibrate();

                if (speaker.isSpeakEnabled())
                {
                    String newText = "";

                    if (speaker.isPlaySounds())
                        newText = "[ding] ";

                    newText += Strings.getLine(641)+" "+Strings.getLine(755)+" "+Strings.getLine(779)+" ";

                    if (speaker.isSpeakHeartRate())
                        newText += " "+Strings.getLine(641)+" "+point.satelliteQuality+" "+UnitFormat.heartRateUnit().toUpperCase();

                    announce(newText);
                }
                lastHeartRateAlertTime = TimeUtil.now();
                heartRateStartTime = 0;
            }
        }
        else
            heartRateStartTime = 0;

        // hr alert too fast for current interval
        if (point.satelliteQuality > 0 && interval.isHeartRateAboveMax(point.satelliteQuality))
        {
            // This too-high check keeps its start in heartRateSlowStartTime and shares
            // lastHeartRateAlertTime with the too-low check.
            if (heartRateSlowStartTime == 0)
                heartRateSlowStartTime = TimeUtil.now();
            else if (hasElapsed(heartRateSlowStartTime, 15000) && hasElapsed(lastHeartRateAlertTime, 35000))
            {
                if (appContext.getRecorder().isVibrationEnabled())
                    VibratorHelper.vibrate();

                if (speaker.isSpeakEnabled())
                {
                    String newText = "";

                    if (speaker.isPlaySounds())
                        newText = "[ding] ";

                    newText += Strings.getLine(641)+" "+Strings.getLine(755)+" "+Strings.getLine(780)+" ";

                    if (speaker.isSpeakHeartRate())
                        newText += " "+Strings.getLine(641)+" "+point.satelliteQuality+" "+UnitFormat.heartRateUnit().toUpperCase()+" ";

                    announce(newText);
                }
                lastHeartRateAlertTime = TimeUtil.now();
                heartRateSlowStartTime = 0;
            }
        }
        else
            heartRateSlowStartTime = 0;
    }
}
