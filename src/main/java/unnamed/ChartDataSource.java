package unnamed;

import java.util.Vector;

/**
 * Source of one chart series. buildSeries fills the ranges that the getters report afterwards.
 */
public interface ChartDataSource {

	/**
	 * Returns the points (android.graphics.Point: x, value) of the metric over the x axis, or
	 * null when there is nothing to draw. A start of -1 or a range of Integer.MAX_VALUE follows
	 * the live end of the data.
	 */
	public Vector buildSeries(DistanceOrTime xType, MetricType yType, int start, int range,
			boolean ignoreLimits);

	/** First x value of the last build. */
	public int getStartTime();

	/** Last x value of the last build. */
	public int getEndTime();

	/** Smallest value of the last build. */
	public int getMinValue();

	/** Largest value of the last build. */
	public int getMaxValue();

	/** Lower marker line, Integer.MIN_VALUE for none. */
	public int getReferenceLow();

	/** Upper marker line, Integer.MIN_VALUE for none. */
	public int getReferenceHigh();

	/** Middle marker line, Integer.MIN_VALUE for none. */
	public int getReferenceValue();
}
