package unnamed;

/**
 * two opposite geographical corners of a rectangle
 */
public class BoundingBox
{
    /**
     * western extremity
     */
    public double west;

    /**
     * eastern extremity
     */
    public double east;

    /**
     * southern extremity
     */
    public double south;

    /**
     * northern extremity
     */
    public double north;

    /**
     * a single position: latitude, longitude, altitude (distance) and an index
     */
    public double latitude, longitude, distance, index;
}
