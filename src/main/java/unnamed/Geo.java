/*
 * Static geometry helpers for latitude/longitude points: great-circle distance in meters, closest
 * point and distance to a segment in raw degree space, and a projection that rotates the sphere so
 * a chosen center lies on the +z axis and then divides by z. Bearings and turn angles go through
 * that projection with the Earth radius as zoom, so offsets come out roughly as meters east (x)
 * and north (y) of the center, and vectorBearing turns them into compass degrees. projectToLatLon
 * undoes projectFromLatLon by applying the two rotations in reverse order with opposite angles.
 */
package unnamed;

public class Geo {
	
	public static double toRadians(double degrees) {
		return degrees / 180 * Math.PI;
	}

	public static double haversineDistance(
			double latitude1, double longitude1, 
			double latitude2, double longitude2) {
		
		latitude1 = toRadians(latitude1);
		longitude1 = toRadians(longitude1);

		latitude2 = toRadians(latitude2);
		longitude2 = toRadians(longitude2);

		double dLat = latitude2 - latitude1;
		double dLon = longitude2 - longitude1;

		// Identical points return 0 at once, skipping the trigonometry.
		if (dLat == 0 && dLon == 0) return 0;

		double a = Math.sin(dLat / 2);
		double b = Math.sin(dLon / 2);
		double h = Math.cos(latitude1) * Math.cos(latitude2) * b * b
			+ a*a;

		// h is the haversine of the central angle; clamping sqrt(h) to 1 keeps rounding from
		// pushing asin out of its domain.
		h = 2 * Math.asin( Math.min(1, Math.sqrt(h)) );

		return 6371007 * h; // Earth's radius = 6371007 meters!
	}
	
    public static double distanceToSegment(
        double lat1, double lon1, double lat2, double lon2, 
    	double lat, double lon) {
    	
        // Latitude plays x and longitude plays y; the endpoints are swapped so x1 holds the
        // smaller latitude, which the endpoint clamping below relies on.
        double x1, y1, x2, y2, x, y, planarDistance;
        
        // the result is the planar distance in degree units
        
        if (lat1 > lat2) { x1 = lat2; y1 = lon2; x2 = lat1; y2 = lon1; }
        else { x1 = lat1; y1 = lon1; x2 = lat2; y2 = lon2; }
        
        double dx = x2 - x1, dy = y2 - y1;
        
        if (dx == 0) {                 // vertical line
            // With equal latitudes the segment is reordered by longitude, so the point is clamped
            // against y1 ≤ y2.
            if (y1 > y2) { double a = y1; y1 = y2; y2 = a; a = x1; x1 = x2; x2 = a; }
            if (lon < y1) { // lon = y
                planarDistance = planarDistance(lat, lon, x1, y1);
            } else if (lon > y2) {
                planarDistance = planarDistance(lat, lon, x2, y2);
            } else {
                planarDistance = Math.abs(lat - x1);
            }
        } else if (dy == 0) {          // horizontal line
            if (lat < x1) { // lon = y
                planarDistance = planarDistance(lat, lon, x1, y1);
            } else if (lat > x2) {
                planarDistance = planarDistance(lat, lon, x2, y2);
            } else {
                planarDistance = Math.abs(lon - y1);
            }
        } else {
            
            // formula for crossing line:
            //   x = (y - y1 + dy/dx * x1) / (dy/dx);
            //   y = dy/dx * x + y1 - dy/dx * x1;
            
            double k = dy / dx;
            double d = y1 - k * x1;
            // Foot of the perpendicular from (lat, lon), whose slope is −1/k. For segment
            // (0,0)–(2,2) and point (2,0): k = 1, d = 0, x = 1, y = 1, distance √2; a foot outside
            // x1..x2 falls back to the nearer endpoint.
            x = (lat / k + lon - d) / (1 / k + k);
            
            if (x < x1) { // lon = y
                planarDistance = planarDistance(lat, lon, x1, y1);
            } else if (x > x2) {
                planarDistance = planarDistance(lat, lon, x2, y2);
            } else {
                y = k * x + d;
                planarDistance = planarDistance(lat, lon, x, y);
            }
        }
        
        return planarDistance;
    }
        
