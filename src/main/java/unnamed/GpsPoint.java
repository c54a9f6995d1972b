package unnamed;

/**
 * 
 * point coordinates from the GPS receiver or file
 * 
 */
public class GpsPoint
{
    /**
     * marker dimensions
     */
    public static double half = 7, minusOne = 14, size = 20 , defaultRadius = 25 ;

    /**
     * set the marker size and the values derived from it
     */
    public static void setSize(double dimension)
    {
        // For example, 20 gives half 10, minusOne 19 and defaultRadius 25. Only points created
        // afterwards pick up the new radius.
        size = dimension;
        half = dimension / 2;
        minusOne = size - 1;
        defaultRadius = dimension + 5;
    }

    public GpsPoint()
    {
        // A new point starts invalid with type -1.
        valid = false;
        type = -1;
        flag = false;
        radius = defaultRadius;
    }

    public GpsPoint(GpsPoint point)
    {
        type = point.type;
        radius = point.radius;
        // valid and flag are always reset. slope, climb, distance and speed are not copied
        // and stay 0.
        valid = false;
        flag = false;

        latitude = point.latitude;
        longitude = point.longitude;
        rawAltitude = point.rawAltitude;
        rawSpeed = point.rawSpeed;
        cadence = point.cadence;
        power = point.power;
        heartRate = point.heartRate;
        satellites = point.satellites;
        bearing = point.bearing;
        elevation = point.elevation;
        accuracy = point.accuracy;
        pressure = point.pressure;
        cumulativeAscent = point.cumulativeAscent;
        cumulativeDescent = point.cumulativeDescent;
        timestamp = point.timestamp;
        duration = point.duration;
    }

    /**
     * geographical position
     */
    public double latitude, longitude;

    /**
     * NaN means no reading.
     */
    public double rawAltitude = Double.NaN;

    public double rawSpeed = Double.NaN;

    public double bearing;

    public boolean flag;

    public byte type;

    public boolean valid;

    public double slope;

    public double elevation;

    /**
     * on display
     */
    public double radius;

    public long duration;

    public double climb;

    public double accuracy;

    public double distance;

    public double speed;
    
    public short satellites;
    
    public double cadence;
    
    public double power;

    public double heartRate;

    public double pressure;

    public double cumulativeAscent;
    
    public double cumulativeDescent;
    
    public double angleTo(GpsPoint point)
    {
        return Geo.distanceBetweenNodes(this, point);
    }

    /**
     * @return true if the timestamp of this point is more than 15 seconds old
     */
    public boolean isStale()
    {
        // Compares against TimeUtil.now(), so timestamp must use the same millisecond clock.
        return TimeUtil.now() - timestamp > 15000;
    }

    /**
     * @return the distance of this point to the other point
     */
    public double distanceTo(GpsPoint destinationPoint)
    {
        // Uses an Earth radius of 6,371,007 metres.
        Offset equirectangular = Geo.projectFromLatLon(destinationPoint.longitude, destinationPoint.latitude,
                longitude, latitude, 6.371007E06);
        return Geo.planarDistance(0, 0, equirectangular.x, equirectangular.y);
    }

    /**
     * a GPS sample time or timestamp reference
     */
    public long timestamp;

    /**
     * @return the absolute difference of the timestamps
     */
    public long timeDifference(GpsPoint destinationPoint)
    {
        // Order of the two points does not matter.
        return Math.abs(destinationPoint.timestamp - this.timestamp);
    }
}
