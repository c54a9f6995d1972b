package unnamed;

import java.util.Comparator;

public class AbsValueComparator implements Comparator {
	final Segment owner;
	
	public AbsValueComparator(Segment route2){
		owner = route2;
	}
	
	/**
	 * Orders by the magnitude of angle, so -5 and 5 are equal and -3 sorts before 5.
	 */
	public int compareByAbs(Turn locationInfo, Turn locationInfo1){
		int x1 = Math.abs(locationInfo.angle);
		int x2 = Math.abs(locationInfo1.angle);
		return x1 <= x2 ? x1 >= x2 ? 0 : -1 : 1;
	}
	
	@Override
	public int compare(Object obj, Object obj1){
		return compareByAbs((Turn)obj, (Turn)obj1);
	}

}
