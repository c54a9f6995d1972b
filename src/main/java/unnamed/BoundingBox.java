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
}
