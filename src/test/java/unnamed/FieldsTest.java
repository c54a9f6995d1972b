package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Point;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashboard's data fields, read through InfoButtonRegistry as the info buttons read them, on a
 * session that AppContext was fed with fixes as GpsLocationProvider hands them on. Expected values
 * are worked out by hand from the recorded track below.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldsTest {

	/** 11 fixes one minute apart, 250 m each: 2.5 km in 10 min (15 km/h), a lap after fix 6. */
	static final int N = 11;
	static final double[] KMH = {15, 15, 15, 15, 18, 15, 15, 15, 16, 15, 15};
	AppContext ac;
	TrainingProfile session;
	InfoButtonRegistry reg;

	@Before
	public void setUp() {
		UnitFormat.distanceUnit = DistanceUnit.METERS;
		UnitFormat.altitudeUnit = AltitudeUnit.METERS;
		DataField.setActiveIndex(-1);
		ac = AppContext.getInstance();
		ac.init();
		reg = InfoButtonRegistry.getInstance();
		session = ac.getSession();
	}

	@After
	public void tearDown() {
		UnitFormat.distanceUnit = DistanceUnit.METERS;
		UnitFormat.altitudeUnit = AltitudeUnit.METERS;
	}

	static double altitude(int i) {
		return i <= 5 ? 100 + 4 * i : 120 - 2 * (i - 5);
	}

	/**
	 * A fix as GpsLocationProvider passes it to its listener after the filter: climb is the
	 * filtered track length, slope the smoothed speed and rawSpeed the smoothed altitude. The belt
	 * gives heart rate 120 + 3i and cadence 80 + i (none at the start), the sensor temperature 20 + i/2.
	 */
	GpsPoint fix(int i, long time) {
		HeartRateProvider.getInstance().setHeartRate(120 + 3 * i);
		HeartRateProvider.getInstance().hrvValue = i == 0 ? 0 : 80 + i;
		FloatHolder.getInstance().setValue(20f + i / 2f);
		GpsPoint p = new GpsPoint();
		p.valid = true;
		p.flag = true;
		p.radius = 5;
		p.latitude = 50 + i * 250 / 111195.0;
		p.longitude = 8;
		p.rawAltitude = p.rawSpeed = altitude(i);
		p.cadence = p.slope = KMH[i];
		p.climb = 250.0 * i;
		p.timestamp = time;
		return p;
	}

	/** Starts 10 min ago and records the track, ending now; a lap is taken after fix `lapAfter`. */
	void record(int count, int lapAfter) {
		long t0 = TimeUtil.now() - 600000;
		session.addTrackPoint(new TrackPoint(RecordType.TrainingStart), t0, false);
		for(int i = 0; i < count; i++) {
			ac.onData(fix(i, t0 + 60000L * i));
			if(i == lapAfter) session.addEvent(RecordType.Lap, true);
		}
	}

	String show(String name) {
		DataField f = reg.findHandler(name);
		assertEquals(name, f.getName());
		return f.getValue() + " " + f.getUnit();
	}

	@Test
	public void registryGivesTheFieldOfEachName() {
		for(Object k : reg.keys) {
			DataField f = reg.getHandler((String) k);
			assertNotNull((String) k, f);
			assertEquals(k, f.getName());
		}
		// every default button source names a registered field
		for(Object button : reg.buttonSources.keySet()) {
			String source = (String) reg.buttonSources.get(button);
			assertNotNull(button + " -> " + source, reg.getHandler(source));
			assertEquals(source, reg.getActiveHandler((String) button).getName());
		}
		assertEquals("freeMemory", reg.getActiveHandler("infoButtonGPS_5").getName());
		assertEquals("temperature", reg.getActiveHandler("infoButtonHRM_11").getName());
		assertEquals("empty", reg.getActiveHandler("infoButtonUsc15_17").getName());
	}

	@Test
	public void sessionFieldsInKilometres() {
		record(N, 6);
		assertEquals("2.50 km", show("distance"));
		assertEquals("15.0 km/h", show("speed"));
		assertEquals("18.0 km/h", show("maxSpeed"));
		assertEquals("15.0 km/h", show("avgSpeedActive"));
		assertEquals("15.0 km/h", show("avgSpeedTotal"));
		assertEquals("4:00", show("pace").trim());
		assertEquals("3:20", show("maxPace").trim());
		assertEquals("4:00", show("avgPaceActive").trim());
		assertEquals("4:00", show("avgPaceTotal").trim());
		assertEquals("0:10:00 ", show("activeTime"));
		assertEquals("0:10:00 ", show("trainingTime"));
		assertEquals("110 m", show("altitude"));
		assertEquals("100 m", show("minAltitude"));
		assertEquals("120 m", show("maxAltitude"));
		assertEquals("10 m", show("altitudeGain"));
	}

	@Test
	public void lapFieldsShowTheLapChosen() {
		record(N, 6);
		// the running lap: fixes 6 to 10, 1 km in 4 min
		assertEquals("1.00 km", show("lapDistance"));
		assertEquals("0:04:00 ", show("lapActiveTime"));
		assertEquals("4:00 ", show("lapTime"));
		assertEquals("15.0 km/h", show("lapAvgSpeedActive"));
		assertEquals("15.0 km/h", show("lapAvgSpeedTotal"));
		assertEquals("16.0 km/h", show("lapMaxSpeed"));
		assertEquals("3:45", show("lapMaxPace").trim());
		assertEquals("4:00", show("lapAvgPaceActive").trim());
		assertEquals("145.5 bpm", show("lapAvgHeartRate"));
		assertEquals("141 bpm", show("lapMinHeartRate"));
		assertEquals("150 bpm", show("lapMaxHeartRate"));
		assertEquals("88.5 /min", show("lapAvgCadence"));
		assertEquals("110 m", show("lapMinAltitude"));
		assertEquals("116 m", show("lapMaxAltitude"));
		// the first lap: fixes 0 to 6, 1.5 km in 6 min
		DataField.setActiveIndex(0);
		assertEquals("1.50 km", show("lapDistance"));
		assertEquals("0:06:00 ", show("lapActiveTime"));
		assertEquals("6:00 ", show("lapTime"));
		assertEquals("18.0 km/h", show("lapMaxSpeed"));
		assertEquals("129.0 bpm", show("lapAvgHeartRate"));
		assertEquals("83.5 /min", show("lapAvgCadence"));
		assertEquals("81 /min", show("lapMinCadence"));
		assertEquals("120 m", show("lapMaxAltitude"));
		assertEquals("20 m", show("lapAscent"));
	}

	@Test
	public void heartRateCadenceAndTemperatureFigures() {
		record(N, 6);
		assertEquals("150 bpm", show("heartRate"));
		assertEquals("135.0 bpm", show("avgHeartRate"));
		assertEquals("120 bpm", show("minHeartRate"));
		assertEquals("150 bpm", show("maxHeartRate"));
		assertEquals("1350 ", show("numberOfHeartBeats"));
		// metres per beat: 15 km/h at 150 bpm, 15 km/h at 135 bpm on average
		assertEquals("1.67 mpb", show("heartEfficiency"));
		assertEquals("1.85 mpb", show("avgHeartEfficiency"));
		assertEquals("90.0 /min", show("cadence"));
		assertEquals("85.5 /min", show("avgCadence"));
		assertEquals("81 /min", show("minCadence"));
		assertEquals("90 /min", show("maxCadence"));
		assertEquals("25.0 °C", show("temperature"));
		assertEquals("22.5 °C", show("avgTemperature"));
		assertEquals("20.0 °C", show("minTemperature"));
		assertEquals("25.0 °C", show("maxTemperature"));
	}

	@Test
	public void ascentCountsFromTheFirstMetres() {
		// 750 m: up from 100 m to 112 m
		record(4, -1);
		assertEquals("12 m", show("totalAscent"));
		assertEquals("0 m", show("totalDescent"));
	}

	@Test
	public void unitsFollowTheSettings() {
		record(N, 6);
		// as GeneralSettingsScreen sets them
		UnitFormat.distanceUnit = DistanceUnit.MILES;
		UnitFormat.altitudeUnit = AltitudeUnit.FEET;
		// 2.5 km = 1.553 mi; 15 km/h = 9.32 mph; 4 min/km = 6:26 min/mi; 110 m = 360.9 ft
		assertEquals("1.55 mi", show("distance"));
		assertEquals("9.3 mph", show("avgSpeedActive"));
		assertEquals("11.2 mph", show("maxSpeed"));
		assertEquals("6:26", show("avgPaceActive").trim());
		assertEquals("360 ft", show("altitude"));
		assertEquals("393 ft", show("maxAltitude"));
		assertEquals("0.62 mi", show("lapDistance"));
	}

	/** The series DiagramView draws over distance: one point per recorded fix, newest first. */
	@Test
	public void diagramFollowsTheRecordedPoints() {
		record(N, 6);
		ChartData data = new ChartData(session);
		MetricType[] types = {MetricType.speed, MetricType.altitude, MetricType.heartRate, MetricType.cadence};
		for(MetricType type : types) {
			Vector v = data.buildSeries(DistanceOrTime.distance, type, -1, Integer.MAX_VALUE, false);
			assertEquals(type.name(), N, v.size());
			for(int k = 0; k < N; k++) {
				int i = N - 1 - k;
				// speed and cadence in tenths
				int value = type == MetricType.speed ? (int) (KMH[i] * 10) : type == MetricType.altitude ? (int) altitude(i)
						: type == MetricType.heartRate ? 120 + 3 * i : i == 0 ? 0 : (80 + i) * 10;
				assertEquals(type + " #" + i, new Point(250 * i, value), v.get(k));
			}
		}
		// the axis spans the session's extremes: cadence 81 to 90, altitude 100 to 120
		assertEquals(900, data.getMaxValue());
		assertEquals(810, data.getMinValue());
		data.buildSeries(DistanceOrTime.distance, MetricType.altitude, -1, Integer.MAX_VALUE, false);
		assertEquals(100, data.getMinValue());
		assertEquals(120, data.getMaxValue());
		// following the latest point, 1000 m wide: 2750 back to the first point before 1750 m
		Vector v = data.buildSeries(DistanceOrTime.distance, MetricType.heartRate, -1, 1000, true);
		assertEquals(1750, data.getStartTime());
		assertEquals(2750, data.getEndTime());
		assertEquals(5, v.size());
		assertEquals(new Point(1500, 138), v.lastElement());
		// in miles, speed 15 km/h is 9.3 mph
		UnitFormat.distanceUnit = DistanceUnit.MILES;
		v = data.buildSeries(DistanceOrTime.distance, MetricType.speed, -1, Integer.MAX_VALUE, false);
		assertEquals(new Point(2500, 93), v.firstElement());
		assertEquals(111, data.getMaxValue());
	}
}