    /**
     * Returns the degree-space distance to the segment unless it exceeds 25000; then it returns
     * the haversine distance in meters from connectionNode1 to the coordinate-wise average of
     * connectionNode2 and idealTarget.
     */
    public static double distanceToSpan(
        double lat1, double lon1, double lat2, double lon2, 
    	double lat, double lon,
    	GeoPoint connectionNode1, GeoPoint connectionNode2, GeoPoint idealTarget) {
    	
        double planarDistance = distanceToSegment(
        		lat1, lon1, lat2, lon2, lat, lon);
        
        if (planarDistance > 25000) {
        	
        	GeoPoint center = new GeoPoint();
        	center.latitude = (connectionNode2.latitude + idealTarget.latitude) / 2;
        	center.longitude = (connectionNode2.longitude + idealTarget.longitude) / 2;
        	
        	return Geo.haversineDistance(
        			connectionNode1.latitude, connectionNode1.longitude,
        			center.latitude, center.longitude);
        }        		
        
        return planarDistance;
    }
    
	/**
	 * Projects node2 around node1 and converts the offset into degrees clockwise from north, so a
	 * point due east yields 90.
	 */
	public static double bearingBetween(GeoPoint node1, GeoPoint node2) {
		Offset v = projectFromLatLon(
			node2.longitude, node2.latitude,
			node1.longitude, node1.latitude,
			6371007.0);
		return vectorBearing(v);
	}

    /**
     * Both offsets point backward along their legs, so the shared 180° cancels in the difference.
     * Bearings are truncated to whole degrees and the result wrapped into −180..180: bearings 350
     * and 10 give −340, wrapped to 20.
     */
    public static int turnAngle(GeoPoint point1, GeoPoint point2, GeoPoint point3) {

    	Offset v1 = projectFromLatLon(
			point1.longitude, point1.latitude,
			point2.longitude, point2.latitude,
			6371007.0);

    	Offset v2 = projectFromLatLon(
			point2.longitude, point2.latitude,
			point3.longitude, point3.latitude,
			6371007.0);

    	int v1a = (int)vectorBearing(v1);
    	int v2a = (int)vectorBearing(v2);

    	int difference = v2a - v1a;

    	if (difference > 180) difference -= 360;
    	if (difference < -180) difference += 360;

    	return difference;
    }
    
	public static double distanceBetweenNodes(GpsPoint node1, GpsPoint node2) {
		return Geo.haversineDistance(node1.latitude, node1.longitude, node2.latitude, node2.longitude);
	}

