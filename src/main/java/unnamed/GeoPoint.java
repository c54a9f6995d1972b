/*
 * Mutable point holding a latitude, longitude, distance and index; it measures haversine distance
 * to another point and treats exactly 0,0 as the origin.
 */
package unnamed;

public class GeoPoint
{
    public double latitude;
    public double longitude;
    public double distance;
    public int index;

    public double distanceTo(GeoPoint otherPoint)
    {
        return Geo.haversineDistance(otherPoint.latitude, otherPoint.longitude, latitude, longitude);
    }
    
    public boolean isOrigin()
    {
    	return latitude == 0 && longitude == 0;
    }
}
