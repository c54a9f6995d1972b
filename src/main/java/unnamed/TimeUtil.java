/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch.
 */
package unnamed;

import java.util.Date;

public class TimeUtil
{
	public static long now() 
	{
		Date date = new Date();
		return date.getTime();
	}
}
