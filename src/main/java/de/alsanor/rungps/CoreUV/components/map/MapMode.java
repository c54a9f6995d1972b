/*
 * Five constants naming map modes, with no fields or methods.
 */
package de.alsanor.rungps.CoreUV.components.map;

public enum MapMode
{
  Full,

  Free,

  Follow,
  
  Focus,
  
  FocusOnUser,
}
