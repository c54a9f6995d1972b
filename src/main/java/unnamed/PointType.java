/*
 * Kinds of track point: starting point, waypoint, or pause.
 */
package unnamed;

public enum PointType
{
	StartingPoint,
	Waypoint,
	Pause
}
