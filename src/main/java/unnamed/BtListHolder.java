/*
 * Holds an EarthCell array together with the ItmMapStore it was created for.
 */
package unnamed;

class BtListHolder {
	
	public EarthCell[] items;
	final ItmMapStore outer;
	
	BtListHolder(ItmMapStore itmMapStore){
		outer = itmMapStore;
	}

}
