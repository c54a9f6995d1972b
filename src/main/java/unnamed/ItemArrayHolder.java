/*
 * Holds an array of KnListHolder entries linked to an ItmMapStore.
 */
package unnamed;

class ItemArrayHolder
{
	public KnListHolder[] items;
	
	final ItmMapStore owner;
	
	ItemArrayHolder(ItmMapStore store) {
		owner = store;
	}
}
