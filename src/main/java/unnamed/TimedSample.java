/*
 * Pairs a sensor packet parser with a timestamp and an index.
 */
package unnamed;

public class TimedSample
{
	public TimedSample(SensorPacketParser _parser)
	{
		parser = _parser;
	}

	final SensorPacketParser parser;
	public long timestamp;
	public int index;
}
