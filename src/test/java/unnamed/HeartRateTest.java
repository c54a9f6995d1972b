package unnamed;

import static org.junit.Assert.*;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.HeartRateBelt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The heart-rate belt as the app reads it: a bonded belt of each type (HeartRateBelt plays it) connected
 * through the configured HRM type, its frames decoded by HeartRateProvider's parsers on the reader thread,
 * broken frames skipped, a belt that stops sending, and one run of the app with the belt on.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {

	HeartRateProvider hrm;
	HeartRateBelt belt;

	@Before
	public void setUp() {
		AppState.stopped = false;
		AppContext.getInstance().init();
		hrm = AppContext.getInstance().getUnitFormat();
		// the provider is one for the process: each test starts from a belt never read
		hrm.zephyrParser = new SensorPacketParser();
		hrm.otherParser = new PacketParser();
		hrm.setHeartRate(0);
		hrm.setDeviceName("Zephyr HxM/HRM");
	}

	static void delete(File f) {
		File[] fs = f.listFiles();
		if(fs != null) for(File c : fs) delete(c);
		f.delete();
	}

	static void sleep(long ms) {
		try { Thread.sleep(ms); } catch(InterruptedException e) { throw new RuntimeException(e); }
	}

	@After
	public void tearDown() {
		if(hrm.isConnected()) hrm.disconnect();
	}

	void connect(String type, String hrmType) throws Exception {
		belt = HeartRateBelt.pair(type, 60);
		AppContext.getInstance().getRecorder().setHrmType(hrmType);
		assertTrue(hrm.connect());
		hrm.drainPendingIntervals();
	}

	static void await(String what, BooleanSupplier c) {
		long end = System.currentTimeMillis() + 3000;
		while(!c.getAsBoolean() && System.currentTimeMillis() < end) sleep(10);
		assertTrue(what, c.getAsBoolean());
	}

	/** Differences of the beat times the belt's frames gave, in order. */
	Vector<Long> intervals() {
		Vector<?> t = hrm.drainPendingIntervals();
		Vector<Long> d = new Vector<>();
		for(int i = 1; i < t.size(); i++) d.add((Long) t.get(i) - (Long) t.get(i - 1));
		return d;
	}

	static int[] times(int... newestFirst) {
		int[] t = new int[15];
		System.arraycopy(newestFirst, 0, t, 0, newestFirst.length);
		return t;
	}

	@Test
	public void zephyrFramesGiveHeartRateBatteryBeatsDistanceAndSpeed() throws Exception {
		connect("hxm", "Zephyr HxM/HRM");
		byte[] a = HeartRateBelt.hxm(87, 100, 3, times(3000, 2000, 1000), 160, 768, 0);
		// a frame that comes in two pieces is read whole
		belt.send(java.util.Arrays.copyOf(a, 20));
		sleep(100);
		belt.send(java.util.Arrays.copyOfRange(a, 20, a.length));
		await("heart rate 100", () -> hrm.getHeartRate() == 100);
		assertEquals(87, hrm.getStatusByte());
		// a frame whose end byte is wrong is skipped
		byte[] broken = HeartRateBelt.hxm(87, 180, 3, times(3000, 2000, 1000), 160, 768, 0);
		broken[broken.length - 1] = 0;
		belt.send(broken);
		sleep(300);
		assertEquals(100, hrm.getHeartRate());
		belt.send(HeartRateBelt.hxm(86, 104, 5, times(4200, 3600, 3000, 2000, 1000), 240, 768, 0));
		await("heart rate 104", () -> hrm.getHeartRate() == 104);
		sleep(200);
		assertEquals(86, hrm.getStatusByte());
		assertEquals("[1000, 1000, 600, 600]", intervals().toString());
		assertEquals(15.0, hrm.getSpeedValue(), 1e-9);
		assertEquals(10.8, hrm.getCadenceValue(), 1e-9);
	}

	@Test
	public void polarFramesGiveHeartRateAndRrIntervals() throws Exception {
		connect("polar", "Other Bluetooth HRM");
		belt.send(HeartRateBelt.polar(1, 75, 800, 790));
		// a length out of range and a frame without beats are skipped
		belt.send(new byte[] { (byte) 0xFE, 40, (byte) 215, 2, (byte) 0xF1, (byte) 190 });
		belt.send(HeartRateBelt.polar(2, 33));
		belt.send(HeartRateBelt.polar(3, 77, 780));
		belt.send(HeartRateBelt.polar(4, 78, 770));
		await("heart rate 78", () -> hrm.getHeartRate() == 78);
		assertEquals("[790, 780, 770]", intervals().toString());
	}

	@Test
	public void frwdLinesGiveHeartRatePowerRatioAndTemperature() throws Exception {
		connect("frwd", "FRWD B Series");
		belt.send((HeartRateBelt.frwd(130, 85, 150000, 215) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		await("heart rate 130", () -> hrm.getHeartRate() == 130);
		assertEquals(85, AppContext.getInstance().getLogger().getZoomLevel(), 0);
		assertEquals(1500, AppContext.getInstance().getLogger().getScale(), 1e-3);
		assertEquals(21.5, AppContext.getInstance().getPrefs().getValue(), 1e-3);
		// a cut line is skipped; values out of range leave the others
		belt.send((HeartRateBelt.frwd(190, 85, 150000, 215).substring(0, 60) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		belt.send((HeartRateBelt.frwd(132, 99999, 150000, -600) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		await("heart rate 132", () -> hrm.getHeartRate() == 132);
		assertEquals(85, AppContext.getInstance().getLogger().getZoomLevel(), 0);
		assertEquals(21.5, AppContext.getInstance().getPrefs().getValue(), 1e-3);
	}

	@Test
	public void beltThatStopsIsLostAndReconnected() throws Exception {
		connect("hxm", "Zephyr HxM/HRM");
		belt.send(HeartRateBelt.hxm(90, 100, 1, times(1000), 0, 0, 0));
		await("heart rate 100", () -> hrm.getHeartRate() == 100);
		belt.off();
		await("connection lost", () -> !hrm.isConnected());
		// after a loss every 15th check tries to connect; the switched-off belt does not answer
		for(int i = 0; i < 15; i++) hrm.checkReconnect();
		assertFalse(hrm.isConnected());
		belt = HeartRateBelt.pair("hxm", 60);
		for(int i = 0; i < 15; i++) hrm.checkReconnect();
		assertTrue(hrm.isConnected());
		belt.send(HeartRateBelt.hxm(90, 110, 2, times(2000, 1000), 0, 0, 0));
		await("heart rate 110", () -> hrm.getHeartRate() == 110);
	}

	/**
	 * A user's run: the belt on, connect from the heart-rate dashboard, a short training, the belt switched
	 * off; the heart rate shows, is spoken in the summary, is recorded with the training and the loss is
	 * announced.
	 */
	@Test
	@Config(shadows = GpsStatusShadow.class)
	public void runWithBeltRecordsAndAnnouncesHeartRate() throws Exception {
		// a returning user (first-run wizard done), as the app saved it
		delete(AppDriver.DATA_DIR);
		AppContext.getInstance().getSettings().setParameter(ConfigWizard.doneKey, "true");
		AppContext.getInstance().getSettings().save();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AppDriver app = new AppDriver(new PrintStream(out, true), new File("target/run"));
		app.start(false);
		for(String step : new String[] { "tap 245 448", "hr hxm 95", "tap 240 445", "tap 75 452", "tap 160 452", "wait 2500",
				"tap 245 452", "tap 97 445" })
			app.step(step);
		assertEquals(95, hrm.getHeartRate());
		for(int i = 0; i < 5; i++) {
			app.fix(48.1 + i * 0.0003, 11.5, 500, 3);
			app.step("wait 1000");
		}
		app.step("hr off");
		// announced once the alerter's quiet time after its last message is over
		for(int i = 0; i < 20 && !out.toString().contains("[spoken] [670]"); i++) {
			app.fix(48.1015 + i * 0.0003, 11.5, 500, 3);
			app.step("wait 1000");
		}
		assertTrue(out.toString(), out.toString().contains("[spoken] [670]"));
		app.step("tap 97 445");
		app.step("wait 1500");
		assertTrue(out.toString(), out.toString().contains("[spoken] 95 BPM"));
		File[] months = new File(AppDriver.DATA_DIR, "users/uv-user").listFiles((d, n) -> n.startsWith("trainings"));
		File[] trainings = months[0].listFiles();
		TrainingProfile saved = new TrainingProfile();
		saved.setTrainingDir(trainings[0].getPath());
		assertEquals(95, saved.avgHeartRate, 1e-9);
		assertEquals(95, saved.maxHeartRate);
	}
}
