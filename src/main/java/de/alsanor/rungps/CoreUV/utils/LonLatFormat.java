/*
 * Three ways to write longitude and latitude: decimal, degrees-minutes-seconds and
 * degrees-minutes.
 */
package de.alsanor.rungps.CoreUV.utils;

public enum LonLatFormat
{
  DECIMAL,
	
  DEGMINSEC,
	
  DEGMIN
}
