package unnamed;

import java.util.Vector;

/** This interface represents incoming location data streams. */
public interface TrackingSource {

	/** This method registers the given DataListener
	 * as a receiver of the data stream produced
	 * by this object.
	 */
	public void addListener(DataListener l);
	
	/** Returns the current location. */
	public GeoPoint getLocation();


	/** Returns the current GpsSignal */
	public GpsSignal getSignalQuality();

	/** Returns the current speed */
	public double getSpeed();

	/** Tells, if the data stream is paused */
	public boolean isPaused();

	/** Starts the data acquisition; false when no provider can be had. */
	public boolean start();

	/** Returns the last received data point */
	public GpsPoint getSample();

	/** Wakes up the update thread. */
	public void wakeUp();

	/** Returns the recorded data points. */
	public Vector getPoints();

	/**
	 * Passes the display size together with whether a menu bar may be used.
	 */
	public void setSize(int width, int height, boolean canUseMenuBar);

	/** Stops the data acquisition.
	 *  See the start() method.
	 */
	public void stop();

	/** Tells, if a connection to the device exists. */
	public boolean isConnected();

	/** Tells, if the current fix is good or weak. */
	public boolean hasFix();

	/** Sets the current location */
	public void setLocation(GeoPoint location);

}
