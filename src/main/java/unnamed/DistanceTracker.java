package unnamed;

/**
 * 
 * GPS points and the offset between them
 * 
 */
public class DistanceTracker
{
    Offset lastBearing;

    /**
     * previous position
     */
    GeoPoint lastPoint;

    /**
     * last position
     */
    GeoPoint currentPoint;

    public DistanceTracker()
    {
        lastBearing = new Offset();
        lastPoint = new GeoPoint();
        currentPoint = new GeoPoint();
    }

    public double totalDistance = 0.0;

    /**
     * receive the current coordinates here:
     */
    public Offset update(GeoPoint nuePoint)
    {
        // Exact coordinate equality means an unchanged position returns the previous offset.
        if (nuePoint.latitude != currentPoint.latitude || nuePoint.longitude != currentPoint.longitude)
        {
            // Measured from lastPoint, which only the constructor and restore set, with a radius
            // of 6,372,795.5.
            lastBearing = Geo.projectFromLatLon(lastPoint.longitude, lastPoint.latitude,
                    nuePoint.longitude, nuePoint.latitude, 6.3727955E06);
            currentPoint = nuePoint;
        }
        return lastBearing;
    }

    /**
     * set the previous point, the offset and the current point
     */
    public void restore(GeoPoint last, Offset disto, GeoPoint last1)
    {
        lastPoint = last;
        lastBearing = disto;
        currentPoint = last1;
    }
}
