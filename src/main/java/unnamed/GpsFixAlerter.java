/*
 * Turns GPS signal-quality updates and heart-rate sensor connection changes into spoken messages
 * and vibrations through one shared instance. Each call to onSignalStateChanged is debounced
 * twice: nothing is said within quietPeriodMs of the last announcement, and a new quality must
 * persist for more than quietPeriodMs before it counts. lastAnnouncedState, lastDingTime and
 * wasConnected carry state between calls, so a condition is announced once on entry, except that
 * lost-signal and stale heart-rate warnings repeat after repeatIntervalMs. announce stamps
 * lastSpeakTime, which drives the quiet period.
 */
package unnamed;

/**
 * Class that handles and announces GPS signal quality changes.
 */
public class GpsFixAlerter
{
    /**
     * Last quality that passed the debounce; each new quality is compared with it to choose which
     * message, if any, applies.
     */
    GpsSignal lastAnnouncedState;
    /**
     * Quality seen on the latest call that got past the quiet-period check; a change restarts
     * stateChangeTime.
     */
    GpsSignal currentState;
    final long quietPeriodMs = 15000;
    final long repeatIntervalMs = 60000;
    static GpsFixAlerter instance;
    TalkingInformationEngine speaker = TalkingInformationEngine.getInstance();
    long lastSpeakTime = 0;
    long stateChangeTime = 0;
    /**
     * Shared by the lost-signal and stale heart-rate warnings, so either one delays the next
     * repetition of both by repeatIntervalMs.
     */
    long lastDingTime = 0;                                 
    /**
     * Heart-rate connection state from the previous call, used to detect connect and disconnect
     * edges.
     */
    boolean wasConnected = false;

    /**
     * Creates the shared alerter on first use; synchronized so concurrent first calls still create
     * only one.
     */
    public static synchronized GpsFixAlerter getInstance()
    {
        if (instance == null)
            instance = new GpsFixAlerter();

        return instance;
    }

    void announce(final String text, boolean pauseChart)
    {
        speaker.speak(text, pauseChart);
        // Stamping the time here makes every message suppress all further output for
        // quietPeriodMs.
        lastSpeakTime = TimeUtil.now();
    }

