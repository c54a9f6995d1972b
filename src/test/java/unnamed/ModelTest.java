package unnamed;

import static org.junit.Assert.*;

import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model's rules as the program joins them: AppContext's session fed from the GPS source, a
 * route read from a GPX file in the routes folder, the map projection, and the units the
 * configuration chooses. Expected values are computed here with an independent haversine.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	static final double R = 6371007;
	AppContext ac;

	static double hav(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * R * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Before
	public void setUp() {
		// a fresh install: no training of an earlier run to resume
		deleteTree(new java.io.File("/sdcard/Run.GPS"));
		ac = AppContext.getInstance();
		ac.init();
		UnitFormat.distanceUnit = DistanceUnit.METERS;
		UnitFormat.altitudeUnit = AltitudeUnit.METERS;
	}

	/** Fixes from Android's location manager reach the session through the filter (startGps's wiring). */
	@Test
	public void gpsFixesReachSession() {
		ac.getGpsSource().addListener(ac);
		TrainingProfile s = ac.getSession();
		s.addEvent(RecordType.TrainingStart, false);
		GpsLocationProvider gps = (GpsLocationProvider) ac.getGpsSource();
		double expected = 0;
		for (int i = 0; i < 6; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(48.0 + i * 0.002);
			l.setLongitude(11.0 + i * 0.001);
			// a fix without altitude reads 0 m
			l.setAltitude(i == 3 ? 0 : 500);
			l.setSpeed(3f);
			l.setAccuracy(5);
			gps.processLocation(l);
			if (i > 0) expected += hav(48.0 + (i - 1) * 0.002, 11.0 + (i - 1) * 0.001, 48.0 + i * 0.002, 11.0 + i * 0.001);
		}
		assertEquals(expected, s.trackDistance, 0.5);
		assertEquals(RecordType.Position, s.getLastPoint().type);
		assertEquals(10.8, s.getLastPoint().speed, 1e-6);
		// the start event and the six fixes
		assertEquals(7, s.getPoints().size());
	}

	/**
	 * One fix a second at 18 km/h over a hill, a lap after 300 s: distance, times, speeds, ascent,
	 * laps and calories, and the same totals again from the protocol file the session wrote.
	 */
	@Test
	public void sessionTotalsAndLaps() {
		TrainingProfile s = ac.getSession();
		s.sport = "running";
		PointFilter filter = new PointFilter();
		long t0 = TimeUtil.now();
		TrackPoint start = new TrackPoint(RecordType.TrainingStart);
		start.time = t0;
		s.addTrackPoint(start, t0, false);
		double step = 5 / (R * Math.PI / 180);
		int n = 700, lapAt = 300;
		long t = t0;
		for (int i = 0; i <= n; i++) {
			double d = i * 5.0;
			// 100 m, up to 160 m at 1200 m, down to 130 m from 1500 m to 2100 m
			double alt = d < 300 ? 100 : d < 1200 ? 100 + (d - 300) / 15 : d < 1500 ? 160 : d < 2100 ? 160 - (d - 1500) / 20 : 130;
			GpsPoint pt = new GpsPoint();
			pt.latitude = 48.0 + i * step;
			pt.longitude = 11.0;
			pt.rawAltitude = alt;
			pt.radius = 5;
			pt.cadence = 18;
			pt.timestamp = t = t0 + 1000 + i * 1000L;
			pt.valid = true;
			filter.update(pt, GpsSignal.good, 45, 30, true);
			TrackPoint tp = new TrackPoint(pt);
			s.addTrackPoint(tp, t, false);
			if (i == lapAt) s.addTrackPoint(new TrackPoint(tp, RecordType.Lap, false), t, false);
		}
		// expected distance: along the stored fixes
		double dist = 0, lapDist = 0;
		TrackPoint prev = null, first = null;
		for (Object o : s.getPoints()) {
			TrackPoint p = (TrackPoint) o;
			if (p.type != RecordType.Position) continue;
			if (prev != null) dist += hav(prev.position.latitude, prev.position.longitude, p.position.latitude, p.position.longitude);
			if (p.time <= t0 + 1000 + lapAt * 1000L) lapDist = dist;
			if (first == null) first = p;
			prev = p;
		}
		assertEquals(hav(48.0, 11.0, prev.position.latitude, 11.0), dist, 0.01);
		assertEquals(dist, s.trackDistance, 1);
		assertEquals(n * 1000L + 1000, s.getTimer().getTotalSplit(t));
		// moving from the first to the last stored fix
		assertEquals(prev.time - first.time, s.activeTimeMs);
		assertEquals(dist / (t - t0) * 3600, s.avgSpeedTotal, 0.01);
		assertEquals(18, s.avgSpeedActive, 0.1);
		assertEquals(18, s.maxSpeed, 1e-9);
		assertEquals(60, s.getElevationStats().totalClimb, 1);
		assertEquals(30, s.getElevationStats().totalDescent, 1);
		assertEquals(160, s.maxAltitude, 1e-9);

		assertEquals(1, s.getLaps().size());
		LapStats lap = s.getLap(0);
		assertEquals(0, lap.distance, 0);
		assertEquals(lapDist, lap.distanceEnd, 1);
		assertEquals(lapAt * 1000L + 1000, lap.lapTime);
		assertEquals(60, lap.totalAscent, 1);
		assertEquals(0, lap.totalDescent, 1);
		LapStats current = new LapStats(s, t, new GeoPoint());
		assertEquals(lapDist, current.distance, 1e-9);
		assertEquals((n - lapAt) * 1000L, current.lapTime);
		assertEquals(0, current.totalAscent, 1);
		assertEquals(30, current.totalDescent, 1);
		assertEquals((s.trackDistance - lapDist) / ((n - lapAt) * 1000L) * 3600, current.getAverageSpeed(), 1e-9);

		// running: 0.38 per kg and unit of distance, ascent weighted 3 times, times the weight
		double weight = ac.getSettings().weight;
		double cal = 0.38 * 2.9 * s.trackDistance * (1 + 3 * s.getElevationStats().totalClimb / s.trackDistance) * weight;
		assertEquals(cal, s.calculateCalories(), 1e-6);

		TrackPoint stop = new TrackPoint(RecordType.TrainingStop);
		stop.time = t;
		s.addTrackPoint(stop, t, false);
		s.stopTraining();
		// saved again, the training adds nothing more to the lifetime calories
		s.saveTrainingXml(null);
		double total = ac.getSettings().getDoubleParameter("total_calories", 0);
		s.saveTrainingXml(null);
		assertEquals(total, ac.getSettings().getDoubleParameter("total_calories", 0), 1e-6);
		TrainingProfile replay = new TrainingProfile();
		replay.setTrainingDir(s.getTrainingDir());
		assertEquals(s.getPoints().size(), replay.getPoints().size());
		assertEquals(s.trackDistance, replay.trackDistance, 1e-6);
		assertEquals(1, replay.getLaps().size());
		assertEquals(s.getTimer().getMovingTime(), replay.getTimer().getMovingTime());
		assertEquals(60, replay.getElevationStats().totalClimb, 1);
		assertEquals("running", replay.sport);
	}

	/** A GPX route in the routes folder, read as RouteLoaderThread reads it: points, length and turns, forward and reversed. */
	@Test
	public void gpxRoute() throws Exception {
		// 500 m north, 450 m east, 300 m south, a point every 50 m
		Vector<double[]> pts = new Vector<double[]>();
		for (int i = 0; i < 10; i++) pts.add(new double[] { 48.0 + i * 0.00045, 11.0 });
		for (int i = 0; i < 10; i++) pts.add(new double[] { 48.0045, 11.0 + i * 0.0006 });
		for (int i = 0; i <= 6; i++) pts.add(new double[] { 48.0045 - i * 0.00045, 11.006 });
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><name>Loop</name><trkseg>\n");
		for (double[] p : pts) gpx.append("<trkpt lat=\"" + p[0] + "\" lon=\"" + p[1] + "\"><ele>300</ele></trkpt>\n");
		gpx.append("</trkseg></trk></gpx>\n");
		File f = new File(ac.getReportStore().getRecorder().getPath(), "loop.gpx");
		try (FileWriter w = new FileWriter(f)) {
			w.write(gpx.toString());
		}
		double[][] corners = { { 48.0, 11.0 }, { 48.0045, 11.0 }, { 48.0045, 11.006 }, { 48.0045 - 6 * 0.00045, 11.006 } };
		double length = 0;
		for (int i = 1; i < 4; i++) length += hav(corners[i - 1][0], corners[i - 1][1], corners[i][0], corners[i][1]);
		for (boolean reverse : new boolean[] { false, true }) {
			Segment route = new Segment("loop.gpx", true, reverse);
			assertNull(route.getErrorMessage());
			assertEquals("Loop", route.getRouteName());
			// the straight stretches fold to their ends
			assertEquals(4, route.getPointCount());
			for (int i = 0; i < 4; i++) {
				double[] c = corners[reverse ? 3 - i : i];
				assertEquals(c[0], route.getPoint(i).latitude, 1e-9);
				assertEquals(c[1], route.getPoint(i).longitude, 1e-9);
			}
			assertEquals(length, route.getTotalLength(), 0.01);
			assertEquals(length, route.getCumulativeDistance(0), 0.01);
			assertEquals(0, route.getCumulativeDistance(3), 0);
			// two right turns, or two left turns backwards
			assertEquals(2, route.corners.size());
			for (Object o : route.corners) assertEquals(reverse ? -90 : 90, ((Turn) o).angle, 1);
		}
		Segment missing = new Segment("none.gpx", true, false);
		assertEquals(0, missing.getPointCount());
		assertNotNull(missing.getErrorMessage());
	}

	/** The map projection: distance and bearing from the centre, and back to the same position. */
	@Test
	public void projectionRoundTrip() {
		double lat0 = 48.0, lon0 = 11.0, lat = 48.15, lon = 11.2;
		Offset p = Geo.projectFromLatLon(lon, lat, lon0, lat0, R);
		// gnomonic: the plane distance is R tan(c), the direction the initial great-circle bearing
		assertEquals(R * Math.tan(hav(lat0, lon0, lat, lon) / R), Math.hypot(p.x, p.y), 0.01);
		double f1 = Math.toRadians(lat0), f2 = Math.toRadians(lat), dl = Math.toRadians(lon - lon0);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
		GeoPoint a = new GeoPoint(), b = new GeoPoint();
		a.latitude = lat0; a.longitude = lon0; b.latitude = lat; b.longitude = lon;
		assertEquals(bearing, Geo.bearingBetween(a, b), 1e-6);
		assertEquals(hav(lat0, lon0, lat, lon), Geo.haversineDistance(lat0, lon0, lat, lon), 1e-6);
		GeoPoint back = Geo.projectToLatLon(p, lon0, lat0, R);
		assertEquals(lat, back.latitude, 1e-8);
		assertEquals(lon, back.longitude, 1e-8);
	}

	/** The units chosen in the settings survive the configuration file and rule the formats. */
	@Test
	public void unitsFromSettings() {
		UnitFormat.distanceUnit = DistanceUnit.MILES;
		UnitFormat.altitudeUnit = AltitudeUnit.FEET;
		ac.getRecorder().saveConfiguration();
		UnitFormat.distanceUnit = DistanceUnit.METERS;
		UnitFormat.altitudeUnit = AltitudeUnit.METERS;
		new Configuration();
		assertEquals(DistanceUnit.MILES, UnitFormat.distanceUnit);
		assertEquals(AltitudeUnit.FEET, UnitFormat.altitudeUnit);
		assertEquals(String.format("%.2f", 10 / 1.609344), UnitFormat.formatDistanceDefault(10));
		assertEquals("mi", UnitFormat.distanceUnitName());
		assertEquals("mph", UnitFormat.speedUnitName());
		assertEquals("ft", UnitFormat.altitudeUnitName());
		assertEquals(String.valueOf((int) (1000 / 0.3048)), UnitFormat.formatAltitudeDefault(1000));
		// 5 min/km is 8:03 min/mi
		assertEquals("8:03", UnitFormat.formatPace(5));
		UnitFormat.distanceUnit = DistanceUnit.METERS;
		UnitFormat.altitudeUnit = AltitudeUnit.METERS;
		assertEquals(String.format("%.2f", 10.0), UnitFormat.formatDistanceDefault(10));
		assertEquals("km/h", UnitFormat.speedUnitName());
		assertEquals("1000", UnitFormat.formatAltitudeDefault(1000.7));
		assertEquals("5:00", UnitFormat.formatPace(5));
		assertEquals("1:02:05", UnitFormat.formatSeconds(3725));
		// standing still has no pace; a coordinate just below the next degree carries over
		assertEquals("--:--", UnitFormat.formatPaceFromSpeed(0));
		assertEquals("48\u00b0 0'0.00''N", UnitFormat.formatCoordinateAs(47.9999999, CoordinateFormat.DEGMINSEC, false));
		assertEquals("48\u00b00.0000N", UnitFormat.formatCoordinateAs(47.9999999, CoordinateFormat.DEGMIN, false));
	}

	/** A plan item's start time and the plan's day count where the clock changes to summer time. */
	@Test
	public void planTimesInAZoneWithSummerTime() {
		java.util.TimeZone kept = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
		try {
			TrainingItem item = new TrainingItem();
			item.startMinute = 750;
			assertTrue(item.describe(), item.describe().startsWith("12:30 "));
			TrainingPlan plan = ac.getSensors();
			plan.startDate = new java.util.GregorianCalendar(2026, java.util.Calendar.MARCH, 28);
			assertEquals(2, plan.daysUntil(new java.util.GregorianCalendar(2026, java.util.Calendar.MARCH, 30)));
		} finally {
			java.util.TimeZone.setDefault(kept);
		}
	}

	static void deleteTree(java.io.File f) {
		java.io.File[] fs = f.listFiles();
		if (fs != null) for (java.io.File c : fs) deleteTree(c);
		f.delete();
	}
}
