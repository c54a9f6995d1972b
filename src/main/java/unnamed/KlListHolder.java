/*
 * Holds an ItemArrayHolder array together with the ItmMapStore it was created for.
 */
package unnamed;

class KlListHolder {
	
	public ItemArrayHolder[] items;
	final ItmMapStore outer;
	
	KlListHolder(ItmMapStore itmMapStore){
		outer = itmMapStore;
	}

}
