package de.alsanor.rungps.CoreUV.components.map;

/** Specifies the type of a VisibleObject.
 */
public enum VisibleObjectType {
	
	StartingPoint,
	
	Waypoint,
	
	/**
	 * Pause is last; appending new types leaves existing ordinals unchanged.
	 */
	Pause
}
