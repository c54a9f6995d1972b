package unnamed;

/**
 * A corner of a route. index is the route point of the corner, previousIndex and nextIndex are
 * the neighbours about onRouteRadius away, and angle is the signed turn in degrees between them.
 * A projected turn leads from an off-route position back to the route.
 */
public class Turn {

	public int angle;
	public int index;
	public int previousIndex;
	public int nextIndex;
	public boolean projected;
}
