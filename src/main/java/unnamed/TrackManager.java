/*
 * Holds the active route segment, a route storage and a rerouting controller, and derives
 * navigation values from the route and the current session. selectRoute asks the controller for a
 * route from the current GPS location. setRoute removes the old route's marker before replacing
 * it. The getters return the sentinels NEGATIVE_INFINITY, -1 or 0.0 when the route or the session
 * is missing.
 */
package unnamed;

public class TrackManager {
	RouteStorage recorder;
	ReroutingController routeFinder;
	Segment route;
	
	public TrackManager() {
		recorder = new RouteStorage();
		routeFinder = new ReroutingController();
	}
	
	public RouteStorage getRecorder() {
		return recorder;
	}
	
	public String selectRoute(GeoPoint destination, ProgressBar progressBar) {
		String result = null;
		GeoPoint start = AppContext.getInstance().getGpsSource().getLocation();
		Segment newTrack = routeFinder.requestRoute(start, destination, progressBar);
		// Returns the controller's error message on failure and null on success.
		if (newTrack == null) {
			result = routeFinder.getErrorMessage();
		} else {
			setRoute(newTrack);
		}
		return result;
	}

	public void updateSegment(GeoPoint position, GeoPoint bearing) {
		if (route != null) {
			route.updatePosition(position, bearing);
		}
	}

	public void setRoute(Segment route) {
		if (this.route != null) {
			this.route.removeMarker();
		}
		this.route = route;
	}
	
	public Segment getRoute() {
		return route;
	}

	public ReroutingController getRouteFinder() {
		return routeFinder;
	}

	public double getTotalDistance() {
		return route == null ? Double.NEGATIVE_INFINITY : route.getDistanceToEnd();
	}
	
	/**
	 * Moving seconds divided by trackDistance gives seconds per unit, times the distance left: 600
	 * s over 2000 gives 0.3, and with 1500 left that is 450 s; a zero distance or duration gives
	 * -1.
	 */
	public int computeEta() {
		if (route == null) return -1;
		AppContext app = AppContext.getInstance();
		if (app == null) return -1;
		TrainingProfile session = app.getSession();
		if (session == null) return -1;
		double avgSpeed = session.trackDistance;
		int durationSec = (int) (session.getTimer().getMovingTime() / 1000);
		return avgSpeed == 0.0 || durationSec == 0 ? -1 : (int) (durationSec / avgSpeed * route.getDistanceToEnd());
	}

	public double getLongitude() {
		return route == null ? Double.NEGATIVE_INFINITY : route.getHeadingOffset();
	}
	
	/**
	 * The route heading offset minus the session's heartRate value, wrapped into 0..360: 30 - 90 =
	 * -60, which becomes 300.
	 */
	public double getBearing() {
		AppContext app = AppContext.getInstance();
		if (app == null) return 0.0;
		TrainingProfile session = app.getSession();
		if (session == null) return 0.0;
		double direction = session.heartRate;
		double longitude = getLongitude();
		if (longitude == Double.NEGATIVE_INFINITY) return 0.0;
		double bearing = longitude - direction;
		while (bearing < 0.0) bearing += 360.0;
		while (bearing >= 360.0) bearing -= 360.0;
		return bearing;
	}
}
