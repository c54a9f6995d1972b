/*
 * Keeps one shared map location and recomputes it on request from the session or a view set by
 * setMapView, the active route, the GPS source and the ends of the feedback routes. Reads and
 * writes of the shared fields run under lock, except for an unforced getLocation, which returns
 * the cached value directly. A changed location is pushed to the feedback overlay, the view's
 * viewport and the route's projection. setMapView switches the view and resets both cached
 * locations.
 */
package unnamed;

public class LocationProvider2 {
	static TrainingProfile mapView = null;
	static GeoPoint location = new GeoPoint();
	static GeoPoint lastLocation = new GeoPoint();

	static Object lock = new Object();

	public static Object getLock() {
		return lock;
	}

	// Without force the cached location is returned. Otherwise the location is
	// taken from the session's first point, the active route, the session's
	// last point or the GPS source, and is replaced by the middle of the
	// feedback view if it lies farther away than the threshold.
	public static GeoPoint getLocation(boolean force) {
		// Compared with haversine results as threshold * 1000, i.e. 50000.
		double threshold = 50.0;  //km
		GeoPoint p;
		if (!force) {
			return location;
		}
		synchronized (lock) {
			p = new GeoPoint();
			AppContext instance = AppContext.getInstance();
			TrainingProfile view = mapView != null? mapView : instance.getSession();
			Segment route = instance.getReportStore().getRoute();
			TrackPoint track1 = view.getFirstPoint();
			// If the view has no first point or last point and there is no route, p stays at 0,0.
			if (track1 != null) {
				p = track1.position;
			} else if (route != null) {
				p = route.getFirstPoint();
			} else if (view.getLastPoint() != null) {
				p = view.getLastPoint().position;
				// A last point at exactly 0,0 counts as no fix and falls through to the GPS
				// source.
				if (p.latitude != 0.0 || p.longitude != 0.0) {
					// lastLocation moves only after a jump of more than 50 km; smaller moves keep
					// reporting the old lastLocation.
					if (Geo.haversineDistance(p.latitude, p.longitude,
							lastLocation.latitude, lastLocation.longitude) > threshold * 1000.0) {
						lastLocation = p;
					} else {
						p = lastLocation;
					}
				} else if (instance.getGpsSource() != null) {
					p = instance.getGpsSource().getLocation();
				} else {
					p = new GeoPoint();
				}
			}
			// For the session view only: when p is more than 50 km from the midpoint of the
			// feedback routes, the midpoint is used, unless the cached location is already within
			// 50 km of it, in which case that location is kept.
			if (mapView == null) {
				Feedback f = Feedback.getInstance();
				GeoPoint digiEnd = f.getSecondaryRoute();
				GeoPoint digiStart = f.getCurrentRoute();
				// A route end at exactly 0,0 counts as unset.
				if (digiEnd != null && digiStart != null && !(digiEnd.latitude == 0.0 && digiEnd.longitude == 0.0)) {
					GeoPoint midpoint = new GeoPoint();
					midpoint.latitude = (digiEnd.latitude + digiStart.latitude) / 2.0;
					midpoint.longitude = (digiEnd.longitude + digiStart.longitude) / 2.0;
					double d = Geo.haversineDistance(p.latitude, p.longitude,
							midpoint.latitude, midpoint.longitude);
					if (d > threshold * 1000.0) {
						if (Geo.haversineDistance(location.latitude,
								location.longitude, midpoint.latitude, midpoint.longitude) > threshold * 1000.0) {
							p = midpoint;
						} else {
							p = location;
						}
					}
				}
			}
			if (location.latitude != p.latitude || location.longitude != p.longitude) {
				// While the cached location has a zero latitude or longitude, as after setMapView,
				// a new value is stored without updating the overlay, viewport or route.
				if (location.latitude != 0.0 && location.longitude != 0.0) {
					location = p;
					Feedback f = Feedback.getInstance();
					f.setMapOverlay(p);
					view.setViewport(p);
					if (route != null) {
						route.projectPoints(p);
					}
				} else {
					location = p;
				}
			}
		}
		return p;
	}

    public static void setMapView(TrainingProfile view) {
		synchronized (lock) {
		    mapView = view;
			// Both reset to 0,0, so the next forced call stores its result without notifying
			// anything.
			lastLocation = new GeoPoint();
			location = new GeoPoint();
		}
	}
}
