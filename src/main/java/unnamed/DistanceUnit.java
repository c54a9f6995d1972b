/*
 * Lists the two distance units available, metres and miles.
 */
package unnamed;

public enum DistanceUnit
{
	METERS,
	MILES
}
