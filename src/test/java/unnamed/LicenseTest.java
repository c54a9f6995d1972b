package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.KeyEvent;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.TrainerUVService;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Trial and licence decisions, from the app's start as a phone runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class LicenseTest {

	static final long DAY = 86400000L;

	@Before
	public void letEarlierRunsGo() {
		TrainerUVService.stopIfRunning();
		AppState.stopped = false;
		AppState.retryCount = 0;
	}

	/** Starts a fresh install; daysAgo > 0 plays a first run (the stored "userID") that long ago. */
	static AppDriver start(int daysAgo) {
		if (daysAgo > 0)
			RuntimeEnvironment.getApplication().getSharedPreferences("TrainerUV", Context.MODE_PRIVATE).edit()
					.putLong("userID", TimeUtil.now() - daysAgo * DAY).commit();
		return new AppDriver(System.out, new File("target/license-shots")).start(true);
	}

	static String shownMessage() {
		BaseScreen s = ScreenRenderer.getInstance().getScreen();
		return s instanceof StartTrainingScreen ? ((StartTrainingScreen) s).title4 : null;
	}

	@Test
	public void firstRunIsInsideTrialAndOpensGuardedJobs() {
		start(0);
		assertEquals(LicenseManager.TRIAL_DAYS, new LicenseManager().computeDaysLeft());
		assertEquals(6, AppState.retryCount);
		Feedback f = Feedback.getInstance();
		assertTrue(f.checkAccess(false));
		f.startTraining();
		assertTrue(AppContext.getInstance().getSession().getTimer().isRunning());
		f.showScreen(UserScreen.userScreen9);
		assertEquals(9, f.currentScreen.getHeight2());
	}

	@Test
	public void expiredTrialWithoutLicenceRefusesGuardedJobs() throws Exception {
		AppDriver app = start(40);
		assertEquals(LicenseManager.TRIAL_DAYS - 40, new LicenseManager().computeDaysLeft());
		assertEquals(0, AppState.retryCount);
		Feedback f = Feedback.getInstance();
		assertFalse(f.checkAccess(false));
		assertEquals(Translations.getString(613), shownMessage());
		f.startTraining();
		assertFalse(AppContext.getInstance().getSession().getTimer().isRunning());
		assertEquals(Translations.getString(613), shownMessage());
		f.showScreen(UserScreen.userScreen9);
		assertEquals(1, f.currentScreen.getHeight2());

		// the licence screen cannot be left
		ScreenRenderer.getInstance().setScreen(new LicenseScreen());
		app.step("key " + KeyEvent.KEYCODE_BACK);
		assertEquals(Translations.getString(285), shownMessage());

		// a key LicenseChecker does not accept is not stored and opens nothing
		f.onChoice("saveLicence:abcd-efgh-ijkl-mnop", true, null);
		assertEquals(0, AppState.retryCount);
		assertFalse(new File(LicenseManager.getLicenseFilePath()).exists());
		assertFalse(f.checkAccess(false));
	}

	@Test
	public void trialCountsFromEarliestRunTime() throws Exception {
		long now = TimeUtil.now();
		LicenseManager lic = new LicenseManager();
		LicenseManager.setFirstRunTime(0);
		LicenseManager.setSecondRunTime(0);
		LicenseManager.setThirdRunTime(0);
		assertEquals(LicenseManager.TRIAL_DAYS, lic.computeDaysLeft());
		// a reinstall (new first run) or an update (new APK time) does not restart it
		LicenseManager.setFirstRunTime(now);
		LicenseManager.setSecondRunTime(now - 31 * DAY);
		assertEquals(-1, lic.computeDaysLeft());
		LicenseManager.setSecondRunTime(now);
		LicenseManager.setThirdRunTime(now - 30 * DAY);
		assertEquals(0, lic.computeDaysLeft());
		// a clock set back gives no more than the trial
		LicenseManager.setFirstRunTime(now + 5 * DAY);
		LicenseManager.setSecondRunTime(0);
		LicenseManager.setThirdRunTime(0);
		assertEquals(LicenseManager.TRIAL_DAYS, lic.computeDaysLeft());
		// a stored text that LicenseChecker rejects is no licence
		try (FileWriter w = new FileWriter(LicenseManager.getLicenseFilePath())) {
			w.write("ABCDEFGHIJKLMNOP\n");
		}
		assertEquals(0, lic.readStoredCode());
		new File(LicenseManager.getLicenseFilePath()).delete();
	}
}
