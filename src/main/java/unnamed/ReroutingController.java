/*
 * Fetches a route between two points from a routing service for the current routing profile and
 * turns the text reply into a Segment. It also judges whether the user has strayed, using
 * thresholds loaded per profile from user settings. requestRoute sets both points and fetches on
 * the caller's thread. startRerouting moves the start to the current GPS location and runs
 * applyRoute on a new thread. startRerouting and isOffRoute dereference endPoint and startPoint,
 * so requestRoute must have run first.
 */
package unnamed;

import java.util.Vector;

public class ReroutingController implements Runnable {

	GeoPoint startPoint;
	GeoPoint endPoint;
	String errorMessage;
	String routingProfile;
	RouteService router;
	boolean enabled;
	int offrouteTimeSec;
	// These are the settings loaded from the profile
	double requiredDistanceFromLastM;
	double requiredDistanceFromRouteM;
	boolean rerouting;

	public ReroutingController() {
		routingProfile = "motorcar";
		router = new RouteService(new ProgressBar());
		enabled = false;
		offrouteTimeSec = 30;
		requiredDistanceFromLastM = 100;
		requiredDistanceFromRouteM = 80;
		rerouting = false;
		// The defaults above are overwritten at once by the profile-specific values.
		loadSettings();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public synchronized Segment requestRoute(GeoPoint start,GeoPoint end, ProgressBar progressBar) {
		// Copies the coordinates into new GeoPoints, so later changes to the caller's objects do
		// not reach the stored points.
		startPoint = new GeoPoint();
		startPoint.latitude = start.latitude;
		startPoint.longitude = start.longitude;
		endPoint = new GeoPoint();
		endPoint.latitude = end.latitude;
		endPoint.longitude = end.longitude;
		router.attach(progressBar);
		return fetchRoute();
	}

	public void setProfile(String profile) {
		routingProfile = profile;
		// A profile change reloads all three thresholds.
		loadSettings();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getOffrouteTimeSec() {
		return offrouteTimeSec;
	}

	public boolean isOffRoute() {
		// A start coordinate of exactly 0 counts as unset, and then no off-route state is
		// reported.
		if (startPoint.latitude == 0 || startPoint.longitude == 0)
			return false;
		final GeoPoint here = AppContext.getInstance().getGpsSource()
				.getLocation();
		return Geo.haversineDistance(startPoint.latitude,
				startPoint.longitude, here.latitude, here.longitude) > requiredDistanceFromLastM;
	}

	public boolean isFarFromRoute() {
		final TrackManager tracks = AppContext.getInstance().getReportStore();
		final Segment route = tracks.getRoute();
		// Expects a route to be set, since getRoute's result is dereferenced directly.
		return route.getDeviation() > requiredDistanceFromRouteM;
	}

	public void loadSettings() {

		// Use some defaults that are adapted per routing profile
		if (routingProfile.equals("motorcar")) {
			// Default offroute time is 20 s for "motorcar" and 30 s otherwise. Route distance is
			// 70 for "foot" and 80 otherwise. These defaults apply when a setting is absent.
			offrouteTimeSec = 20;
		} else {
			offrouteTimeSec = 30;
		}
		if (routingProfile.equals("foot")) {
			requiredDistanceFromRouteM = 70;
		} else {
			requiredDistanceFromRouteM = 80;
		}
		requiredDistanceFromLastM = 100;

		// read settings for the current profile
		final UserProfile p = AppContext.getInstance().getSettings();
		// Setting keys start with the profile name, for example "footReroutingOffrouteTimeSec".
		offrouteTimeSec = p.getIntParameter(routingProfile
				+ "ReroutingOffrouteTimeSec", offrouteTimeSec);
		// The double thresholds are read through getIntParameter, so stored values are whole
		// numbers.
		requiredDistanceFromLastM = p.getIntParameter(routingProfile
				+ "ReroutingRequiredDistanceFromLastReroutingM",
				(int) requiredDistanceFromLastM);
		requiredDistanceFromRouteM = p.getIntParameter(routingProfile
				+ "ReroutingRequiredDistanceFromRouteM",
				(int) requiredDistanceFromRouteM);

	}

	public synchronized void startRerouting() {
		// A zero end coordinate means there is no destination, so nothing is started.
		if (endPoint.latitude == 0 || endPoint.longitude == 0)
			return;
		// update the info about the starting point
		final GeoPoint here = AppContext.getInstance().getGpsSource()
				.getLocation();
		startPoint = new GeoPoint();
		startPoint.latitude = here.latitude;
		startPoint.longitude = here.longitude;
		// and now start a thread
		new Thread(this).start();
	}

	public void applyRoute() {
		final Segment route = fetchRoute();
		if (route != null) {
			// replace the current route only if it has the same source
			final TrackManager info = AppContext.getInstance().getReportStore();
			final Segment existing = info.getRoute(); 
			// Without an existing route, or with one from a different source, the fetched route is
			// discarded.
			if (existing != null
					&& existing.getRouteSource().equals(route.getRouteSource())) {
				info.setRoute(route);
			}
		}
	}

	public void cancel() {
		router.close();
	}

	public Segment fetchRoute() {
		synchronized (this) {

			final String query = router.fetchRoute(startPoint, endPoint,
					routingProfile, routingProfile.equals("motorcar"));

			// A raw reply starting with "ERROR:" gets a generic message. A trimmed reply starting
			// with "ERROR" is passed through as the message.
			if (query.startsWith("ERROR:")) {
				errorMessage = "ERROR: cannot get route - unknown error";
				return null;
			} else {
				String q = query.trim();
				if (q.startsWith("ERROR")) {
					errorMessage = q;
					return null;
				} else {

					final String[] vertices = UnitFormat.splitOn(q, '\n');
					// A reply of fewer than 3 lines is rejected before parsing.
					if (vertices.length < 3) {
						errorMessage = "ERROR: route contains no nodes";
						return null;
					}
					Vector points = new Vector();
					for (int i = 0; i < vertices.length; i++) {
						String[] terms = UnitFormat.splitOn(vertices[i], ',');
						// Lines with fewer than 5 comma-separated fields are skipped. Only the
						// first two fields are used, as latitude and longitude.
						if (terms.length < 5) {
							continue;
						}
						try {
							GeoPoint point = new GeoPoint();
							point.latitude = UnitFormat
									.parseDoubleOrZero(terms[0]);
							point.longitude = UnitFormat
									.parseDoubleOrZero(terms[1]);
							// The first point with latitude beyond ±85 or longitude beyond ±180
							// ends parsing. Points collected so far are kept, and any exception on
							// a line just skips that line.
							if (point.latitude >= 85 || point.latitude <= -85
									|| point.longitude >= 180
									|| point.longitude <= -180) {
								break;
							}

							points.add(point);
						} catch (Exception e) {

						}

					}

					Segment route = new Segment(points, endPoint);
					return route;
				}
			}

		}
	}

	@Override
	public void run() {
		applyRoute();
	}
}
