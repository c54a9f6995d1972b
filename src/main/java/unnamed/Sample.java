/*
 * Holds one sample of latitude, longitude and time in ms, tied to the PointFilter given at
 * construction.
 */
package unnamed;

class Sample {
	final PointFilter source;
	public double lat, lon;
	public long timeMs;
	Sample(PointFilter source) {
		this.source = source;
	}
}
