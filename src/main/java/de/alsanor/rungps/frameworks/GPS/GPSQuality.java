/*
 * Four GPS quality levels, from undefined and none to weak and good.
 */
package de.alsanor.rungps.frameworks.GPS;

public enum GPSQuality
{
  undefined,
  none,
  weak,
  good
}
