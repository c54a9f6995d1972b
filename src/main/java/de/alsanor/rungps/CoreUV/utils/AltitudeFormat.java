/*
 * Two altitude units, meters or feet, with no conversion logic.
 */
package de.alsanor.rungps.CoreUV.utils;

public enum AltitudeFormat {
	METERS,
	FEET
}
