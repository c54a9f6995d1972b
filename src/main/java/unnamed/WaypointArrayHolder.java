/*
 * Holds an array of BtListHolder entries linked to an ItmMapStore.
 */
package unnamed;

class WaypointArrayHolder
{
	public BtListHolder[] waypoints;
	
	final ItmMapStore owner;
	
	WaypointArrayHolder(ItmMapStore host) {
		owner = host;
	}
}
