package unnamed;

import static org.junit.Assert.*;

import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.TrainerUVService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubNetwork;
import stubs.StubServer;

/**
 * The online services as the app's classes use them, against the stand-in server of stubs/
 * (accounts anna/laufen42 and ben/radweg77, places and routes around Lindenhain 47.995, 7.850):
 * each exchange parses what the server returns and reports an error reply as an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class OnlineTest {

	static StubServer server;
	static File store;
	AppContext ac;
	UserProfile settings;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			store = Files.createTempDirectory("stub-store").toFile();
			server = new StubServer(new File("stubs/data"), store);
			server.start(0);
		}
		// an app run of another test may have sent the URLs to its own server
		StubNetwork.install(server.getPort());
		ac = AppContext.getInstance();
		ac.init();
		settings = ac.getSettings();
		login("anna", "laufen42");
	}

	void login(String user, String password) {
		settings.userName = user;
		settings.password = password;
	}

	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	static GeoPoint point(double lat, double lon) {
		GeoPoint p = new GeoPoint();
		p.latitude = lat;
		p.longitude = lon;
		return p;
	}

	/** Find friends from the menu: the ping's reply lists the other athlete; a wrong password is shown as such. */
	@Test
	public void findFriendsFromTheMenu() throws Exception {
		TrainerUVService.stopIfRunning();
		AppDriver app = new AppDriver(System.out, new File("target/run")).start(true);
		ScreenRenderer sr = ScreenRenderer.getInstance();
		Feedback fb = Feedback.getInstance();
		fb.onChoice("setUserName:anna", true, sr.getScreen());
		fb.onChoice("setPassword:laufen42", true, sr.getScreen());
		app.fix(47.995, 7.850, 280, 2);
		app.settle(500);
		get("http://www.trailping.example/services/ping.jsp?usr=ben&pwd=radweg77&lat=47.999&lng=7.855&sport=cycling&title=Evening");

		fb.onChoice("findFriendsDialog", true, sr.getScreen());
		app.settle(2000);
		assertTrue(String.valueOf(sr.getScreen()), sr.getScreen() instanceof WaypointListScreen);
		TimedLocation ben = (TimedLocation) ((WaypointListScreen) sr.getScreen()).waypoints.get(0);
		assertEquals("ben", ben.point.title);
		assertEquals(47.999, ben.point.position.latitude, 1e-9);
		assertEquals("cycling Evening", ben.name);
		assertTrue(ac.getScreenStore().contains(ben.point));

		fb.onChoice("setPassword:wrong1", true, sr.getScreen());
		fb.onChoice("findFriendsDialog", true, sr.getScreen());
		app.settle(2000);
		assertTrue(sr.getScreen() instanceof StartTrainingScreen);
		assertEquals(Translations.getString(206), PingService.getInstance().ping());
		// the one-line message stays at the top when scrolled up
		app.step("key " + KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, ((StartTrainingScreen) sr.getScreen()).mapPane.scrollOffset);
	}

	/** Registration codes, the login check of both route services, and the training plan download. */
	@Test
	public void accountsLoginAndPlan() throws Exception {
		AccountRegistrar reg = new AccountRegistrar();
		assertEquals(3, reg.register("anna", "laufen42", "anna@example.org"));
		assertEquals(1, reg.register("anna", "other77", "anna@example.org"));
		assertEquals(2, reg.register("dora", "dora1234", "no-mail"));

		LoginValidator v = new LoginValidator();
		assertNull(v.validateLogin("anna", "laufen42", RouteProvider.GPSSPORT));
		assertNull(v.validateLogin("ben", "radweg77", RouteProvider.GPSIES));
		assertEquals(Translations.getString(206), v.validateLogin("anna", "laufen43", RouteProvider.GPSSPORT));
		assertEquals(Translations.getString(206), v.validateLogin("ben", "laufen42", RouteProvider.GPSIES));

		File dir = Files.createTempDirectory("plans").toFile();
		TmlDownloader d = new TmlDownloader(new ProgressBar());
		assertTrue(d.download(-1, "_current_.tml", dir.getPath()));
		String plan = new String(Files.readAllBytes(new File(dir, "_current_.tml").toPath()), "UTF-8");
		assertTrue(plan.contains("<trainingPlan>"));
		assertFalse(plan.contains("@TODAY@"));
		login("anna", "laufen43");
		assertFalse(d.download(-1, "other.tml", dir.getPath()));
		assertTrue(d.getErrorMessage(), d.getErrorMessage().startsWith("ERROR:"));
		assertFalse(new File(dir, "other.tml").exists());
	}

	/** Place search, Wikipedia nearby and the athletes of the map box; error replies set the finder's error. */
	@Test
	public void placesWikipediaAndAthletes() throws Exception {
		PlaceFinder f = new PlaceFinder(new ProgressBar());
		Vector found = f.search("Linde");
		assertTrue(found.size() >= 3);
		for (Object o : found)
			assertTrue(((PlanPosition) o).title.contains("Linde"));
		assertNull(f.search(""));
		assertTrue(f.getError(), f.getError().contains("400"));

		Vector wiki = f.fetchWikipedia(point(47.995, 7.850), "en");
		assertEquals(3, wiki.size());
		for (Object o : wiki)
			assertEquals("http://en.wikipedia.org/wiki/" + ((PlanPosition) o).title.replace(' ', '_'), ((PlanPosition) o).category);

		long before = TimeUtil.now();
		get("http://www.trailping.example/services/ping.jsp?usr=ben&pwd=radweg77&lat=47.999&lng=7.855&sport=cycling&title=Evening");
		// north, west, south, east of the box around Lindenhain
		f.fetchUsers(point(47.995, 7.85), 48.1, 7.7, 47.9, 8.0, 60, true);
		long after = TimeUtil.now();
		Waypoint ben = null;
		for (Object o : ac.getScreenStore())
			if ("ben".equals(((Waypoint) o).title) && "USR".equals(((Waypoint) o).type)) ben = (Waypoint) o;
		assertEquals(47.999, ben.position.latitude, 1e-9);
		// the reply gives the seconds since the update, shown as the time of the update
		assertTrue(ben.label, ben.label.startsWith(UnitFormat.formatDateTime(before, false))
				|| ben.label.startsWith(UnitFormat.formatDateTime(after, false)));
		assertTrue(ben.label.endsWith("cycling Evening"));
		login("anna", "laufen43");
		f.fetchUsers(point(47.995, 7.85), 48.1, 7.7, 47.9, 8.0, 60, true);
		assertTrue(f.getError(), f.getError().contains("403"));
	}

	/** Route search, download of a found route, and routing; an unknown link or vehicle is an error. */
	@Test
	public void routesSearchDownloadAndRouting() throws Exception {
		Vector tracks = new RouteSearcher(new ProgressBar()).findTracksNearby(point(47.995, 7.85), "running", RouteProvider.GPSSPORT);
		assertEquals(2, tracks.size());
		PlanPosition loop = (PlanPosition) tracks.get(0);
		assertEquals("Lindenhain town loop", loop.title);
		assertTrue(loop.latitude > 2000 && loop.latitude < 2300);

		File gpx = new File(ac.getDataDir() + "/" + RouteStorage.routesDirName + "/loop.gpx");
		gpx.getParentFile().mkdirs();
		assertNull(new HttpRequester(new ProgressBar()).downloadFile(loop.category, gpx.getPath()));
		Segment route = new Segment("loop.gpx", true, false);
		assertNull(route.getErrorMessage());
		assertTrue(new HttpRequester(new ProgressBar()).downloadFile(loop.category.replace("linden-loop", "nowhere"), gpx.getPath() + "2").startsWith("ERROR:"));

		ac.getGpsSource().addListener(ac);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(47.995);
		l.setLongitude(7.85);
		l.setAccuracy(5);
		((GpsLocationProvider) ac.getGpsSource()).processLocation(l);
		TrackManager tm = ac.getReportStore();
		tm.getRouteFinder().setProfile("foot");
		assertNull(tm.selectRoute(point(48.0071, 7.8702), new ProgressBar()));
		assertTrue(tm.getRoute().getPointCount() >= 3);
		tm.getRouteFinder().setProfile("boat");
		assertNotNull(tm.selectRoute(point(48.0071, 7.8702), new ProgressBar()));
	}

	/** A recorded training goes up as a ZIP and as OSM GPX; a refused password is a failed upload. */
	@Test
	public void trainingUploads() throws Exception {
		ac.getGpsSource().addListener(ac);
		TrainingProfile s = ac.getSession();
		s.addEvent(RecordType.TrainingStart, false);
		for (int i = 0; i < 6; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(47.995 + i * 0.0005);
			l.setLongitude(7.85 + i * 0.0005);
			l.setSpeed(3f);
			l.setAccuracy(5);
			l.setTime(TimeUtil.now() + i * 2000);
			((GpsLocationProvider) ac.getGpsSource()).processLocation(l);
		}
		String dir = new File(s.getTrainingDir()).getName();
		assertTrue(new TrackUploader(s, new ProgressBar(), false, RouteProvider.GPSSPORT).upload());
		assertTrue(new File(store, "anna/" + dir + ".zip").exists());
		login("anna", "laufen43");
		TrackUploader refused = new TrackUploader(s, new ProgressBar(), false, RouteProvider.GPSSPORT);
		assertFalse(refused.upload());
		assertTrue(refused.getErrorMessage(), refused.getErrorMessage().contains("unknown password"));

		settings.osmUserName = "carla";
		settings.osmPassword = "gipfel99";
		assertTrue(new TrackUploader(s, new ProgressBar(), false, RouteProvider.OSM).upload());
		assertTrue(new File(store, "carla/osm-1.gpx").exists());
		settings.osmPassword = "gipfel98";
		TrackUploader osm = new TrackUploader(s, new ProgressBar(), false, RouteProvider.OSM);
		assertFalse(osm.getErrorMessage(), osm.upload());
	}

	/**
	 * Map download from the menu with the map page shown: every zoom level of the source that covers the
	 * view gets its tiles, several where the view crosses tile edges; a tile outside the range fails.
	 */
	@Test
	public void tileDownload() throws Exception {
		TrainerUVService.stopIfRunning();
		AppDriver app = new AppDriver(System.out, new File("target/run")).start(true);
		ScreenRenderer sr = ScreenRenderer.getInstance();
		Feedback fb = Feedback.getInstance();
		app.fix(47.995, 7.850, 280, 0);
		fb.switchScreen(Feedback.parseScreen("userScreen2"));
		app.settle(500);
		fb.onChoice("osmDownloadDialog", true, sr.getScreen());
		for (int i = 0; i < 30 && !(sr.getScreen() instanceof TileDownloadScreen); i++) app.settle(100);
		TileDownloadScreen dl = (TileDownloadScreen) sr.getScreen();
		dl.onSample(dl.leftButton);
		dl.worker.join(30000);
		TileDownloader tiles = ac.getMapStore().getSearchIndex();
		for (int zoom = tiles.source.minZoom; zoom <= tiles.source.maxZoom; zoom++)
			assertNotNull("zoom " + zoom, new File(MapTile2.getImageDir() + "/.osm/" + zoom).list());
		assertTrue(new File(MapTile2.getImageDir() + "/.osm/17").list().length > 1);
		byte[] b = Files.readAllBytes(new File(MapTile2.getImageDir(), "/.osm/6/33/22.png").toPath());
		assertEquals('P', b[1]);
		assertFalse(tiles.downloadTile(40000, 11391, 15, "online-test/15/40000/11391.png", true));
		assertFalse(new File(MapTile2.getImageDir() + "/online-test/15/40000/11391.png").exists());
	}
}
