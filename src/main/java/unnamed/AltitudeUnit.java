/*
 * Choice of the unit in which altitude values are shown: metres or feet.
 */
package unnamed;

public enum AltitudeUnit
{
	METERS,
	FEET
}
