/*
 * Holder for running statistics of one value (sum, sum of squares, minimum, maximum, last value,
 * weight and timestamp), bound to a PathSimplifier and created inactive.
 */
package unnamed;

class TrackPoint2 {
		public double sum;
		public double sumSquares;
		public double minValue, maxValue;
		public double lastValue;
		public double weight;
		public long timestamp;
		final PathSimplifier owner;
		public boolean active;
		TrackPoint2(PathSimplifier owner) {
			this.owner = owner;
			active = false;
		}
	}
