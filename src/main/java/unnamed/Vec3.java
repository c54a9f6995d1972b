package unnamed;

/**
 * Point in three dimensions; Geo uses it for unit vectors on the sphere (see Geo.toUnitVector for
 * the axes).
 */
public class Vec3 {

	public double x, y, z;
}