	/**
	 * Inverse of toUnitVector for a vector of any length (projectToLatLon's is longer than 1):
	 * latitude is atan2(y, sqrt(x² + z²)), and longitude comes from atan2(x, z).
	 */
	public static GeoPoint toLatLon(Vec3 v) {
        
		GeoPoint data_point = new GeoPoint();
		data_point.latitude = toDegrees(Math.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z)));
		data_point.longitude = toDegrees(Math.atan2(v.x, v.z));
		
        while (data_point.latitude > 90) data_point.latitude -= 180;
        while (data_point.latitude < -90) data_point.latitude += 180;
        while (data_point.longitude > 180) data_point.longitude -= 360;
        while (data_point.longitude < -180) data_point.longitude += 360;
        
		return data_point;
	}

	/**
	 * Puts the point on the plane z = 1 after dividing by zoom, then rotates by +lat about X and
	 * +lon about Y, reversing projectFromLatLon.
	 */
	public static GeoPoint projectToLatLon(Offset point, double lon_center, double lat_center, double map_zoom) {
		
		Vec3 v = new Vec3();
		v.x = (double) point.x / map_zoom;
		v.y = (double) point.y / map_zoom;
		v.z = 1;
		v = Geo.rotateAboutX(v, lat_center);
		v = Geo.rotateAboutY(v, lon_center);
		return Geo.toLatLon(v);		
	}

	/**
	 * direction is degrees clockwise from north, so direction 90 with speed 5 gives about (5, 0);
	 * vectorBearing recovers the direction.
	 */
	public static Offset toVector(double direction, double speed)
  {
    double a = (direction / 360 * 2 * Math.PI);

    Offset vector = new Offset();
    vector.x = (speed * Math.sin(a));
    vector.y = (speed * Math.cos(a));
    return vector;
  }

  public static Offset projectFromLatLon(double data_lon, double data_lat,
    double map_lon, double map_lat, double map_zoom) {

  	// Rotating by −map_lon about Y, then −map_lat about X, brings the map center to (0, 0, 1);
  	// dividing by z projects onto the plane z = 1. Only points less than 90° from the center have
  	// positive z.
  	Vec3 v = Geo.toUnitVector(data_lon, data_lat);
    v = Geo.rotateAboutY(v, -map_lon);
    v = Geo.rotateAboutX(v, -map_lat);
    Offset point = new Offset();
    point.x = v.x * map_zoom / v.z;
    point.y = v.y * map_zoom / v.z;

    return point;
  }

  /**
   * Same as toVector, but adds the result to pos.
   */
  public static Offset offsetVector(
	double direction, double speed, Offset pos) {

    double a = (direction / 360 * 2 * Math.PI);

    Offset vector = new Offset();
    vector.x = pos.x + (speed * Math.sin(a));
    vector.y = pos.y + (speed * Math.cos(a));
    return vector;
  }

 
  /**
   * atan2(x, y) measures clockwise from the +y (north) axis; negative results get 360 added, and
   * (0, 0) gives 0.
   */
  public static double vectorBearing(Offset vector) {
    double b = Math.atan2(vector.x, vector.y) / Math.PI * 180;
    if (b < 0) b += 360;
    return b;
  }

  public static double toDegrees(double rad) { return rad * 180 / Math.PI; }

  /**
   * Longitude 0, latitude 0 gives (0, 0, 1) and the north pole (0, 1, 0); x grows toward the east.
   */
  public static Vec3 toUnitVector(double degreesLon, double degreesLat) {
    double latitude = toRadians(degreesLat), longitude = toRadians(degreesLon);

    Vec3 v = new Vec3();
    v.x = Math.cos(latitude) * Math.sin(longitude);
    v.y = Math.sin(latitude);
    v.z = Math.cos(latitude) * Math.cos(longitude);
    return v;
  }
  
  /**
   * Euclidean distance on raw degree differences, without scaling longitude by latitude.
   */
  public static double planarDistance(double lat1, double lon1, double lat2, double lon2) {
      double dx = lat2 - lat1, dy = lon2 - lon1;
      return Math.sqrt(dx*dx + dy*dy);
  }
    
   /**
    * Same case analysis as distanceToSegment, but returns the closest segment point as (latitude,
    * longitude).
    */
   public static Offset segmentIntersection(
            double lat1, double lon1, double lat2, 
    		double lon2, double lat, double lon) {
       
        // Based on closest point algorithm when line
        // segment is considered as a real line... 
        
        double x1, y1, x2, y2;
        
        if (lat1 > lat2) { x1 = lat2; y1 = lon2; x2 = lat1; y2 = lon1; }
        else { x1 = lat1; y1 = lon1; x2 = lat2; y2 = lon2; }
        
        // now x1 is always smaller than x2
        
        double x, y;
        double dx = x2 - x1, dy = y2 - y1;
        
        if (dx == 0) {                 // vertical line
            if (y1 > y2) { double a = y1; y1 = y2; y2 = a; a = x1; x1 = x2; x2 = a; }
            if (lon < y1) { // lon = y
                return new Offset(x1, y1);
            } else if (lon > y2) {
                return new Offset(x2, y2);
            } else {
                return new Offset(x1, lon);
            }
        } else if (dy == 0) {          // horizontal line
            if (lat < x1) { // lon = y
                return new Offset(x1, y1);
            } else if (lat > x2) {
                return new Offset(x2, y2);
            } else {
                return new Offset(lat, y1);
            }
        } else {
            
            // formula for crossing line:
            //   x = (y - y1 + dy/dx * x1) / (dy/dx);
            //   y = dy/dx * x + y1 - dy/dx * x1;
            
            double k = dy / dx;
            double d = y1 - k * x1;
            x = (lat / k + lon - d) / (1 / k + k);
            
            if (x < x1) { // lon = y
                return new Offset(x1, y1);
            } else if (x > x2) {
                return new Offset(x2, y2);
            } else {
                y = k * x + d;
                return new Offset(x, y);
            }
        }
    }

	/**
	 * Angle in degrees; writes a new vector and leaves the input unchanged.
	 */
	public static Vec3 rotateAboutY(Vec3 v, double b) {

		b = toRadians(b);
		Vec3 w = new Vec3();
		w.x = v.x * Math.cos(b) + v.z * Math.sin(b);
		w.y = v.y;
		w.z = v.z * Math.cos(b) - v.x * Math.sin(b);
		return w;
	}

	public static Vec3 rotateAboutX(Vec3 v, double d) {

		d = toRadians(d);
		Vec3 w = new Vec3();
		w.x = v.x;
		w.y = v.y * Math.cos(d) + v.z * Math.sin(d);
		w.z = v.z * Math.cos(d) - v.y * Math.sin(d);
		return w;
	}

}
