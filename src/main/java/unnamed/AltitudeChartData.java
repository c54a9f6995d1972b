/*
 * Builds a chart series of altitude against distance from a track Segment and a TrainingProfile.
 * buildSeries sets the x range and the y extremes that the getters return, so those getters only
 * hold meaningful values after buildSeries has run. Only the distance axis with the altitude
 * metric yields points; an empty track or the time axis yields null.
 */
package unnamed;

import android.graphics.Point;

import java.util.Vector;

public class AltitudeChartData implements ChartDataSource {
	final int upperBound = 100000;
	final int lowerBound = -100000;
	
	
	public AltitudeChartData(Segment trackPoints, TrainingProfile training) {
		super();
		this.trackPoints = trackPoints;
		this.training = training;
	}

	@Override
	public int getEndTime() {
		return rangeEnd;
	}

	int currentIndex;
	
	@Override
	public Vector buildSeries(DistanceOrTime timeDistancePrecedence, MetricType mt, int selectionOldRangeStart, int selectionDelta, boolean selectionIsPreserved) {
		// only distance-based altitude series are produced
		Vector series = null;
		Point p;
		if (trackPoints == null || trackPoints.getPointCount() == 0)
			return null;
		series = new Vector();
		int i;
		
		// Range and extremes are reset on every call; if no point is added, minY stays
		// Integer.MAX_VALUE and maxY stays Integer.MIN_VALUE.
		rangeStart = selectionOldRangeStart;
		rangeEnd = selectionOldRangeStart+selectionDelta;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		int n = 0;
		if (timeDistancePrecedence == DistanceOrTime.time) {
			// time-based series are not supported
			series = null;
		} else {
			// dataID == DistanceOrTime.distance
			if (mt == MetricType.altitude) {
				double altPointDistance = training.trackDistance;
				
				// position of the route's end on the distance axis
				int port;
				double tp2tpd = trackPoints.getDistanceToEnd();
				if (tp2tpd > trackPoints.getTotalLength())
					tp2tpd = trackPoints.getTotalLength();
				
				// port is the x coordinate of the route's end: the distance covered plus the
				// remaining distance, with the remaining part capped at the segment's total
				// length.
				port = (int)(altPointDistance+(tp2tpd));
				
				if (selectionOldRangeStart == -1 || selectionDelta == Integer.MAX_VALUE) {
					// no usable selection, derive the range from the current position
					rangeEnd = (int)training.trackDistance;
					if (selectionDelta == Integer.MAX_VALUE) {
						rangeStart = 0;
						rangeEnd += (int)tp2tpd;
					} else {
						// The current position sits a quarter of the window from its right edge.
						// With trackDistance 5000 and delta 2000, rangeEnd is 5500 and rangeStart
						// is 3500.
						rangeEnd += selectionDelta>>2;
						rangeStart = rangeEnd - selectionDelta;							
					}
				}
				// find the last point that still lies at or beyond rangeEnd
				int sti = -1;
				// Walks down from the last point while x = port minus cumulative distance stays at
				// or above rangeEnd, then resumes from the last such index, or from the failing
				// index if none matched; if every point matches, currentIndex ends at -1 and
				// nothing is added.
				for (currentIndex = trackPoints.getPointCount()-1; currentIndex >= 0; currentIndex--) {
					if (port - ((int)trackPoints.getCumulativeDistance(currentIndex)) >= rangeEnd) {
						sti = currentIndex;
						continue;
					} else if (sti != -1) {
						currentIndex = sti;
					}
					break;
				}
					
				for (; currentIndex >= 0; currentIndex--) {
					i = port - ((int)trackPoints.getCumulativeDistance(currentIndex));
					n = (int)(trackPoints.getPoint(currentIndex).distance
						* UnitFormat.altitudeScale());
					if (n < lowerBound || n > upperBound)
						n = 0; // bad value
					minY = (minY > n ? n : minY);
					maxY = (maxY < n ? n : maxY);
					p = new Point(i, n);
					series.add(p);
					// The first point whose x falls below rangeStart is still added before the
					// loop stops.
					if (i < rangeStart)
						break;
				}
			}
		}
		return series;
	}

	@Override
	public int getReferenceLow() {
		return Integer.MIN_VALUE;
	}

	@Override
	public int getReferenceHigh() {
		return Integer.MIN_VALUE;
	}

	@Override
	public int getReferenceValue() {
		return Integer.MIN_VALUE;
	}

	@Override
	public int getMaxValue() {
		return maxY;
	}

	int minY, maxY;
	
	@Override
	public int getStartTime() {
		return rangeStart;
	}

	int rangeStart, rangeEnd;
	Segment trackPoints;
	TrainingProfile training;

	@Override
	public int getMinValue() {
		return minY;
	}
}
