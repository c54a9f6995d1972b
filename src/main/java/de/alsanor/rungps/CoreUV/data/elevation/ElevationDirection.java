/*
 * Three elevation directions, with undefined listed first as the neutral value.
 */
package de.alsanor.rungps.CoreUV.data.elevation;

public enum ElevationDirection
{
  undefined,
  up,
  down
}
