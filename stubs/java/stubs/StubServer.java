/*
 * Stand-in for the online services of the app, for runs and tests: a small HTTP server on
 * 127.0.0.1 that answers the app's web requests (places, users, Wikipedia, live ping, route
 * search and download, routing, uploads, login, registration, training plan, versions page, map
 * tiles) from the files in stubs/data and from what it received. StubNetwork sends the app's
 * URLs here as /<original host>/<original path>; endpoints are matched by the end of the path,
 * so the host part does not matter.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	/** An error answer: HTTP status and the text sent with it. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: its path, the query and form parameters (percent-decoded), multipart files. */
	static class Request {
		HttpExchange exchange;
		String path;
		Map<String, String> params = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
	}

	interface Endpoint {
		void serve(Request r) throws IOException;
	}

	/** The last ping of a user. */
	static class Ping {
		String user;
		double lat, lng;
		long time;
		String status;
	}

	static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png");
	static final Pattern ROUTE_GPX = Pattern.compile(".*/routes/([\\w-]+)\\.gpx");
	static final Pattern ARCHIVE = Pattern.compile("(.+)_([^_]*)\\.(zip|part(\\d+))");

	final File dataDir;
	final File storeDir;
	final List<String[]> users;
	final List<String[]> places;
	final List<String[]> articles;
	final List<String[]> routes;
	final Map<String, Ping> pings = new LinkedHashMap<>();
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	HttpServer server;
	ExecutorService executor;
	int osmCount = 0;

	/**
	 * dataDir holds users.txt, places.txt, wikipedia.txt, routes.txt, plans/ and versions.html
	 * (stubs/data); uploads are stored below storeDir.
	 */
	public StubServer(File dataDir, File storeDir) throws IOException {
		this.dataDir = dataDir;
		this.storeDir = storeDir;
		users = Collections.synchronizedList(readTable("users.txt"));
		places = Collections.synchronizedList(readTable("places.txt"));
		articles = readTable("wikipedia.txt");
		routes = readTable("routes.txt");
		endpoints.put("/services/geoname/findPlaces.jsp", this::findPlaces);
		endpoints.put("/services/findUsersV1.jsp", this::findUsers);
		endpoints.put("/services/geoname/search.jsp", this::searchPlaces);
		endpoints.put("/findNearbyWikipedia", this::findWikipedia);
		endpoints.put("/ping.jsp", this::ping);
		endpoints.put("/services/findClosebyRoutesAndTrainings.jsp", r -> findRoutes(r, false));
		endpoints.put("/api/touren/xml/runGPS", r -> findRoutes(r, false));
		endpoints.put("/gpsiesXml.do", r -> findRoutes(r, true));
		endpoints.put("/services/routeV1.jsp", this::route);
		endpoints.put("/services/uploadTrainingArchiveV2.jsp", r -> uploadArchive(r));
		endpoints.put("/upload.do", r -> uploadArchive(r));
		endpoints.put("/api/0.6/gpx/create", this::uploadGpx);
		endpoints.put("/authenticate.jsp", r -> login(r, "usr", true, "pwd"));
		endpoints.put("/validateLogin.do", r -> login(r, "user", false, "password"));
		endpoints.put("/services/registerV1.jsp", this::register);
		endpoints.put("/services/uploadPlacemarkFromAppV1.jsp", this::uploadPlacemark);
		endpoints.put("/services/downloadTrainingPlan.jsp", this::downloadPlan);
		endpoints.put("/content/versions.html", r -> reply(r, 200, "text/html",
			Files.readAllBytes(new File(dataDir, "versions.html").toPath())));
	}

	/** Starts on 127.0.0.1 and the given port (0 = any free port); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return getPort();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The requests served so far, as "METHOD /path". */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	void handle(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.exchange = ex;
		r.path = ex.getRequestURI().getRawPath();
		requests.add(ex.getRequestMethod() + " " + r.path);
		try {
			readParams(r, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				readMultipart(r, body, type);
			else
				readParams(r, new String(body, StandardCharsets.UTF_8));
			Matcher m;
			for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
				if (r.path.endsWith(e.getKey())) {
					e.getValue().serve(r);
					return;
				}
			}
			if ((m = TILE.matcher(r.path)).matches())
				tile(r, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			else if ((m = ROUTE_GPX.matcher(r.path)).matches())
				routeGpx(r, m.group(1));
			else
				throw new Fail(404, "unknown path " + r.path);
		} catch (Fail f) {
			reply(r, f.status, "text/plain", ("ERROR: " + f.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply(r, 500, "text/plain", ("ERROR: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- places, users, Wikipedia

	void findPlaces(Request r) throws IOException {
		double[] box = bbox(r);
		StringBuilder sb = new StringBuilder("<geonames>\n");
		synchronized (places) {
			for (String[] p : places) {
				if (inBox(box, num(p[5]), num(p[6])))
					element(sb, "geoname", "geonameId", p[0], "name", p[1], "fcl", p[2], "fcode", p[3], "countryName", p[4], "lat", p[5], "lng", p[6]);
			}
		}
		replyText(r, sb.append("</geonames>\n").toString());
	}

	void searchPlaces(Request r) throws IOException {
		String name = b64(need(r, "name")).trim().toLowerCase(Locale.ROOT);
		if (name.isEmpty())
			throw new Fail(400, "empty name");
		StringBuilder sb = new StringBuilder("<geonames>\n");
		synchronized (places) {
			for (String[] p : places) {
				if (p[1].toLowerCase(Locale.ROOT).contains(name))
					element(sb, "geoname", "name", p[1], "countryName", p[4], "lat", p[5], "lng", p[6], "fcl", p[2], "fcode", p[3]);
			}
		}
		replyText(r, sb.append("</geonames>\n").toString());
	}

	/** Lines user|lat|lng|secondsSinceUpdate|status|isFriend; with usr and pwd only the friends. */
	void findUsers(Request r) throws IOException {
		double[] box = bbox(r);
		long maxAgeMs = (long) num(need(r, "maxAgeOfRecordMin")) * 60000L;
		List<String> friends = null;
		if (r.params.containsKey("usr")) {
			String[] u = user(b64(need(r, "usr")), b64(need(r, "pwd")));
			if (u == null)
				throw new Fail(403, "not authenticated");
			friends = List.of(u[3].split(","));
		}
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		synchronized (pings) {
			for (Ping p : pings.values()) {
				if (now - p.time > maxAgeMs || !inBox(box, p.lat, p.lng) || (friends != null && !friends.contains(p.user)))
					continue;
				sb.append(p.user).append('|').append(p.lat).append('|').append(p.lng).append('|')
					.append((now - p.time) / 1000).append('|').append(p.status).append('|').append(friends != null ? 1 : 0).append('\n');
			}
		}
		replyText(r, sb.toString());
	}

	void findWikipedia(Request r) throws IOException {
		double lat = num(need(r, "lat")), lng = num(need(r, "lng"));
		double radiusKm = num(r.params.getOrDefault("radius", "20"));
		int max = (int) num(r.params.getOrDefault("maxRows", "20"));
		String asked = r.params.getOrDefault("lang", "en");
		// an unknown language answers in English, as geonames does
		String lang = articles.stream().anyMatch(a -> a[0].equalsIgnoreCase(asked)) ? asked : "en";
		List<String[]> found = new ArrayList<>();
		for (String[] a : articles) {
			if (a[0].equalsIgnoreCase(lang) && distance(lat, lng, num(a[3]), num(a[4])) <= radiusKm * 1000)
				found.add(a);
		}
		found.sort(Comparator.comparingDouble(a -> distance(lat, lng, num(a[3]), num(a[4]))));
		StringBuilder sb = new StringBuilder("<geonames>\n");
		for (String[] a : found.subList(0, Math.min(max, found.size()))) {
			element(sb, "entry", "lang", a[0], "title", a[1], "summary", a[5], "feature", a[2], "lat", a[3], "lng", a[4],
				"wikipediaUrl", "http://" + a[0] + ".wikipedia.org/wiki/" + a[1].replace(' ', '_'),
				"distance", String.format(Locale.ROOT, "%.4f", distance(lat, lng, num(a[3]), num(a[4])) / 1000));
		}
		replyText(r, sb.append("</geonames>\n").toString());
	}

	/**
	 * Stores the position of the user; answers a message line, then one line per other user who
	 * pinged in the last hour within 50 km: user lat lng timeMillis status.
	 */
	void ping(Request r) throws IOException {
		String usr = r.params.getOrDefault("usr", ""), pwd = r.params.getOrDefault("pwd", "");
		String[] u = null;
		try {
			u = user(b64(usr), b64(pwd));
		} catch (Fail f) {
		}
		if (u == null)
			u = user(usr, pwd);
		if (u == null) {
			replyText(r, "<NOTAUTHENTICATED/>\n");
			return;
		}
		Ping p = new Ping();
		p.user = u[0];
		p.lat = num(need(r, "lat"));
		p.lng = num(need(r, "lng"));
		p.time = System.currentTimeMillis();
		p.status = (r.params.getOrDefault("sport", "") + " " + r.params.getOrDefault("title", "")).trim().replace('|', '/');
		if (p.status.isEmpty())
			p.status = "-";
		StringBuilder others = new StringBuilder();
		int n = 0;
		synchronized (pings) {
			pings.put(p.user, p);
			for (Ping o : pings.values()) {
				if (o != p && p.time - o.time < 3600000L && distance(p.lat, p.lng, o.lat, o.lng) < 50000) {
					others.append(o.user).append(' ').append(o.lat).append(' ').append(o.lng).append(' ')
						.append(o.time).append(' ').append(o.status).append('\n');
					n++;
				}
			}
		}
		replyText(r, "<AUTHENTICATED/>You are near " + n + " athletes\n" + others);
	}

	// ---- routes

	/** Tracks whose start lies within the radius, matching the sport; gpsies answers in its own root. */
	void findRoutes(Request r, boolean gpsies) throws IOException {
		double lat = num(need(r, "lat")), lng = num(need(r, gpsies ? "lon" : "lng"));
		double radiusM = r.params.containsKey("radius") ? num(r.params.get("radius"))
			: r.params.containsKey("perimeter") ? num(r.params.get("perimeter")) * 1000 : 50000;
		int max = (int) num(r.params.getOrDefault("max", r.params.getOrDefault("limit", "20")));
		String sport = r.params.getOrDefault(gpsies ? "trackTypes" : "sport", "").toLowerCase(Locale.ROOT);
		List<String[]> found = new ArrayList<>();
		for (String[] t : routes) {
			double[][] pts = points(t[4]);
			boolean sportOk = sport.isEmpty();
			for (String s : sport.split(","))
				sportOk |= ("," + t[2].toLowerCase(Locale.ROOT) + ",").contains("," + s.trim() + ",");
			if (sportOk && distance(lat, lng, pts[0][0], pts[0][1]) <= radiusM)
				found.add(t);
		}
		found.sort(Comparator.comparingDouble(t -> distance(lat, lng, points(t[4])[0][0], points(t[4])[0][1])));
		String root = gpsies ? "gpsies" : "trackList";
		StringBuilder sb = new StringBuilder("<" + root + ">\n<tracks>\n");
		for (String[] t : found.subList(0, Math.min(max, found.size()))) {
			double[][] pts = points(t[4]);
			element(sb, "track", "title", t[1], "description", t[3], "downloadLink", getBaseUrl() + "routes/" + t[0] + ".gpx",
				"startPointLat", String.valueOf(pts[0][0]), "startPointLon", String.valueOf(pts[0][1]),
				"trackLengthM", String.valueOf(Math.round(length(pts))));
		}
		replyText(r, sb.append("</tracks>\n</" + root + ">\n").toString());
	}

	void routeGpx(Request r, String id) throws IOException {
		for (String[] t : routes) {
			if (!t[0].equals(id))
				continue;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<gpx version=\"1.1\" creator=\"stubs\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk>\n");
			sb.append("<name>").append(escape(t[1])).append("</name>\n<desc>").append(escape(t[3])).append("</desc>\n<trkseg>\n");
			for (double[] p : points(t[4]))
				sb.append(String.format(Locale.ROOT, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele></trkpt>\n", p[0], p[1], p[2]));
			reply(r, 200, "application/gpx+xml", sb.append("</trkseg>\n</trk>\n</gpx>\n").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		throw new Fail(404, "no route " + id);
	}

	/**
	 * A route from (flat, flon) to (tlat, tlon): interpolated points, one a line as
	 * lat,lon,elevation,distanceM,seconds, the time from the vehicle's speed. Errors as "ERROR ..." text.
	 */
	void route(Request r) throws IOException {
		String[] keys = { "usr", "flat", "flon", "tlat", "tlon", "vehicle" };
		for (String k : keys) {
			if (r.params.getOrDefault(k, "").isEmpty()) {
				replyText(r, "ERROR: missing parameter " + k + "\n");
				return;
			}
		}
		double[] c = new double[4];
		for (int i = 0; i < 4; i++)
			c[i] = num(r.params.get(keys[i + 1]));
		if (Math.abs(c[0]) >= 85 || Math.abs(c[2]) >= 85 || Math.abs(c[1]) >= 180 || Math.abs(c[3]) >= 180) {
			replyText(r, "ERROR: coordinates out of range\n");
			return;
		}
		double kmh = Map.of("foot", 5.0, "bicycle", 18.0, "motorcar", 50.0).getOrDefault(r.params.get("vehicle"), 0.0);
		if (kmh == 0) {
			replyText(r, "ERROR: unknown vehicle " + r.params.get("vehicle") + "\n");
			return;
		}
		double total = distance(c[0], c[1], c[2], c[3]);
		int n = Math.max(3, Math.min(12, (int) (total / 500) + 2));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			double f = i / (double) (n - 1);
			sb.append(String.format(Locale.ROOT, "%.6f,%.6f,0,%d,%d\n", c[0] + (c[2] - c[0]) * f, c[1] + (c[3] - c[1]) * f,
				Math.round(total * f), Math.round(total * f / (kmh / 3.6))));
		}
		replyText(r, sb.toString());
	}

	// ---- uploads

	/**
	 * A training archive in field formFile named <trainingDir>_<b64 password>.zip, or .partN for
	 * the earlier parts; the password must be a user's. The .zip part joins the stored parts into
	 * <store>/<user>/<trainingDir>.zip.
	 */
	void uploadArchive(Request r) throws IOException {
		String name = r.fileNames.get("formFile");
		if (name == null)
			throw new Fail(400, "missing file field formFile");
		Matcher m = ARCHIVE.matcher(name);
		if (!m.matches())
			throw new Fail(400, "bad file name " + name);
		String[] u = null;
		synchronized (users) {
			for (String[] x : users) {
				if (x[1].equals(b64(m.group(2))))
					u = x;
			}
		}
		if (u == null)
			throw new Fail(403, "unknown password");
		File dir = new File(storeDir, u[0]);
		dir.mkdirs();
		String base = m.group(1).replaceAll("[^\\w.-]", "_");
		if (m.group(4) != null) {
			Files.write(new File(dir, base + ".part" + m.group(4)).toPath(), r.files.get("formFile"));
			replyText(r, "OK part " + m.group(4) + " stored\n");
			return;
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int i = 1; new File(dir, base + ".part" + i).exists(); i++) {
			File part = new File(dir, base + ".part" + i);
			all.write(Files.readAllBytes(part.toPath()));
			part.delete();
		}
		all.write(r.files.get("formFile"));
		byte[] zip = all.toByteArray();
		if (zip.length < 4 || zip[0] != 'P' || zip[1] != 'K')
			throw new Fail(400, "not a ZIP archive");
		Files.write(new File(dir, base + ".zip").toPath(), zip);
		replyText(r, "SUCCESS " + base + ".zip stored, " + zip.length + " bytes\n");
	}

	/** A GPX in field file, Basic authorization of a user; answers the number it is stored under. */
	void uploadGpx(Request r) throws IOException {
		String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
		String[] cred = auth != null && auth.startsWith("Basic ") ? b64(auth.substring(6).trim()).split(":", 2) : null;
		if (cred == null || cred.length < 2 || user(cred[0], cred[1]) == null) {
			throw new Fail(401, "not authenticated");
		}
		byte[] gpx = r.files.get("file");
		if (gpx == null || !new String(gpx, StandardCharsets.UTF_8).contains("<gpx"))
			throw new Fail(400, "missing GPX file");
		File dir = new File(storeDir, cred[0]);
		dir.mkdirs();
		int id;
		synchronized (this) {
			id = ++osmCount;
		}
		Files.write(new File(dir, "osm-" + id + ".gpx").toPath(), gpx);
		String meta = "description=" + r.params.get("description") + "\ntags=" + r.params.get("tags") + "\npublic=" + r.params.get("public") + "\n";
		Files.write(new File(dir, "osm-" + id + ".txt").toPath(), meta.getBytes(StandardCharsets.UTF_8));
		replyText(r, id + "\n");
	}

	/** A placemark of a user, added to the places (class GSU, its subtype as code). */
	void uploadPlacemark(Request r) throws IOException {
		String[] u = user(b64(need(r, "usr")), b64(need(r, "pwd")));
		if (u == null) {
			replyText(r, "<NOTAUTHENTICATED/>\n");
			return;
		}
		String lat = String.valueOf(num(need(r, "lat"))), lng = String.valueOf(num(need(r, "lng")));
		places.add(new String[] { "pm" + places.size(), need(r, "title"), "GSU", r.params.getOrDefault("placemarkSubType", "GEN"), "", lat, lng });
		replyText(r, "<SUCCESS/>\n");
	}

	// ---- accounts

	void login(Request r, String userKey, boolean userB64, String pwdKey) throws IOException {
		String name = need(r, userKey);
		boolean ok = user(userB64 ? b64(name) : name, b64(need(r, pwdKey))) != null;
		replyText(r, ok ? "<AUTHENTICATED/>\n" : "<NOTAUTHENTICATED/>\n");
	}

	/** [3] account created or the same account exists, [1] name taken, [2] invalid name or email. */
	void register(Request r) throws IOException {
		String name = b64(need(r, "usr")), pwd = b64(need(r, "pwd")), email = b64(need(r, "email"));
		need(r, "m");
		int code;
		synchronized (users) {
			String[] known = null;
			for (String[] u : users) {
				if (u[0].equalsIgnoreCase(name))
					known = u;
			}
			if (known != null)
				code = known[1].equals(pwd) ? 3 : 1;
			else if (!name.matches("[\\w.-]{3,}") || pwd.length() < 6 || !email.matches("[^@\\s]+@[^@\\s]+\\.\\w+"))
				code = 2;
			else {
				users.add(new String[] { name, pwd, email, "" });
				code = 3;
			}
		}
		replyText(r, "[" + code + "]\n");
	}

	/** The plan of the user (plans/<user>.tml, else plans/current.tml) for id -1, else plans/<id>.tml. */
	void downloadPlan(Request r) throws IOException {
		String[] u = user(b64(need(r, "usr")), b64(need(r, "pwd")));
		if (u == null)
			throw new Fail(403, "not authenticated");
		int id = (int) num(r.params.getOrDefault("id", "-1"));
		File plan = new File(dataDir, "plans/" + (id >= 0 ? id : u[0]) + ".tml");
		if (id < 0 && !plan.exists())
			plan = new File(dataDir, "plans/current.tml");
		if (!plan.exists())
			throw new Fail(404, "no training plan " + id);
		String text = new String(Files.readAllBytes(plan.toPath()), StandardCharsets.UTF_8);
		replyText(r, text.replace("@TODAY@", LocalDate.now().toString()));
	}

	// ---- tiles

	/** A 256x256 PNG of one colour derived from z/x/y. */
	void tile(Request r, int z, int x, int y) throws IOException {
		if (z > 22 || x >= (1 << z) || y >= (1 << z))
			throw new Fail(404, "no tile " + z + "/" + x + "/" + y);
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		// Real map tile servers answer with rendered map imagery; here every tile is one flat
		// colour, so tiles differ only in colour.
		int rgb = java.awt.Color.HSBtoRGB(((x * 31 + y * 17 + z * 7) % 64) / 64f, 0.3f, 0.95f);
		for (int i = 0; i < 256; i++) {
			for (int j = 0; j < 256; j++)
				image.setRGB(i, j, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(r, 200, "image/png", png.toByteArray());
	}

	// ---- helpers

	/** The user with this name and password, or null. */
	String[] user(String name, String password) {
		synchronized (users) {
			for (String[] u : users) {
				if (u[0].equals(name) && u[1].equals(password))
					return u;
			}
		}
		return null;
	}

	String need(Request r, String key) {
		String v = r.params.get(key);
		if (v == null || v.isEmpty())
			throw new Fail(400, "missing parameter " + key);
		return v;
	}

	/** BBOX=south,north,east,west as the app sends it. */
	double[] bbox(Request r) {
		String[] s = need(r, "BBOX").split(",");
		if (s.length != 4)
			throw new Fail(400, "BBOX needs south,north,east,west");
		double[] box = { num(s[0]), num(s[1]), num(s[2]), num(s[3]) };
		if (box[0] > box[1] || box[3] > box[2])
			throw new Fail(400, "empty BBOX");
		return box;
	}

	static boolean inBox(double[] box, double lat, double lng) {
		return lat >= box[0] && lat <= box[1] && lng <= box[2] && lng >= box[3];
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(400, "not a number: " + s);
		}
	}

	/** Base64 (standard or URL alphabet) to UTF-8 text. */
	static String b64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			throw new Fail(400, "not Base64: " + s);
		}
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double[][] points(String text) {
		String[] s = text.trim().split("\\s+");
		double[][] p = new double[s.length][];
		for (int i = 0; i < s.length; i++) {
			String[] c = s[i].split(",");
			p[i] = new double[] { num(c[0]), num(c[1]), c.length > 2 ? num(c[2]) : 0 };
		}
		return p;
	}

	static double length(double[][] p) {
		double d = 0;
		for (int i = 1; i < p.length; i++)
			d += distance(p[i - 1][0], p[i - 1][1], p[i][0], p[i][1]);
		return d;
	}

	/** Lines of a '|' table in dataDir, without blank and '#' lines; missing columns are "". */
	List<String[]> readTable(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\\|", -1);
			String[] row = new String[Math.max(cells.length, 7)];
			for (int i = 0; i < row.length; i++)
				row[i] = i < cells.length ? cells[i].trim() : "";
			rows.add(row);
		}
		return rows;
	}

	static void readParams(Request r, String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				r.params.put(pair.substring(0, i).trim(), percentDecode(pair.substring(i + 1).trim()));
		}
	}

	/** %xx only; '+' stays, since the app sends Base64 values unescaped. */
	static String percentDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			int hex = i + 2 < b.length && b[i] == '%' ? hexValue(b[i + 1], b[i + 2]) : -1;
			if (hex >= 0) {
				out.write(hex);
				i += 2;
			} else
				out.write(b[i]);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static int hexValue(byte a, byte b) {
		int h = Character.digit(a, 16), l = Character.digit(b, 16);
		return h < 0 || l < 0 ? -1 : h * 16 + l;
	}

	/** Form fields go to params, file parts to files and fileNames. */
	static void readMultipart(Request r, byte[] body, String type) {
		int i = type.indexOf("boundary=");
		if (i < 0)
			throw new Fail(400, "multipart without boundary");
		byte[] delimiter = ("\r\n--" + type.substring(i + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int pos = indexOf(b, delimiter, 0);
		while (pos >= 0 && pos + delimiter.length + 2 <= b.length && b[pos + delimiter.length] != '-') {
			int start = pos + delimiter.length + 2;
			int next = indexOf(b, delimiter, start);
			int data = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || data < 0 || data > next)
				throw new Fail(400, "broken multipart body");
			String headers = new String(b, start, data - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] content = java.util.Arrays.copyOfRange(b, data + 4, next);
			if (name.find()) {
				if (file.find()) {
					r.fileNames.put(name.group(1), file.group(1));
					r.files.put(name.group(1), content);
				} else
					r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/** Appends <item> with one child element per name/value pair. */
	static void element(StringBuilder sb, String item, String... nameValues) {
		sb.append('<').append(item).append('>');
		for (int i = 0; i < nameValues.length; i += 2)
			sb.append('<').append(nameValues[i]).append('>').append(escape(nameValues[i + 1])).append("</").append(nameValues[i]).append('>');
		sb.append("</").append(item).append(">\n");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void replyText(Request r, String text) throws IOException {
		reply(r, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(Request r, int status, String type, byte[] data) throws IOException {
		r.exchange.getResponseHeaders().set("Content-Type", type);
		r.exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = r.exchange.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** Runs the server alone: [port [dataDir [storeDir]]]; prints the port. */
	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(new File(args.length > 1 ? args[1] : "stubs/data"), new File(args.length > 2 ? args[2] : "target/stub-store"));
		System.out.println("stub server on port " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
