/*
 * A named position with a type, a source and a creation time. It can measure a projected offset to
 * another point and export itself through a GPX builder. distanceTo caches its last result for one
 * query point, and toRecord builds the entry the builder formats.
 */
package unnamed;

import java.util.Date;

public class Waypoint {
	public GeoPoint position;
	public FolderType source;
	public long timestamp;
	public String type;
	public String name;
	public String title;
	public String label;
	final double earthRadius;
	public Waypoint() {
		position = new GeoPoint();
		source = FolderType.global;
		type = "GEN";
		title = "";
		label = "";
		earthRadius = 6371007.0;
		timestamp = new Date().getTime();
	}

	public String format(String format) {
		NamedEntry wp = toRecord();
		GpxBuilder gpx = new GpxBuilder();
		gpx.getWaypoints().add(wp);
		return gpx.format(format);
	}

	Offset cachedDistance; 
	GeoPoint lastPoint;

	public Offset distanceTo(GeoPoint p) {
	    // Compared by coordinates, so a new GeoPoint at the same place reuses the cached offset.
	    if (cachedDistance == null || p.latitude != lastPoint.latitude || p.longitude != lastPoint.longitude) {
    		Offset vec = Geo.projectFromLatLon(position.longitude, position.latitude, p.longitude, p.latitude, earthRadius);
    		cachedDistance = vec; 
    		lastPoint = p;
	    }
		return cachedDistance;
	}
	
	public void clearLastPoint() {
		// A fresh 0,0 point, so a query elsewhere recomputes, while a query at exactly 0,0 still
		// uses the cache.
		lastPoint = new GeoPoint();
	}
	
	public NamedEntry toRecord() {
		NamedEntry rv = new NamedEntry();
		// The record carries title, not name or label.
		rv.label = title;
		rv.value.latitude = position.latitude;
		rv.value.longitude = position.longitude;
		rv.value.distance = position.distance;
		rv.value.index = 4000.0;
		return rv;
	}
}
