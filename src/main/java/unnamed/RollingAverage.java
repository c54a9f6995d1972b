/*
 * Keeps a running sum and count of timed samples. Each add drops front samples whose timestamp
 * lies before now minus available, then returns the mean, or 0 when none remain.
 */
package unnamed;

import java.util.Vector;

/** Average over the values of a sliding time window */
class RollingAverage
{
	private double sum = 0;
	private int count;
	private Vector samples = new Vector();
	
	public double addSampleAndAverage(double value, long timestamp, long available)
	{
		TimedValue v = new TimedValue(this);
		v.value = value;
		v.timestamp = timestamp;
		sum += value;
		count++;
		samples.add(v);
			
		long cutoff = TimeUtil.now() - available;
		
		// Only the front is trimmed, so samples must arrive in timestamp order. Example: now 20000
		// and available 10000 drop a sample at 9000 and keep one at 10000.
		while(samples.size() > 0)
		{
			TimedValue s = (TimedValue)samples.elementAt(0);
			if(s.timestamp >= cutoff)
				break;
			
			sum -= s.value;
			count--;
			samples.remove(0);
		}
		
		if(count > 0)
			return sum / count;
		
		return 0;
	}

	public void reset() {
		samples.clear();
		sum = 0;
		count = 0;
	}
}
