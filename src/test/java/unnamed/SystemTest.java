/*
 * Drives the whole app under Robolectric through AppDriver. Before each test, static state is
 * reset, so each test starts from the same state. Tests then feed input the way the platform
 * delivers it and check the results in files, session data and speech. GPS fixes go in through the
 * shadow LocationManager and battery levels as ACTION_BATTERY_CHANGED broadcasts, each followed by
 * a settle so the app handles them before the asserts. Speech is read back from the last
 * ShadowTextToSpeech instance, counting from a mark taken with spokenCount, so only what a step
 * caused is checked. Some tests set singleton fields directly (session distance, alert start
 * times) to reach a state without waiting for it in real time.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.TrainerUVService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Settings, GPS, voice alerts and battery: the app started as a phone starts it, on a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class SystemTest {

	AppDriver app;
	AppContext ac;

	@Before
	public void startApp() throws Exception {
		// the worker threads of an earlier start in this JVM end as on quitting, and its singletons
		// are let go, so the start builds them anew
		AppState.stopped = true;
		// and the GPS source of that start stops feeding the shared context
		if (AppContext.getInstance().getGpsSource() != null)
			AppContext.getInstance().getGpsSource().stop();
		// Gives the threads of the earlier start time to see the stop flag and end before the flag
		// is cleared again below; clearing it at once could leave them running into this start.
		Thread.sleep(1200);
		TrainerUVService.stopIfRunning();
		AppState.stopped = false;
		// Retry count, singletons and battery level are static, so a value left by an earlier test
		// would otherwise carry into this one.
		AppState.retryCount = 0;
		Speech.instance = null;
		VoiceSpeaker.instance = null;
		TalkingInformationEngine.instance = null;
		PaceAlertNotifier.instance = null;
		BatteryMonitor.batteryLevel = 0;
		// Screenshots of this run go to target/system-shots.
		app = new AppDriver(System.out, new File("target/system-shots")).start(true);
		ac = AppContext.getInstance();
	}

	List<String> spokenSince(int n) {
		// Reads the whole list from the last TextToSpeech instance and copies the part from index
		// n on, so later speech does not change the returned list; with 5 texts spoken and n = 3
		// it returns the last two, and an n past the end throws.
		List<String> all = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		return new ArrayList<>(all.subList(n, all.size()));
	}

	int spokenCount() {
		return spokenSince(0).size();
	}

	/**
	 * Speed is in metres per second and accuracy in metres, as Location takes them; both times are
	 * now, so the fix counts as current.
	 */
	void location(double lat, double lon, double speed, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(300);
		l.setSpeed((float) speed);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// settle(0) lets the app handle the simulated fix before the caller goes on.
		app.settle(0);
	}

	void battery(int level) {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
		i.putExtra(BatteryManager.EXTRA_LEVEL, level);
		i.putExtra(BatteryManager.EXTRA_SCALE, 100);
		app.activity().sendBroadcast(i);
		// The level is out of a scale of 100, so 25 means 25 %; 1.5 s of settling lets the
		// receiver and any warning speech run.
		app.settle(1500);
	}

	@Test
	public void settingsSavedOnPauseAreReadBack() throws Exception {
		ac.getRecorder().setIntervalTrainingEnabled(true);
		ac.getRecorder().setVibrationEnabled(false);
		ac.getSettings().weight = 71.5;
		ac.getSettings().isFemale = true;
		TalkingInformationEngine.getInstance().setSpeakPace(true);
		TalkingInformationEngine.getInstance().setActiveIndex(-500);
		// Pausing the activity is what writes configuration.xml and user.xml; the fresh
		// Configuration and UserProfile below read them back from disk.
		new android.app.Instrumentation().callActivityOnPause(app.activity());

		assertTrue(new File(AppDriver.DATA_DIR, "configuration.xml").exists());
		File userXml = new File(AppDriver.DATA_DIR, "users/uv-user/user.xml");
		assertTrue(userXml.exists());
		Configuration cfg = new Configuration();
		assertTrue(cfg.isIntervalTrainingEnabled());
		assertFalse(cfg.isVibrationEnabled());
		UserProfile user = new UserProfile();
		assertEquals(71.5, user.weight, 1e-9);
		assertTrue(user.isFemale);
		assertTrue(user.getBooleanParameter("speakPace", false));
		// The value given to setActiveIndex is stored under speakEveryXHalfMinutes; 6 is only the
		// fallback for a missing key, so getting -500 proves it was saved.
		assertEquals(-500, user.getIntParameter("speakEveryXHalfMinutes", 6));

		// an empty user.xml is kept aside and the defaults apply
		new java.io.FileOutputStream(userXml).close();
		user = new UserProfile();
		// 80 is the default weight, so the 71.5 from the emptied file was not used.
		assertEquals(80, user.weight, 1e-9);
		assertFalse(userXml.exists());
		assertTrue(new File(userXml.getPath() + ".bak").exists());
	}

	@Test
	public void gpsFixReachesSession() {
		TrackingSource gps = ac.getGpsSource();
		assertTrue(gps.isConnected());
		assertFalse(gps.hasFix());
		Feedback.getInstance().startTraining();
		for (int i = 0; i < 6; i++) {
			// Fixes 0.0005° of latitude apart, about 55 m each, at 3 m/s with 5 m accuracy; the
			// last is 47.995 + 5 × 0.0005 = 47.9975, and five steps give about 278 m, above the
			// 150 m checked.
			location(47.995 + i * 0.0005, 7.85, 3, 5);
			app.settle(1000);
		}
		assertEquals(GpsSignal.good, gps.getSignalQuality());
		assertEquals(47.9975, ac.getSession().getLastPoint().position.latitude, 1e-9);
		assertTrue("distance " + ac.getSession().trackDistance, ac.getSession().trackDistance > 150);
		// an inaccurate fix is no fix
		location(47.998, 7.85, 3, 500);
		assertEquals(GpsSignal.none, gps.getSignalQuality());
		assertFalse(gps.hasFix());
	}

	/** With an announcement every 500 m, a distance just short of 500 m is announced once, not every second. */
	@Test
	public void distanceAnnouncedOnceNearTheMark() {
		TalkingInformationEngine.getInstance().setActiveIndex(-500);
		Feedback.getInstance().startTraining();
		app.settle(1500);
		int n = spokenCount();
		// Set directly, 3 m short of the 500 m mark, so several seconds of settling each see a
		// distance near the mark; only texts ending in " km" count as distance announcements.
		ac.getSession().trackDistance = 497;
		app.settle(3500);
		int distances = 0;
		for (String said : spokenSince(n))
			if (said.endsWith(" km")) distances++;
		assertEquals(spokenSince(n).toString(), 1, distances);
	}

	@Test
	public void batteryWarningSpokenWhenLevelCrossesThreshold() {
		battery(100);
		int n = spokenCount();
		// Going from 100 to 25 crosses the warning threshold once; the one text said contains
		// string 396.
		battery(25);
		assertEquals(1, spokenSince(n).size());
		assertTrue(spokenSince(n).get(0).contains(Strings.getLine(396)));
		// 24 is still below the threshold, so nothing new is said.
		battery(24);
		assertEquals(1, spokenSince(n).size());
		// switched off, no warning
		TalkingInformationEngine.getInstance().setSpeakBatteryWarning(false);
		battery(12);
		assertEquals(1, spokenSince(n).size());
		TalkingInformationEngine.getInstance().setSpeakBatteryWarning(true);
		// Switched on again, the drop to 4 gives a second warning, containing string 778.
		battery(4);
		assertEquals(2, spokenSince(n).size());
		assertTrue(spokenSince(n).get(1).contains(Strings.getLine(778)));
	}

	@Test
	public void paceAlertSpokenAfterSustainedExcess() {
		ac.getRecorder().setIntervalTrainingEnabled(true);
		Feedback.getInstance().startTraining();
		PaceAlertNotifier pace = PaceAlertNotifier.getInstance();
		double lat = 47.995;
		for (int i = 0; i < 4; i++) {
			// 0.00003° of latitude is about 3.3 m a fix, one fix a second, and 3.4 m/s is 12.24
			// km/h.
			location(lat += 0.00003, 7.85, 3.4, 5);
			app.settle(1000);
		}
		// 12 km/h is inside the interval's 10..15 km/h
		assertEquals(0, pace.pauseStartTime);
		assertEquals(0, pace.paceStartTime);
		int n = spokenCount();
		// 6 m/s is 21.6 km/h, above the range; up to 20 fixes are fed until the notifier records
		// when the excess began, and nothing is spoken before it has lasted long enough.
		for (int i = 0; i < 20 && pace.pauseStartTime == 0; i++) {
			location(lat += 0.00006, 7.85, 6, 5);
			app.settle(1000);
		}
		assertTrue(pace.pauseStartTime > 0);
		assertTrue(spokenSince(n).isEmpty());
		// the excess has lasted 15 s
		pace.pauseStartTime -= 15000;
		// One more fast fix lets the notifier see the shifted start and speak exactly once, with
		// string 780.
		location(lat += 0.00006, 7.85, 6, 5);
		app.settle(1500);
		List<String> said = spokenSince(n);
		assertEquals(said.toString(), 1, said.size());
		assertTrue(said.get(0).contains(Strings.getLine(780)));
		// a heart rate under the interval's 80 is told as too low, as a pace under the range is
		ac.getUnitFormat().setHeartRate(70);
		// Back to 12.24 km/h, inside the range, so only the heart rate is out of bounds.
		for (int i = 0; i < 20 && pace.heartRateStartTime == 0; i++) {
			location(lat += 0.00003, 7.85, 3.4, 5);
			app.settle(1000);
		}
		assertTrue(pace.heartRateStartTime > 0);
		// Shifting the heart-rate start back 15 s makes the next fix trigger that alert, whose
		// text must carry string 779 and not the pace text 780.
		pace.heartRateStartTime -= 15000;
		n = spokenCount();
		location(lat += 0.00003, 7.85, 3.4, 5);
		app.settle(1500);
		said = spokenSince(n);
		assertEquals(said.toString(), 1, said.size());
		assertTrue(said.get(0), said.get(0).contains(Strings.getLine(779)) && !said.get(0).contains(Strings.getLine(780)));
	}
}
