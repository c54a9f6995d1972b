/*
 * Orders Waypoint objects by title, ignoring case, so "alpha" sorts before "Beta". Arguments that
 * are not Waypoint objects fail the cast in compare.
 */
package unnamed;

import java.util.Comparator;

public class CaseInsensitiveNameComparator implements Comparator
{

	public int compareNames( Waypoint a, Waypoint b )
	{
		return a.title.toLowerCase().compareTo( b.title.toLowerCase() );
	}
	
	final WaypointStore owner;

	public CaseInsensitiveNameComparator(WaypointStore host) {
		owner = host;
	}

	@Override
	public int compare(Object a, Object b) {
		return compareNames( (Waypoint) a, (Waypoint) b );
	}

}
