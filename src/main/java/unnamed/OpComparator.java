/*
 * Orders MapTile2 objects by ascending getRatio(). compare casts both arguments, so any other
 * element type throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public class OpComparator implements Comparator {

	final OverlayCollection owner;

	public OpComparator(OverlayCollection owner) {
		this.owner = owner;
	}

	public int compareValues(MapTile2 a, MapTile2 b) {
		return (a.getRatio() > b.getRatio()) ? 1 : (a.getRatio() == b.getRatio()) ? 0 : -1;
	}

	@Override
	public int compare(Object a, Object b) {
		return compareValues((MapTile2) a, (MapTile2) b);
	}
}