    public void onSignalStateChanged(GpsSignal newSignalQuality)
    {
        AppContext mainWindow = AppContext.getInstance();
        TrainingProfile session = mainWindow.getSession();
        HeartRateProvider heartRateMonitor = mainWindow.getUnitFormat();

        if (session == null)
            return;

        // Tracking counts as active only while the timer runs and is not paused.
        boolean trackingEnabled = (session.getTimer().isRunning() && !session.getTimer().isPaused());

        // do not output any information when the chart is active and tracking is off
        if (speaker.isOnlyDuringTraining() && trackingEnabled == false)
        {
            // While idle the current states are absorbed and the speak time is stamped, so the
            // change seen now is not announced later and resuming within 15 s stays quiet.
            lastSpeakTime = TimeUtil.now();
            lastAnnouncedState = newSignalQuality;
            wasConnected = heartRateMonitor.isConnected();
            return;
        }

        // prevent announcing two signal changes in quick succession
        if ((TimeUtil.now() - lastSpeakTime) < quietPeriodMs)
        {
            // Returning here also skips the heart-rate checks and leaves wasConnected untouched,
            // so a connection edge is still reported on a later call.
            return;
        }

        // only announce signal states that lasted longer than the quiet period
        if (newSignalQuality != currentState)
        {
            stateChangeTime = TimeUtil.now();
            currentState = newSignalQuality;
        }

        // Example: quality turns weak at t=0; a call at t=10 s does nothing, a call at t=16 s
        // handles it, since the test needs strictly more than 15000 ms.
        if ((TimeUtil.now() - stateChangeTime) > quietPeriodMs)
        {
            // announce signal state changes
            if (newSignalQuality == GpsSignal.undefined)
            {
                // beginning
                if (lastAnnouncedState != newSignalQuality)                
                {
                    // Message 401 is spoken only once per entry into undefined, because
                    // lastAnnouncedState becomes undefined below.
                    if (speaker.isSpeakEnabled() == true && speaker.isSpeakGPSInfo() == true)
                        announce(Strings.getLine(401), false);
                }

            }
            else if (newSignalQuality == GpsSignal.none)
            {
                // connection lost
                if (lastAnnouncedState == GpsSignal.undefined)
                {
                    // connection lost before a position was found
                    if (speaker.isSpeakEnabled() == true && speaker.isSpeakGPSInfo() == true)
                        announce(Strings.getLine(403), false);
                }
                else if (lastAnnouncedState == GpsSignal.good || (TimeUtil.now() - lastDingTime) > repeatIntervalMs)
                {
                    // signal lost
                    if (mainWindow.getRecorder().isVibrationEnabled() == true)
                        VibratorHelper.vibrate();

                    // After a good signal this fires at once; while none persists it repeats only
                    // when more than repeatIntervalMs have passed since lastDingTime.
                    if (speaker.isSpeakEnabled() == true && speaker.isSpeakGPSInfo() == true)
                        announce((speaker.isPlaySounds() ? "[ding] " : "") + Strings.getLine(754)+" "+Strings.getLine(755)+" "+Strings.getLine(390), true);

                    // Stamped even when speech is off, so the vibration also repeats at most once
                    // per repeatIntervalMs.
                    lastDingTime = TimeUtil.now();
                }
            }
            else if (newSignalQuality == GpsSignal.weak)
            {
                // about to lose signal
                if (lastAnnouncedState != newSignalQuality && lastAnnouncedState != GpsSignal.none)
                {
                    // Warned only on entering weak from a state other than none, so a recovery
                    // from none to weak stays silent.
                    if (mainWindow.getRecorder().isVibrationEnabled() == true)
                        VibratorHelper.vibrate();

                    if (speaker.isSpeakEnabled() == true && speaker.isSpeakGPSInfo() == true)
                        announce((speaker.isPlaySounds() ? "[ding] " : "") + Strings.getLine(754)+" "+Strings.getLine(390), true);
                }
            }
            else
            {
                // got signal
                if (lastAnnouncedState != newSignalQuality)                
                {
                    // Any remaining quality is announced once, when it differs from the last
                    // announced state.
                    if (speaker.isSpeakEnabled() == true && speaker.isSpeakGPSInfo() == true)
                        announce(Strings.getLine(754)+" "+Strings.getLine(391), true);
                }

            }
            // Set for every debounced state, so a repeated state is treated as already announced.
            lastAnnouncedState = newSignalQuality;
        }

        // heart rate connected/disconnected messages
        if (!wasConnected && heartRateMonitor.isConnected())
        {
            // The connect message follows the speaker settings, like the other messages.
            if (speaker.isSpeakEnabled() == true && speaker.isSpeakHeartRate() == true)
                announce(Strings.getLine(672), false);
        }
        else if (wasConnected && !heartRateMonitor.isConnected())
        {
            // vibrate heart rate sensor disconnected
            if (mainWindow.getRecorder().isVibrationEnabled() == true)
                VibratorHelper.vibrate();

            // A disconnect vibrates whenever vibration is on, but is spoken only when heart-rate
            // speech is also enabled.
            if (speaker.isSpeakEnabled() == true && speaker.isSpeakHeartRate() == true)
                announce((speaker.isPlaySounds() ? "[ding] " : "") + Strings.getLine(670), false);
            
        }
        else if (heartRateMonitor.isConnected() == true && heartRateMonitor.hasRecentData() != true && (TimeUtil.now() - lastDingTime) > repeatIntervalMs)
        {
            // vibrate heart rate sensor connection problem
            if (mainWindow.getRecorder().isVibrationEnabled() == true)
                VibratorHelper.vibrate();

            if (speaker.isSpeakEnabled() == true && speaker.isSpeakHeartRate() == true)
                announce((speaker.isPlaySounds() ? "[ding] " : "") + Strings.getLine(641)+": "+Strings.getLine(756)+" "+Strings.getLine(390), false);

            // Connected but without recent data repeats at most every repeatIntervalMs, sharing
            // the timer with the lost-signal warning.
            lastDingTime = TimeUtil.now();
        }

        // Refreshed on every call that gets this far, so each connect and disconnect edge is
        // reported once.
        wasConnected = heartRateMonitor.isConnected();
    }
}
