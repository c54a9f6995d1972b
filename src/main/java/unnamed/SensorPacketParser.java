/*
 * Reads one framed sensor packet from a byte stream and updates running state: per-tick
 * timestamps, wheel-based distance, heading and a count rate over the last 8 seconds. A frame is
 * byte 2, one byte read and ignored, a length byte of at least 40, that many payload bytes, then
 * two trailer bytes, the second of which must be 3. Payload counters wrap around, so each call
 * subtracts the previous reading kept in a field. parse must therefore see consecutive packets of
 * one stream.
 */
package unnamed;

import java.util.Vector;

public class SensorPacketParser {

	public byte flags;
	public int count;
	int prevCounter = 0;
	int totalTicks = 0;
	int lastTick = 0;
	public Vector timestamps = new Vector();
	long baseTime = 0;
	int totalCount = 0;
	public double distance;
	Vector samples = new Vector();
	public double climbRate;
	public double heading;
	int lastWheel = 0;
	int lastByte;

	int unsigned(byte b) {
		if (b < 0)
			return b + 256;
		return b;
	}

	byte[] buffer = new byte[256];

	public boolean parse(ByteStream s) {
		int safety = 0;
		// skip bytes until the start marker 2 is found
		for (;;) {
			// Gives up after 256 bytes without a start marker.
			if (safety == 256)
				return false;
			safety++;
			if (!s.read(buffer, 1))
				return false;
			byte raw = buffer[0];
			if (raw == 2)
				break;
		}
		if (!s.read(buffer, 1))
			return false;
		if (!s.read(buffer, 1))
			return false;
		int size = unsigned(buffer[0]);
		if (size < 40 || size > 256)
			return false;

		if (!s.read(buffer, size))
			return false;
		flags = buffer[8];
		count = unsigned(buffer[9]);
		int counter = unsigned(buffer[10]);
		// This is an 8-bit counter delta with wraparound, capped at 15. For example, 250 followed
		// by 3 gives -247 + 256 = 9 new ticks.
		int ticks = counter - prevCounter;
		prevCounter = counter;
		if (ticks > 255)
			ticks -= 256;
		if (ticks < 0)
			ticks += 256;
		if (ticks > 15)
			ticks = 15;
		totalTicks += ticks;
		if (baseTime == 0)
			baseTime = TimeUtil.now();
		timestamps.clear();
		// Reads 16-bit little-endian tick values at offsets 11 + 2i, from i = ticks - 1 down to 0.
		// Each wrapped delta is added to baseTime, which is seeded from the clock on the first
		// packet. For example, 65530 followed by 6 gives dt = 12.
		for (int i = ticks - 1; i >= 0; i--) {
			int off = 11 + i * 2;
			int tick = (unsigned(buffer[off + 1]) << 8) + unsigned(buffer[off]);
			int dt = (tick - lastTick);
			if (dt > 65536)
				dt -= 65536;
			if (dt < 0)
				dt += 65536;
			baseTime += dt;
			timestamps.add(Long.valueOf(baseTime));
			lastTick = tick;

		}
		// The wheel count is 16-bit little-endian at offsets 47..48, with its delta wrapped at
		// 4096 and divided by 16. For example, 4090 followed by 10 adds 16 / 16 = 1.0 to distance.
		int wheel = (unsigned(buffer[48]) << 8) + unsigned(buffer[47]);
		int dwheel = wheel - lastWheel;
		if (dwheel < 0)
			dwheel += 4096;
		lastWheel = wheel;
		distance += dwheel / 16.0;
		// Raw 16-bit value times 0.0140625, so a raw 25600 gives 360.0.
		heading = 0.0140625
				* ((unsigned(buffer[50]) << 8) + unsigned(buffer[49]));

		int count2 = unsigned(buffer[51]);
		int dc = count2 - lastByte;
		lastByte = count2;
		if (dc > 255)
			dc -= 256;
		if (dc < 0)
			dc += 256;
		totalCount += dc;
		TimedSample sample = new TimedSample(this);
		sample.index = totalCount;
		sample.timestamp = TimeUtil.now();
		samples.add(sample);
		// keep only the samples of the last 8 seconds
		long minTime = sample.timestamp - 8 * 1000;
		while (samples.size() > 0) {
			TimedSample first = (TimedSample) samples.elementAt(0);
			if (first.timestamp >= minTime)
				break;
			samples.remove(0);
		}
		if (samples.size() > 1) {
			TimedSample oldest = (TimedSample) samples.elementAt(0);
			int dt = (int) ((sample.timestamp - oldest.timestamp) / 1);
			if (dt >= 1000) {
				// Counts per minute across the retained window, using integer division and
				// computed only when the window spans at least 1000 ms. For example, 20 counts
				// over 8000 ms gives 150.
				climbRate = 60 * 1000 * (sample.index - oldest.index) / dt;
			}
		}
		if (!s.read(buffer, 2))
			return false;
		unsigned(buffer[0]);
		if (buffer[1] != 3)
			return false;
		return true;

	}

}
