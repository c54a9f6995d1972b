/*
 * Five waypoint kinds, such as global, user, training, temp and online.
 */
package de.alsanor.rungps.CoreUV.data.waypoints;

public enum WaypointType
{
  global,
  
  user,
  
  training,
  
  temp,
  
  online
}
