/*
 * Seven lower-case constants naming track colours, with no behaviour attached.
 */
package de.alsanor.rungps.CoreUV.components.map;

public enum TrackColorsEnum
{
  white, gray, black, red, blue, green, pink
}
