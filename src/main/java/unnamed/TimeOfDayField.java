/*
 * Shows the current local time of day, formatted with %tT as hours:minutes:seconds.
 */
package unnamed;

import java.util.Date;

public class TimeOfDayField extends ColorBarItem {

	public TimeOfDayField() {
		super("timeOfDay", 327);
	}

	@Override
	public String getValue() {
		return String.format("%tT", new Date());
	}
	
	
}
