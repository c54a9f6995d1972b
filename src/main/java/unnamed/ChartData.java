/*
 * Builds a list of (x, value) points for one metric from a training activity's sample list by
 * walking backwards from the newest sample. It stores the x window, the value range and the
 * reference lines in fields that the getters return afterwards, so buildSeries must run before
 * those getters give current values. In time mode x is the sample id divided by 1000, which gives
 * seconds. In distance mode x is the sample's distance. nextSample and buildSeries share index,
 * samples and includeNoPosition as a cursor. After the walk, the range may be replaced by
 * activity-wide extremes, and computeReferences then fills the reference values from the current
 * interval.
 */
package unnamed;

import android.graphics.Point;

import java.util.Vector;

public class ChartData implements ChartDataSource {

	int startTime;
	int endTime;
	TrainingProfile activity;
	int index;
	int minValue;
	int maxValue;
	int referenceLow;
	int referenceHigh;
	int referenceValue;
	/**
	 * Values outside limitMin..limitMax are forced to 0. In time mode limitMax also marks "no
	 * previous value" for smoothing.
	 */
	final int limitMax = 100 * 1000;
	final int limitMin = -100 * 1000;
	/**
	 * Cap on pace's maxValue: 25 * 60 = 1500.
	 */
	final int paceCap = 25 * 60;
	/**
	 * When true, nextSample also accepts NoPosition records as well as Position records.
	 */
	boolean includeNoPosition;
	Vector samples;

	public ChartData(TrainingProfile activity) {
		// Integer.MIN_VALUE means "not set". computeReferences assigns only some references for
		// each metric, so the others keep this value or whatever an earlier call stored.
		referenceLow = Integer.MIN_VALUE;
		referenceHigh = Integer.MIN_VALUE;
		referenceValue = Integer.MIN_VALUE;
		this.activity = activity;
	}

	@Override
	public int getEndTime() {
		return endTime;
	}

