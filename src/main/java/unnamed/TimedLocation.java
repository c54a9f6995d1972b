/*
 * Holds a waypoint, a name and a time in milliseconds, tied to one PingService.
 */
package unnamed;

public class TimedLocation {
	
	final PingService owner;
	
	public TimedLocation(PingService owner) {
		this.owner = owner;
	}
	
	public Waypoint point;
	public String name;
	public long timeMillis;
}
