package unnamed;

import java.util.Comparator;

public class AbsValueComparator implements Comparator {
	final Route2 owner;
	
	public AbsValueComparator(Route2 route2){
		owner = route2;
	}
	
	/**
	 * Orders by the magnitude of left, so -5 and 5 are equal and -3 sorts before 5.
	 */
	public int compareByAbs(ViewBounds locationInfo, ViewBounds locationInfo1){
		int x1 = Math.abs(locationInfo.left);
		int x2 = Math.abs(locationInfo1.left);
		return x1 <= x2 ? x1 >= x2 ? 0 : -1 : 1;
	}
	
	@Override
	public int compare(Object obj, Object obj1){
		return compareByAbs((ViewBounds)obj, (ViewBounds)obj1);
	}

}
