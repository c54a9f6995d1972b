/*
 * Estimates speed in km/h from a sliding window of GPS fixes. update projects each fix into local
 * x/y relative to the first fix of the window, appends it, calls the inherited trimPoints and
 * simplify, drops fixes older than the time frame and recomputes cumulative distances. smoothSpeed
 * then blends the window speed with the speed passed in by the caller.
 */
package unnamed;

/**
 * Keeps recent fixes in points and returns a smoothed speed. Each TrackPoint2 holds latitude in
 * minValue, longitude in maxValue, local x/y in sum/sumSquares and the cumulative distance in
 * lastValue.
 */
public class SpeedEstimator extends PathSimplifier {

	/**
	 * Last estimate. It is returned unchanged for a 0,0 fix and overwritten by each smoothSpeed
	 * call that gets past its early returns.
	 */
	private double speedKmh;

	private double smoothSpeed(int timefrate, double calcSpeedKmh,
			long timestamp) {
		// Fewer than five points returns 0 without touching speedKmh.
		if (this.points.size() < 5)
			return 0;

		TrackPoint2 firstPoint = (TrackPoint2) this.points.elementAt(0);
		TrackPoint2 lastPoint = (TrackPoint2) this.points
				.elementAt(this.points.size() - 1);

		double distance = lastPoint.lastValue;
		long imeframeReal = lastPoint.timestamp - firstPoint.timestamp;

		// The window must cover at least half the time frame, with the halving done in whole
		// seconds. Example: 15 gives 7, so the window needs 7000 ms or more.
		if (imeframeReal < (timefrate >> 1) * 1000L)
		{
			return 0;
		} else {
			// The factor 3.6 turns metres per second into km/h. Example: 100 over 20000 ms gives
			// 100 * 3.6 / 20 = 18 km/h.
			this.speedKmh = (distance * 3.6) / ((double) imeframeReal / 1000d);

			// limit the deviation from the calculated speed by the elapsed time
			long deltaLastAge = lastPoint.timestamp - timestamp;
			// Applies only when the last point is newer than the fix timestamp. The window
			// estimate may then differ from calcSpeedKmh by at most 2.5 km/h per second of that
			// gap. Example: calcSpeedKmh 10 and a 2 s gap allow 5 to 15, with the lower bound
			// never below 0.
			if (deltaLastAge > 0) {
				double deltaLastSec = (double) deltaLastAge / 1000d;
				double deltaAcc = deltaLastSec * 2.5d;
				if (this.speedKmh > calcSpeedKmh + deltaAcc)
					this.speedKmh = calcSpeedKmh + deltaAcc;
				if (this.speedKmh < calcSpeedKmh - deltaAcc)
					this.speedKmh = calcSpeedKmh - deltaAcc < 0 ? 0 : calcSpeedKmh - deltaAcc;
			}

			// Example: 18 clamped to 15 and averaged with 10 gives 12.5.
			this.speedKmh = (this.speedKmh + calcSpeedKmh) / 2d;

			// Stores the result on the newest point as well.
			lastPoint.weight = this.speedKmh;

			return this.speedKmh;
		}
	}

	/**
	 * Removes the oldest points until the first one is no older than the last point's time minus
	 * the time frame. The newest point always passes that test, so the loop ends with at least
	 * that point. elementAt throws if the vector is empty on entry.
	 */
	private void trimHistory(int timefrate) {
		long timespan = timefrate * 1000L;
		TrackPoint2 endPoint = (TrackPoint2) this.points
				.elementAt(this.points.size() - 1);
		long keepFrom = endPoint.timestamp - timespan;

		for (;;) {
			TrackPoint2 startPoint = (TrackPoint2) this.points.elementAt(0);
			if (startPoint.timestamp < keepFrom)
				this.points.remove(0);
			else
				break;
		}
	}

	/**
	 * Distances are cumulative along active points only. An inactive point keeps its previous
	 * lastValue and is skipped as the start of the next segment. The first point is set to 0
	 * whether or not it is active.
	 */
	private void computeDistances() {
		TrackPoint2 prevPoint = (TrackPoint2) points.elementAt(0);
		prevPoint.lastValue = 0;

		for (int i = 1; i < points.size(); i++) {
			TrackPoint2 cur = (TrackPoint2) points.elementAt(i);
			if (cur.active) {
				cur.lastValue = prevPoint.lastValue
						+ Geo.haversineDistance(prevPoint.minValue,
								prevPoint.maxValue, cur.minValue, cur.maxValue);
				prevPoint = cur;
			}
		}
	}

	public double update(double latitude, double longitude, long timestamp,
			int significantTimeframeSeconds, double calcSpeed, long fixTimestamp) {
		// A 0,0 fix counts as no fix and leaves the window untouched.
		if (latitude == 0 && longitude == 0)
			return speedKmh;

		// originX and originY hold the previous fix. A repeated position replaces the last point
		// instead of adding a duplicate.
		if ((latitude == this.originX) && (longitude == this.originY)) {
			if (points.size() > 0)
				points.remove(points.size() - 1);
		} else {
			this.originX = latitude;
			this.originY = longitude;
		}

		// An empty window takes this fix as its projection origin. The origin then stays until the
		// window empties again.
		if (points.size() == 0) {
			owner = new GeoPoint();
			owner.latitude = latitude;
			owner.longitude = longitude;
		}

		TrackPoint2 stat = new TrackPoint2(this);
		stat.minValue = latitude;
		stat.maxValue = longitude;
		stat.timestamp = timestamp;

		// Longitude comes before latitude here. The last argument is the Earth's radius in metres.
		Offset offset = Geo.projectFromLatLon(longitude, latitude,
				owner.longitude, owner.latitude, 6.371007E06);
		stat.sum = offset.x; // x
		stat.sumSquares = offset.y; // y

		points.add(stat);
		trimPoints(250);

		trimHistory(significantTimeframeSeconds);
		simplify();
		computeDistances();

		// calcSpeed and fixTimestamp are used only by smoothSpeed.
		return smoothSpeed(significantTimeframeSeconds, calcSpeed, fixTimestamp);
	}

	/**
	 * Only the window is cleared. speedKmh and the previous fix are kept, so a 0,0 fix after reset
	 * still returns the old speed.
	 */
	public void reset() {
		points.clear();
	}
}