	@Override
	public Vector buildSeries(DistanceOrTime dot, MetricType type, int start,
			int duration, boolean ignoreLimits) {
		// An empty sample list gives null instead of a series, so callers must handle null.
		if (activity.getPoints().size() == 0) {
			return null;
		}
		samples = activity.getPoints();
		Vector v = new Vector();
		startTime = start;
		endTime = start + duration;
		minValue = Integer.MAX_VALUE;
		maxValue = Integer.MIN_VALUE;
		includeNoPosition = (type == MetricType.cadence)
				|| (type == MetricType.dilution)
				|| (type == MetricType.heartRate)
				|| (type == MetricType.temperature);
		if (dot == DistanceOrTime.time) {
			// The whole backward walk holds the sample vector's monitor, so index stays tied to
			// one size() reading for any code that locks the same vector.
			synchronized (samples) {
				int samplePointPrevious = -1;
				index = samples.size() - 1;
				// If start is -1 or duration is MAX_VALUE, the window ends at the current moving
				// time in seconds. MAX_VALUE shows everything from 0, and otherwise the window
				// covers the last duration seconds. For example, 600000 ms of moving time with
				// duration 120 gives the window 480..600.
				if (start == -1 || duration == Integer.MAX_VALUE) {
					endTime = (int) (activity.getTimer().getMovingTime() / 1000);
					if (duration == Integer.MAX_VALUE) {
						startTime = 0;
					} else {
						startTime = endTime - duration;
					}
				} else {
					// Scans back from the newest sample to the first one with t < endTime, then
					// steps index back to the later sample seen just before it, so the series
					// begins with one point at or beyond endTime. If the first sample examined is
					// already inside the window, it is kept. If no sample is earlier than endTime,
					// the result is null.
					for (;;) {
						TrackPoint samplePoint = nextSample();
						if (samplePoint == null) {
							return null;
						}
						int t = (int) (samplePoint.id / 1000);
						if (t < endTime) {
							if (samplePointPrevious != -1) {
								index = samplePointPrevious;
							}
							break;
						}
						samplePointPrevious = index--;
					}
				}
				// values are smoothed with the previous one; limitMax marks "no previous value"
				int prev = limitMax;
				TrackPoint samplePoint;
				int t;
				// nextSample leaves index on the match, and the index-- then moves past it. Points
				// are added from newest to oldest, so x decreases along v. The loop ends after
				// adding the first point with t < startTime, or when the samples run out.
				do {
					samplePoint = nextSample();
					index--;
					if (samplePoint == null) {
						break;
					}
					t = (int) (samplePoint.id / 1000);
					int value = 0;
					switch (type) {
					case speed:
						// Multiplying by 10 keeps one decimal of the scaled speed in an int.
						value = (int) (samplePoint.speed * 10 * UnitFormat
								.distanceScale());
						break;
					case pace:
						double speed = samplePoint.speed
								* UnitFormat.distanceScale();
						if(speed == 0) {
							value = 0;
						} else {
							// For example, a scaled speed of 12 gives 6000 / 12 = 500. A zero
							// speed gives 0 instead of a division.
							value = (int) (6000.0 / speed);
						}
						break;
					case altitude:
						value = (int) (samplePoint.position.distance * UnitFormat
								.altitudeScale());
						break;
					case heartRate:
						value = samplePoint.satelliteQuality;
						break;
					case dilution:
						value = samplePoint.signalStrength;
						break;
					case temperature:
						value = samplePoint.batteryLife;
						break;
					case cadence:
						value = samplePoint.hrmBattery;
						break;
					}
					if (value < limitMin || value > limitMax) {
						value = 0;
					}
					// Each value is averaged with the previous smoothed value. The >> 1 rounds
					// toward negative infinity, so 40 and 50 give 45, and -3 and 0 give -2.
					if (prev != limitMax) {
						value = (prev + value) >> 1;
					}
					prev = value;
					minValue = Math.min(minValue, value);
					maxValue = Math.max(maxValue, value);
					v.add(new Point(t, value));
				} while (t >= startTime);
			}

		}
		if (dot == DistanceOrTime.distance) {
			synchronized (samples) {
				index = samples.size() - 1;
				// For a latest-window view, the window extends past the current track distance by
				// a quarter of duration. For example, 5000 with duration 2000 gives endTime 5500
				// and startTime 3500.
				if (start == -1 || duration == Integer.MAX_VALUE) {

					endTime = (int) activity.trackDistance;
					if (duration == Integer.MAX_VALUE) {
						startTime = 0;
					} else {
						endTime += duration >> 2;
						startTime = endTime - duration;
					}
				} else {
					int samplePointPrevious = -1;
					// Same start search as in time mode, using the sample's distance instead of
					// its time.
					for (;;) {
						TrackPoint samplePoint = nextSample();
						if (samplePoint != null) {
							if (((int) samplePoint.distance) < endTime) {
								if (samplePointPrevious != -1) {
									index = samplePointPrevious;
								}
								break;
							} else {
								samplePointPrevious = index;
								index--;
							}
						} else {
							return null;
						}
					}
				}
				TrackPoint p;
				int d;
				// Unlike time mode, distance mode stores the values without smoothing.
				do {
					p = nextSample();
					index--;
					if (p == null) {
						break;
					}
					d = (int) p.distance;
					int value = 0;
					switch (type) {
					case speed:
						value = (int) (p.speed * 10 * UnitFormat
								.distanceScale());
						break;
					case pace:
						double speed = p.speed * UnitFormat.distanceScale();
						if(speed == 0) {
							value = 0;
						} else {
							value = (int) (6000.0 / speed);
						}
						break;
					case altitude:
						value = (int) (p.position.distance * UnitFormat
								.altitudeScale());
						break;
					case heartRate:
						value = p.satelliteQuality;
						break;
					case dilution:
						value = p.signalStrength;
						break;
					case temperature:
						value = p.batteryLife;
						break;
					case cadence:
						value = p.hrmBattery;
						break;
					}
					if (value < limitMin || value > limitMax) {
						value = 0;
					}
					minValue = Math.min(minValue, value);
					maxValue = Math.max(maxValue, value);
					v.add(new Point(d, value));
				} while (d >= startTime);
			}
		}
		// Limits only the top of the range, so very slow samples with large pace values cannot
		// stretch the scale beyond 1500.
		if ((type == MetricType.pace) && (maxValue > paceCap)) {
			maxValue = paceCap;
		}
		// Unless ignoreLimits is set, the range becomes the activity-wide extremes in the same
		// scaling as the points. Pace only pins its minimum to 0, and dilution keeps the range
		// computed from the points. Both bounds are then checked against the limits, and an
		// out-of-range bound becomes 0.
		if (!ignoreLimits) {
			switch (type) {
			case speed:
				maxValue = (int) (activity.maxSpeed * 10 * UnitFormat
						.distanceScale());
				minValue = 0;
				break;
			case pace:
				minValue = 0;
				break;
			case altitude:
				maxValue = (int) (activity.maxAltitude * UnitFormat
						.altitudeScale());
				minValue = (int) (activity.minAltitude * UnitFormat
						.altitudeScale());
				break;
			case heartRate:
				maxValue = activity.maxHeartRate;
				minValue = activity.minHeartRate;
				break;
			case cadence:
				maxValue = activity.maxPower * 10;
				minValue = activity.minPower * 10;
				break;
			case temperature:
				maxValue = (int) (activity.maxSlope * 10);
				minValue = (int) (activity.minSlope * 10);
				break;
			}
			if (minValue < limitMin || minValue > limitMax) {
				minValue = 0;
			}
			if (maxValue < limitMin || maxValue > limitMax) {
				maxValue = 0;
			}
		}
		computeReferences(type);
		return v;
	}

