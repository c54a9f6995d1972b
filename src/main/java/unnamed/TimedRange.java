/*
 * Time span with a scale; its duration is clamped to zero when the end precedes the start.
 */
package unnamed;

public class TimedRange extends DistanceTracker
{
	public long startTime;
	public long endTime;
	public double scale;
	
	public long getDuration()
	{
		long time = endTime - startTime;
		if (time < 0)
			time = 0;
		return time;
	}
}
