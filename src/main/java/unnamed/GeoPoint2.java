/*
 * Mutable holder exposing latitude, longitude and altitude as public double fields.
 */
package unnamed;

public class GeoPoint2 {
	
	public double latitude, longitude, altitude;

}
