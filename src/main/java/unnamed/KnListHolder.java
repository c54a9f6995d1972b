/*
 * Holds a WaypointArrayHolder array together with the ItmMapStore it was created for.
 */
package unnamed;

class KnListHolder {
	
	public WaypointArrayHolder[] items;
	final ItmMapStore outer;
	
	KnListHolder(ItmMapStore itmMapStore){
		outer = itmMapStore;
	}

}
