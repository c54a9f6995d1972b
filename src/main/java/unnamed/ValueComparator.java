/*
 * Orders PlanPosition objects by ascending longitude; compare casts both arguments, so any other
 * type throws ClassCastException, and a NaN longitude returns -1.
 */
package unnamed;

import java.util.Comparator;

/**
 * Compares PlanPosition-s by their longitude.
 * <br>
 * 
 */
public class ValueComparator implements Comparator {
    
    public int compareValues(PlanPosition s1, PlanPosition s2) {
        if (s1.longitude > s2.longitude) return 1;
        if (s1.longitude == s2.longitude) return 0;
        return -1;
    }
    
    public int compare(Object obj1, Object obj2) {
        return compareValues((PlanPosition)obj1, (PlanPosition)obj2);
    }
}
