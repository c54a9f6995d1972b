/*
 * Twelve constants naming training entry kinds, including a constant named UNUSED.
 */
package de.alsanor.rungps.CoreUV.data.training;

public enum TrainingEntryType
{
  Undefined,
  
  Position,
  
  Stop,
  
  Lap,
  
  UNUSED,
  
  Active,
  
  Info,
  
  PauseStart,
  
  PauseStop,
  
  TrainingStart,
  
  TrainingStop,
  
  NoPosition
}
