package unnamed;

/** Interface for classes that receive data points
 * from a tracking source.
 */
public interface DataListener {
	/** This method is called with the newest data point. */
	public void onData(GpsPoint point);
}
