package unnamed;

import static org.junit.Assert.*;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.TrainerUVService;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every store under /sdcard/Run.GPS saves what it holds and reads it back through a new instance
 * (as at the next start), special characters and empty texts included; routes read from GPX and
 * KML files in the routes folder give their points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class StoresTest {

	static final String ODD = "Ä&<b>\"Ö\" 'x' ; \u00df\u20ac";
	AppContext ac;

	static void delete(File f) {
		File[] fs = f.listFiles();
		if (fs != null) for (File c : fs) delete(c);
		f.delete();
	}

	/** A fresh install started as the phone starts it. */
	@Before
	public void setUp() {
		TrainerUVService.stopIfRunning();
		AppState.stopped = false;
		new AppDriver(System.out, new File(System.getProperty("run.shots", "target/run"))).start(true);
		ac = AppContext.getInstance();
	}

	/** configuration.xml and user.xml, over two starts, so that a value read back is saved again. */
	@Test
	public void configurationAndUser() {
		Configuration c = ac.getRecorder();
		String url = "http://live.example/p?u=$u&k=$k&t=<" + ODD + ">";
		c.liveTrackingURL = url;
		c.hrmType = ODD;
		c.hrmPortName = "";
		c.setDistanceLapDetectionDistance(1234.5);
		UserProfile u = ac.getSettings();
		u.userName = ODD;
		u.weight = 71.25;
		u.setParameter("lastSport", "cycling");
		u.setParameter("note", "tab\there\nline2 " + ODD);
		u.setParameter("empty", "");
		for (int start = 0; start < 2; start++) {
			c.saveConfiguration();
			u.save();
			c = new Configuration();
			u = new UserProfile();
		}
		assertEquals(url, c.liveTrackingURL);
		assertEquals(ODD, c.hrmType);
		assertEquals("", c.hrmPortName);
		assertEquals(1234.5, c.distanceLapDetectionDistance, 0);
		assertEquals(ODD, u.userName);
		// an empty password stays empty, and the service logins fall back to it
		assertEquals("", u.password);
		assertEquals("", u.gpsiesPassword);
		assertEquals(71.25, u.weight, 0);
		assertEquals("cycling", u.getParameter("lastSport", null));
		assertEquals("tab\there\nline2 " + ODD, u.getParameter("note", null));
		assertEquals("", u.getParameter("empty", null));
	}

	/** trainingplans/_current_.tml, intervals/*.iml and the global waypoints.xml. */
	@Test
	public void plansIntervalsWaypoints() {
		TrainingPlan plan = ac.getSensors();
		plan.title = ODD;
		plan.duration = 42;
		TrainingItem item = new TrainingItem();
		item.sportKey = "running";
		item.sportType = 3;
		item.title = "";
		item.notes = ODD + ".gpx";
		item.frequency = RepeatMode.everyWeek;
		item.firstDay = 2;
		item.lastDay = 30;
		item.distance = 10.5;
		plan.items.add(item);
		plan.save();
		TrainingPlan plan2 = new TrainingPlan(true);
		plan2.save();
		plan2 = new TrainingPlan(true);
		assertEquals(ODD, plan2.title);
		assertEquals(42, plan2.duration);
		assertEquals(1, plan2.items.size());
		TrainingItem item2 = (TrainingItem) plan2.items.get(0);
		assertEquals("running", item2.sportKey);
		assertEquals("", item2.title);
		assertEquals(ODD + ".gpx", item2.notes);
		assertEquals(RepeatMode.everyWeek, item2.frequency);
		assertEquals(10.5, item2.distance, 0);
		assertTrue(item2.isActiveOn(9));

		IntervalTraining it = ac.getRouteSet();
		it.setTitle(ODD);
		it.setDistanceMode(true);
		WorkoutThresholds w = new WorkoutThresholds();
		w.defaultCadence = 90;
		w.distanceKm = 0.4;
		w.maxHeartRate = 171;
		it.getIntervals().add(w);
		it.save("fast.iml");
		assertTrue(IntervalTraining.listIntervalNames().contains("fast"));
		assertTrue(IntervalTraining.copyIntervalFile("fast"));
		IntervalTraining it2 = new IntervalTraining();
		assertEquals(ODD, it2.getTitle());
		assertTrue(it2.isDistanceMode());
		assertEquals(2, it2.getIntervals().size());
		assertEquals(171, it2.getInterval(1).maxHeartRate);
		assertEquals(0.4, it2.getInterval(1).distanceKm, 0);
		// a plan that is not there is reported as not copied
		assertFalse(IntervalTraining.copyIntervalFile("missing"));

		WaypointStore store = ac.getScreenStore();
		Waypoint wp = new Waypoint();
		wp.title = ODD;
		wp.position.latitude = 48.123456789;
		wp.position.longitude = -11.5;
		store.add(wp);
		store.saveWaypoints(FolderType.global, null);
		Waypoint wp2 = (Waypoint) new WaypointStore(false).get(0);
		assertEquals(ODD, wp2.title);
		assertEquals("", wp2.label);
		assertEquals("GEN", wp2.type);
		assertEquals(48.123456789, wp2.position.latitude, 1e-9);
		assertEquals(-11.5, wp2.position.longitude, 1e-9);
		assertEquals(wp.timestamp, wp2.timestamp);
	}

	/** maps.xml: the sources read back; a map source name it does not hold falls back to the first. */
	@Test
	public void mapSources() throws Exception {
		MapSourceRegistry r = MapSourceRegistry.getInstance();
		assertTrue(new File(MapSourceRegistry.getFilePath()).exists());
		assertTrue(r.loadFromFile());
		assertEquals("osm", r.getDefault().dirName);
		assertEquals("http://tile.openstreetmap.org/$z/$x/$y.png", r.getDefault().urlPattern);
		assertEquals(17, r.getByDirName("cycleMap").maxZoom);
		// a maps.xml that does not read is left as it is, and the defaults serve meanwhile
		String broken = "<mapSources><mapSource name=\"Mine\" dirName=\"mine\" minZoom=\"x\"/></mapSources>";
		write(new File(MapSourceRegistry.getFilePath()), broken);
		MapSourceRegistry.instance = null;
		assertEquals("osm", MapSourceRegistry.getInstance().getDefault().dirName);
		assertEquals(broken, new String(java.nio.file.Files.readAllBytes(new File(MapSourceRegistry.getFilePath()).toPath())));
		assertNull(MapSourceRegistry.getInstance().getByDirName("mine"));
		MapSourceRegistry.instance = r;

		// a tile of the default source at its highest zoom
		MapTile t = new MapTile("osm");
		t.setFromLatLon(48.1, 11.5, 17);
		File f = new File(MapTile2.getImageDir(), t.getFilePath());
		f.getParentFile().mkdirs();
		f.createNewFile();
		TileDownloader td = ac.getMapStore().searchIndex;
		td.setSource("googleSat");
		GeoPoint p = new GeoPoint();
		p.latitude = 48.1;
		p.longitude = 11.5;
		Vector tiles = td.getTiles(p, p, 19, false, false);
		assertEquals(1, tiles.size());
		assertEquals(17, ((MapTile) tiles.get(0)).zoom);
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	/** A GPX (track, or route points only) and a KML (coordinates, gx:coord) from the routes folder. */
	@Test
	public void routesFromGpxAndKml() throws Exception {
		String routes = new RouteStorage().getPath();
		double[][] pts = { { 48.0, 11.0, 500 }, { 48.01, 11.0, 510 }, { 48.01, 11.02, 520 }, { 48.03, 11.02, 515 } };
		StringBuilder trk = new StringBuilder(), rte = new StringBuilder(), kml = new StringBuilder(), gx = new StringBuilder();
		for (int i = 0; i < pts.length; i++) {
			String ll = "lat=\"" + pts[i][0] + "\" lon=\"" + pts[i][1] + "\"";
			trk.append("<trkpt " + ll + "><ele>" + pts[i][2] + "</ele><time>2010-05-01T10:0" + i + ":00Z</time></trkpt>\n");
			rte.append("<rtept " + ll + "/>");
			kml.append(pts[i][1] + "," + pts[i][0] + "," + pts[i][2] + "\n ");
			gx.append("<gx:coord>" + pts[i][1] + " " + pts[i][0] + " " + pts[i][2] + "</gx:coord>");
		}
		write(new File(routes, "Track.gpx"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<metadata><name>file</name></metadata><wpt lat=\"1\" lon=\"2\"><name>w</name></wpt><trk><name>Rund &amp; " + ODD.replace("&", "&amp;").replace("<", "&lt;")
				+ "</name><trkseg>\n" + trk + "</trkseg></trk></gpx>");
		write(new File(routes, "Route.GPX"), "<gpx version=\"1.0\"><name>R</name><rte>" + rte + "</rte></gpx>");
		write(new File(routes, "Line.kml"), "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>K</name>"
				+ "<Placemark><name>P</name><LineString><coordinates>\n " + kml + "</coordinates></LineString></Placemark></Document></kml>");
		write(new File(routes, "Gx.kml"), "<kml xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><Placemark><gx:Track>" + gx
				+ "</gx:Track></Placemark></Document></kml>");
		assertEquals("[Gx.kml, Line.kml, Route.GPX, Track.gpx]", new RouteStorage().listRouteFiles().toString());
		String[] files = { "Track.gpx", "Route.GPX", "Line.kml", "Gx.kml" };
		String[] names = { "Rund & " + ODD, "R", "K", "Gx.kml" };
		for (int k = 0; k < files.length; k++) {
			Segment s = new Segment(files[k], true, false);
			assertNull(s.getErrorMessage(), s.getErrorMessage());
			assertEquals(files[k], names[k], s.getRouteName());
			assertEquals(files[k], pts.length, s.getPointCount());
			for (int i = 0; i < pts.length; i++) {
				assertEquals(pts[i][0], s.getPoint(i).latitude, 1e-9);
				assertEquals(pts[i][1], s.getPoint(i).longitude, 1e-9);
			}
		}
		// the track's elevations and times, and the reversed route
		Segment back = new Segment("Track.gpx", true, true);
		assertEquals(48.03, back.getPoint(0).latitude, 1e-9);
		assertEquals(515, back.getPoint(0).distance, 1e-9);
		GpxParser g = new GpxParser();
		g.load(routes + "/Track.gpx");
		assertEquals(180, ((GeoPoint) g.getPoints().get(3)).index);
		// a broken file gives a message, no points
		write(new File(routes, "Bad.kml"), "<kml><Document>");
		Segment bad = new Segment("Bad.kml", true, false);
		assertNotNull(bad.getErrorMessage());
		assertEquals(0, bad.getPointCount());
		// a route of two points keeps its end
		write(new File(routes, "Two.gpx"), "<gpx><rte><rtept lat=\"48.0\" lon=\"11.0\"/><rtept lat=\"48.01\" lon=\"11.0\"/></rte></gpx>");
		assertEquals(2, new Segment("Two.gpx", true, false).getPointCount());
	}
}