	/**
	 * Looks up the interval for the session's current moving seconds and track distance. Speed
	 * references are the interval's km/h bounds, multiplied by 0.621371 for miles, then by 10 to
	 * match the points. Pace uses 6000 / k, so a maximum speed of 10 becomes a referenceHigh of
	 * 600. A zero k gives infinity, which the int cast turns into Integer.MAX_VALUE. Speed and
	 * pace take their average from this.activity, while the other metrics read the session.
	 * Altitude and dilution leave all three references unchanged.
	 */
	void computeReferences(MetricType type) {
		TrainingProfile activity1 = AppContext.getInstance().getSession();
		IntervalTraining routeSet = AppContext.getInstance().getRouteSet();
		WorkoutThresholds interval1 = routeSet.getInterval(routeSet
				.getIntervalIndex(
						(int) (activity1.getTimer().getMovingTime() / 1000),
						activity1.trackDistance));
		switch (type) {
		case speed:
			double k = interval1.maxSpeedKmh;
			if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
				k *= 0.621371;

			}
			referenceHigh = (int) (k * 10);
			k = interval1.minSpeedKmh;
			if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
				k *= 0.621371;
			}
			referenceLow = (int) (k * 10);
			referenceValue = (int) (activity.avgSpeedTotal * 10 * UnitFormat.distanceScale());
			break;
		case pace:
			k = interval1.maxSpeedKmh;
			if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
				k *= 0.621371;

			}
			referenceHigh = (int) (6000.0 / k);
			k = interval1.minSpeedKmh;
			if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
				k *= 0.621371;
			}
			referenceLow = (int) (6000.0 / k);
			referenceValue = (int) (6000.0 / (activity.avgSpeedTotal * UnitFormat.distanceScale()));
			break;
		case heartRate:
			referenceLow = interval1.minHeartRate;
			referenceHigh = interval1.maxHeartRate;
			referenceValue = (int) activity1.avgHeartRate;
			break;
		case cadence:
			referenceValue = (int) (activity1.avgPower * 10);
			break;
		case temperature:
			referenceValue = (int) (activity1.avgSlope * 10);
			break;
		}
	}

	@Override
	public int getStartTime() {
		return startTime;
	}

	@Override
	public int getMaxValue() {
		return maxValue;
	}

	@Override
	public int getMinValue() {
		return minValue;
	}

	@Override
	public int getReferenceHigh() {
		return referenceHigh;
	}

	@Override
	public int getReferenceLow() {
		return referenceLow;
	}

	@Override
	public int getReferenceValue() {
		return referenceValue;
	}

	/**
	 * Scans down from index, skipping records of other types, and returns the first match with
	 * index left on it. It returns null once index drops below 0. Callers advance past the match
	 * by decrementing index themselves.
	 */
	TrackPoint nextSample() {
		TrackPoint samplePoint;
		for (;;) {
			if (index < 0) {
				samplePoint = null;
				break;
			}
			RecordType type = ((TrackPoint) samples.elementAt(index)).type;
			if (type == RecordType.Position
					|| (includeNoPosition && type == RecordType.NoPosition)) {
				samplePoint = (TrackPoint) samples.elementAt(index);
				break;

			}
			index--;
		}
		return samplePoint;
	}
}
