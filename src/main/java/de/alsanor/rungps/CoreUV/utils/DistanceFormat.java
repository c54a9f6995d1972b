/*
 * Two distance units, meters or miles, with no conversion logic.
 */
package de.alsanor.rungps.CoreUV.utils;

public enum DistanceFormat {
	METERS,
	MILES
}
