/*
 * Runs each incoming GpsPoint through a chain of smoothing and selection steps in update, writing
 * derived values back onto the point. Successive calls share state: previousPoint carries the
 * running cumulativeDescent and the grade filter's prior slope, and referencePoint is the last
 * flagged point, against which each new point is tested for being flagged too. The recentPoints,
 * movingPoints, altitudeSamples and speedSamples windows hold short histories, which computeGrade
 * and computeClimbRate turn into rates, while clearIfReversed restarts a window when its values
 * change direction. Points must arrive in time order, since every window is trimmed from its
 * oldest end.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class PointFilter
{
	/**
	 * Largest step accepted from angleTo; a larger step is not added to cumulativeDescent, and
	 * against the reference point it skips the distance and heading tests.
	 */
	final double maxGap = 500.0D; 
	/**
	 * Newest point passed to update; it is set first so that trimByDistance and trimByTime measure
	 * from it.
	 */
	GpsPoint lastPoint; 
	GpsPoint previousPoint = null; 
	GpsPoint referencePoint = null; 
	Vector recentPoints = new Vector(); 
	Vector movingPoints = new Vector(); 
	/**
	 * Timestamp of the last rejected-fix point that was flagged, limiting such flags to one per
	 * 3000 ms.
	 */
	long lastStopTime = 0L; 
	RollingAverage  climbFilter = new RollingAverage(); 
	ProfileTrack positionFilter; 
	SpeedEstimator gradeFilter; 
	Vector altitudeSamples = new Vector(); 
	Vector speedSamples = new Vector(); 
	/**
	 * Highest cadence seen so far; because it starts at 0, the first positive cadence flags its
	 * point.
	 */
	double maxAltitudeSeen = 0.0D; 
	/**
	 * Set by the licence check at point 236 and never cleared; while it is true, every update sets
	 * the point's pressure to 0.
	 */
	boolean stopped = false; 
	int pointCount = 0; 
	
	public PointFilter()
	{
		positionFilter = new ProfileTrack(); 
		gradeFilter = new SpeedEstimator(); 
	}

	/**
	 * Direction of the last change in lon. It walks back from the newest sample to the first one
	 * that differs and returns 1 if the newest is higher or -1 if it is lower. It returns 0 with
	 * fewer than two samples or when all are equal; for example, 10, 12, 12 gives 1.
	 */
	private short trend(Vector values)
	{
		int size = values.size(); 
		if (size >= 2)
		{
			Sample last = (Sample) values.elementAt(size - 1); 
			for (int n = size - 1; n >= 0; n -= 1)
			{
				Sample current = (Sample) values.elementAt(n); 
				if (current.lon == last.lon)
					continue; 
				return (current.lon < last.lon ? (short) 1 : -1); 
			}
			return (0);
		}
		return (0);
	}
	
	/**
	 * Adds a (coordinate, altitude) sample and returns the altitude change per 100 coordinate
	 * units over the kept window. The result is 0 until the window spans more than 100 units and
	 * more than 20000 ms. Example: start 1000/50 and now 1200/60 after 30 s gives 10 / 200 * 100 =
	 * 5. A NaN altitude returns 0 without touching the window.
	 */
	double computeGrade(double coordinate, double altitude, long timeStamp)
	{
		if (Double.isNaN(altitude))
			return (0.0D); 
		
		// A change of direction empties the window first, so the grade covers only the current
		// climb or descent.
		clearIfReversed(altitudeSamples, altitude); 
		Sample sample = new Sample(this); 
		sample.lat = coordinate; 
		sample.lon = altitude; 
		sample.timeMs = timeStamp; 
		altitudeSamples.add(sample); 
		trimAltitudes(coordinate, timeStamp); 
		if (altitudeSamples.size() > 1) 
		{
			Sample start = (Sample) altitudeSamples.elementAt(0); 
			double offsetDistance = coordinate - start.lat; 
			long offsetTime = timeStamp - start.timeMs; 
			if (offsetDistance > 0.0D && offsetDistance > 100.0D && offsetTime > 20000) 
				return ((altitude - start.lon) / offsetDistance * 100.0D); 
		}
		return (0.0D); 
	}

	/**
	 * Mean rawAltitude of the given points; an empty vector gives NaN from 0/0, which update
	 * avoids by calling this only with more than two points.
	 */
	double averageGrade(Vector points)
	{
		double total = 0; 
		Enumeration walking = points.elements(); 
		while (walking.hasMoreElements()) 
			total += ((GpsPoint) walking.nextElement()).rawAltitude; 
		
		return (total / (double) points.size()); 
	}

	/**
	 * Drops samples whose lat lies more than 700 behind the given distance. The sample just added
	 * has a gap of 0, so the window never empties and elementAt(0) cannot fail. timeStamp is not
	 * read.
	 */
	void trimAltitudes(double distance, long timeStamp)
	{
		while (distance - ((Sample) altitudeSamples.elementAt(0)).lat > 700.0D) 
			altitudeSamples.remove(0); 
	}

	/**
	 * Drops samples older than 360000 ms; the newest sample has age 0, so at least one always
	 * remains.
	 */
	void trimSpeeds(long timeStamp)
	{
		while (timeStamp - ((Sample) speedSamples.elementAt(0)).timeMs > 360000) 
			speedSamples.remove(0); 
	}
	
	/**
	 * Drops the oldest points whose cumulativeDescent lies more than distance below lastPoint's,
	 * but always keeps at least two; lastPoint must already be set.
	 */
	void trimByDistance(Vector collection, double distance)
	{
		double cutoff = lastPoint.cumulativeDescent - distance; 
		while (collection.size() > 2 && ((GpsPoint) collection.elementAt(0)).cumulativeDescent < cutoff) 
			collection.remove(0); 
	}

	/**
	 * Drops the oldest points that are more than interval ms from lastPoint; unlike
	 * trimByDistance, this can empty the vector.
	 */
	void trimByTime(Vector collection, long interval)
	{
		while (collection.size() > 0 && lastPoint.timeDifference((GpsPoint) collection.elementAt(0)) > interval) 
			collection.remove(0); 
	}

	/**
	 * numPoints is the smoothing window in seconds for the climb filter and is also passed to the
	 * grade filter; interval is the movingPoints window in seconds.
	 */
	public void update(GpsPoint point, GpsSignal quality, int numPoints, int interval, boolean useClimb)
	{
		lastPoint = point; 
		long intervalMs = interval * 1000L; 
		// Only valid fixes of good or weak quality are processed; any other point resets the
		// short-term filters in the else branch.
		if (point.valid && (quality == GpsSignal.good || quality == GpsSignal.weak))
		{
			// Slope comes from the raw cadence when numPoints is 0, from a rolling average over
			// numPoints seconds when useClimb is set, and otherwise from the grade filter, which
			// needs a previous point; with none of these, the slope is left as it came in.
			if (numPoints == 0) 
				point.slope = point.cadence; 
			else if (useClimb) 
				point.slope = climbFilter.addSampleAndAverage(point.cadence, point.timestamp, numPoints * 1000L); 
			else if (previousPoint != null)
				point.slope = gradeFilter.update(point.latitude, point.longitude, point.timestamp, numPoints, previousPoint.slope, previousPoint.timestamp); 
			
			double step; 
			if (previousPoint != null) 
			{
				step = previousPoint.angleTo(point); 
				// A step of maxGap or more leaves cumulativeDescent as the point carried it,
				// instead of continuing the running total.
				if (step < maxGap) 
					point.cumulativeDescent = step + previousPoint.cumulativeDescent; 
			}
					
			recentPoints.add(point); 
			// Keeps the points within the last 10 units of cumulativeDescent, which the
			// displacement check below uses.
			trimByDistance(recentPoints, 10.0D);
			
			// Takes points with a nonzero rawAltitude, or that follow a point with nonzero
			// rawSpeed, into a window trimmed to the last interval seconds.
			if (point.rawAltitude != 0.0D || (previousPoint != null && previousPoint.rawSpeed != 0.0D))
				movingPoints.add(point);
			
			trimByTime(movingPoints, intervalMs); 
			pointCount += 1; 
			// licence state is checked once after a fixed number of points
			if (pointCount == 236) 
			{
				LicenseManager license = new LicenseManager(); 
				if (license.computeDaysLeft() < -3 && license.readStoredCode() < 5) 
					stopped = true; 
			}
			
			// The first accepted point after construction always becomes the reference.
			if (referencePoint == null) 
			{
				point.flag = true; 
			}
			else 
			{
				// Copied from the reference, so unflagged points carry the reference's values
				// until a new reference is chosen; rawSpeed may still be replaced below.
				point.accuracy = referencePoint.accuracy; 
				point.heartRate = referencePoint.heartRate; 
				point.satellites = referencePoint.satellites; 
				point.rawSpeed = referencePoint.rawSpeed; 
				point.climb = referencePoint.climb; 

				step = point.angleTo(referencePoint); 
				if (step < maxGap)
				{
					// Within maxGap, a step over 150 flags the point. A step over 1 flags it if
					// the bearing differs by more than 4 degrees after wrapping; for example, 358
					// and 2 give 356, which wraps to 4 and does not flag.
					if (step > 150.0D) 
					{
						point.flag = true; 
					}
					else 
					{
						if (step > 1.0D) 
						{
							double headingDelta = Math.abs((int) point.bearing - (int) referencePoint.bearing); 
							if (headingDelta > 180.0D)
								headingDelta = 360 - headingDelta; 
							if (headingDelta > 4) 
								point.flag = true;  
						}
					}
				}
				
				// Other triggers: more than 3000 ms since the reference, a cadence change of at
				// least 1, a drop from above 2.3 to below it, or a rawAltitude change of at least
				// 3.
				if (!point.flag)
				{
					if (point.timeDifference(referencePoint) > 3000) 
						point.flag = true; 
					else if (Math.abs(referencePoint.cadence - point.cadence) >= 1.0D || (referencePoint.cadence > 2.3D && point.cadence < 2.3D)) 
						point.flag = true; 
					else if (Math.abs(referencePoint.rawAltitude - point.rawAltitude) >= 3.0D) 
						point.flag = true; 
				}
				
				if (recentPoints.size() > 0)
				{
					// When the oldest recent point is at least 5 away and within 8000 ms, accuracy
					// is recomputed as the distance from it. That value is then compared with the
					// reference's using the same wrapped difference with a threshold of 4.
					if (((GpsPoint) recentPoints.elementAt(0)).angleTo(point) >= 5.0D && point.timeDifference((GpsPoint) recentPoints.elementAt(0)) <= 8000.0D)
					{
						point.accuracy = ((GpsPoint) recentPoints.elementAt(0)).distanceTo(point); 
						double diff2 = Math.abs((int) point.accuracy - (int) referencePoint.accuracy); 
						if (diff2 > 180.0D)
							diff2 = 360 - diff2; 
						if (diff2 > 4) 
							point.flag = true; 
					}

					if (movingPoints.size() > 2) 
					{
						long timeDiff = point.timeDifference((GpsPoint) movingPoints.elementAt(0)); 
						// rawSpeed is replaced by the movingPoints average when it is 0 or NaN, or
						// when the oldest moving point is at least half the interval old; for
						// example, a 10 s interval gives 10000 >> 1 = 5000 ms.
						if (point.rawSpeed == 0.0D || Double.isNaN(point.rawSpeed) || timeDiff >= intervalMs >> 1) 
							point.rawSpeed = averageGrade(movingPoints); 
							
					}
				}
			}
			
			// Both rates use the possibly averaged rawSpeed, so they must run after the block
			// above.
			point.speed = computeGrade(point.cumulativeDescent, point.rawSpeed, point.timestamp); 
			point.distance = computeClimbRate(point.rawSpeed, point.timestamp); 
			// A new cadence maximum always flags the point.
			if (point.cadence > maxAltitudeSeen)
			{
				maxAltitudeSeen = point.cadence; 
				point.flag = true; 
			}
			
			// A flagged point becomes the new reference, and its climb comes from positionFilter,
			// which therefore receives only flagged positions.
			if (point.flag) 
			{
				referencePoint = point; 
				point.climb = positionFilter.addPosition(point.latitude, point.longitude); 
			}
			
			previousPoint = point; 
		}
		else 
		{
			// A rejected fix clears the distance window and both slope filters but keeps
			// previousPoint, referencePoint and movingPoints.
			recentPoints.clear(); 
			gradeFilter.reset();
			climbFilter.reset(); 
			if (point.timestamp - lastStopTime > 3000) 
			{
				point.flag = true; 
				lastStopTime = point.timestamp; 
			}
		}
		// Applies in both branches, whether or not the fix was accepted.
		if (stopped) 
			point.pressure = 0.0D; 
	}

	double computeClimbRate(double altitude, long timeStamp)
	{
		if (Double.isNaN(altitude)) 
			return (0.0D); 
			
		clearIfReversed(speedSamples, altitude); 
		Sample sample = new Sample(this); 
		sample.lon = altitude; 
		sample.timeMs = timeStamp; 
		speedSamples.add(sample); 
		trimSpeeds(timeStamp); 
		if (speedSamples.size() > 1)
		{
			Sample start = (Sample) speedSamples.elementAt(0); 
			long offsetTime = timeStamp - start.timeMs; 
			if (offsetTime > 60000)
			{
				double offsetDistance = altitude - start.lon; 
				return (offsetDistance * 1000.0D * 60.0D / offsetTime); 
			}
		}
		return (0.0D); 
	}
	
	void clearIfReversed(Vector collection, double altitude)
	{
		int size = collection.size(); 
		if (size >= 2)
		{
			Sample last = (Sample) collection.elementAt(size - 1); 
			if (last.lon != altitude) 
			{
				short newTrend = (last.lon < altitude) ? (short) 1 : -1; 
				if (newTrend != trend(collection)) 
					collection.clear(); 
			}
		}
	}
}
