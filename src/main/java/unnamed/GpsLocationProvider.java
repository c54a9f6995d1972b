/*
 * Turns Android location updates into GpsPoint samples and a signal quality, and forwards each
 * sample to a single listener. start picks the best enabled fine-accuracy provider and registers
 * for updates and status. It also launches a thread that feeds a null location into
 * processLocation when no fix has arrived for 2.5 s, so the last fix ages into an invalid one.
 * Both paths run through the synchronized processLocation, which updates lastFix, fixQuality and
 * the point filter. setLocationManager must be called before start, and stop unregisters, signals
 * the thread and waits briefly for it.
 */
package unnamed;

import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Android specific GPS tracking code.
 *
 */
public class GpsLocationProvider implements GpsStatus.Listener,
		TrackingSource, Runnable {

	String providerName;

	/**
	 * Static and set through setLocationManager; start and getPoints use it without a null check.
	 */
	static LocationManager locationManager;

	/**
	 * persistent object that contains current location
	 */
	GeoPoint position = new GeoPoint();
	
	LocationProvider provider;
	GpsPoint lastFix = new GpsPoint();
	boolean running = false;
	/**
	 * Worker thread running run(); wakeUp interrupts its one-second sleep.
	 */
	Thread updateThread;
	DataListener listener;

	boolean starting = false;
	PointFilter fixFilter = new PointFilter();
	
	/**
	 * Volatile so the worker thread sees a stop request without holding the lock.
	 */
	volatile boolean stopRequested = false;
	/**
	 * Passed, together with minDistance and gpsEnabled, to the point filter on every sample;
	 * setSize replaces them.
	 */
	int minTime = 45;
	int minDistance = 30;
	boolean gpsEnabled = true;
	public static void setLocationManager(LocationManager aLocationManager) {
		GpsLocationProvider.locationManager = aLocationManager;
		
	}
	
	/**
	 * Time of the last real fix, used to decide when the repeated sample should be marked invalid.
	 */
	long lastFixTime = 0L;
	
	@Override
	public void setSize(int minTime,
			int minDistance,
			boolean gpsEnabled){
		
		this.minTime = minTime;
		this.minDistance = minDistance;
		this.gpsEnabled = gpsEnabled;
	
			}
	public synchronized void processLocation(Location location) {
		GpsPoint pt;
		if (location == null) {
			// No fix obtained.
			pt = new GpsPoint(lastFix);
			pt.timestamp = TimeUtil.now();
			
			// The repeated sample is a copy of the last fix with a fresh timestamp. Once more than
			// 7000 ms have passed since the last real fix, it is marked invalid with the default
			// radius, and the quality drops to none.
			if((pt.valid || fixQuality != GpsSignal.none) && pt.timestamp - lastFixTime > 7000) {				
				pt.valid = false;
				pt.radius = GpsPoint.defaultRadius;
				fixQuality = GpsSignal.none;
			}
			
		} else {
			position.latitude = location.getLatitude();
			position.longitude = location.getLongitude();
			// The shared position stores the altitude in its distance field.
			position.distance = location.getAltitude();

			// Unpack to our data structure.
			pt = new GpsPoint();
			pt.rawAltitude = location.getAltitude();
			pt.radius = location.getAccuracy();
			// A zero accuracy is raised to 1, so the radius is never 0.
			if(pt.radius == 0){
				pt.radius = 1;
			}
			pt.bearing = location.getBearing();
			pt.latitude = location.getLatitude();
			pt.longitude = location.getLongitude();
			// Location speed is in m/s, and multiplying by 3.6 gives km/h: 5 m/s becomes 18.
			pt.cadence = 3.6 * location.getSpeed();
			pt.timestamp = TimeUtil.now();
			pt.duration = location.getTime();
			// Keeps duration from going backwards when a fix carries an older provider time than
			// the previous one.
			if(lastFix.duration > pt.duration){
				pt.duration = lastFix.duration + 0;
			}
			if (pt.isStale()) {
				pt.valid = false;
			}
			// Validity and quality are set from the accuracy: a radius under GpsPoint.size is
			// valid, and under GpsPoint.half it is good rather than weak.
			if (pt.radius < GpsPoint.size) {				
				// Fix OK.
				pt.valid = true;
				if (pt.radius < GpsPoint.half) {
					fixQuality = GpsSignal.good;
				} else {
					fixQuality = GpsSignal.weak;
				}
			} else {
				// Fix bad.
				pt.valid = false;
				fixQuality = GpsSignal.none;
			}	
			
			lastFixTime = pt.timestamp;
		}

		// Every sample, real or repeated, passes through the filter before it becomes lastFix and
		// reaches the listener.
		fixFilter.update(pt, fixQuality, minTime,
				minDistance,
				gpsEnabled);
		lastFix = pt;
		if (listener != null) {
			listener.onData(lastFix);
		}
	}

	/**
	 * @see TrackingSource#addListener
	 */
	@Override
	public void addListener(DataListener lst) {
		listener = lst;
	}

	/**
	 * @see TrackingSource#setLocation
	 */
	@Override
	public void setLocation(GeoPoint loc) {
		position = loc;
	}

	/**
	 * @see TrackingSource#start
	 */
	@Override
	public synchronized boolean start() {
		starting = true;

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Only enabled providers are considered. A null name or provider resets starting and
		// returns false before anything is registered.
		providerName = locationManager.getBestProvider(criteria, true);
		if (providerName == null) {
			starting = false;
			return false;
		}

		provider = locationManager.getProvider(providerName);

		if (provider == null) {
			starting = false;
			return false;
		}
		// Listen to satellite status events.
		locationManager.addGpsStatusListener(this);

		// A minimum time and distance of zero ask for every update the provider delivers.
		locationManager.requestLocationUpdates(providerName, 0, 0,
				locationListener);

		stopRequested = false;
		// Start the update thread.
		updateThread = new Thread(this);
		updateThread.setName("gpsUpdate");
		updateThread.start();

		// Quality stays none until a real fix arrives; stop sets it back to undefined.
		fixQuality = GpsSignal.none;
		starting = false;
		running = true;

		return true;
	}

	/**
	 * @see TrackingSource#stop
	 */
	@Override
	public synchronized void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(this);
		}

		// The flag is set before the interrupt so that the woken thread leaves its loop. join
		// waits at most 2 s.
		stopRequested = true;
		if (updateThread != null) {
			updateThread.interrupt();
			try {
				updateThread.join(2000);
			} catch (InterruptedException e) {
			}
		}
		fixQuality = GpsSignal.undefined;
		running = false;
	}

	/**
	 * @see TrackingSource#isPaused
	 */
	@Override
	public boolean isPaused() {
		return lastFix.isStale();
	}

	/**
	 * @see TrackingSource#getLocation
	 */
	@Override
	public GeoPoint getLocation() {
		return position;
	}

	/**
	 * Returns the accuracy radius of the last fix.
	 */
	@Override
	public double getSpeed() {
		return lastFix.radius;
	}

	/**
	 * @see TrackingSource#getSample
	 */
	@Override
	public GpsPoint getSample() {
		return lastFix;
	}

	GpsSignal fixQuality = GpsSignal.undefined;

	/**
	 * @see TrackingSource#getSignalQuality
	 */
	@Override
	public GpsSignal getSignalQuality() {
		// Validate also here.
		if (fixQuality == GpsSignal.good
				|| fixQuality == GpsSignal.weak) {
			// Reading the quality also downgrades a stale good or weak fix to none, which is what
			// hasFix sees.
			if (lastFix.isStale()) {
				fixQuality = GpsSignal.none;
			}
		}
		return fixQuality;
	}

	/**
	 * @see TrackingSource#hasFix
	 */
	@Override
	public boolean hasFix() {
		GpsSignal quality = getSignalQuality();
		return quality == GpsSignal.good || quality == GpsSignal.weak;
	}

	/**
	 * @see TrackingSource#getPoints
	 */
	@Override
	public synchronized Vector getPoints() {
		GpsStatus gpsStatus = locationManager.getGpsStatus(null);
		Vector ret = new Vector();
		Iterator iter = gpsStatus.getSatellites().iterator();
		while (iter.hasNext()) {
			GpsSatellite sat = (GpsSatellite) iter.next();
			ShortRect pt = new ShortRect();
			// Each satellite becomes a ShortRect with azimuth in bottom, elevation in right, PRN
			// in left and SNR in top, each cast to short.
			pt.bottom = (short) sat.getAzimuth();
			pt.right = (short) sat.getElevation();
			pt.left = (short) sat.getPrn();
			pt.top = (short) sat.getSnr();
			ret.add(pt);
		}
		return ret;
	}

	/**
	 * @see TrackingSource#isConnected
	 */
	@Override
	public boolean isConnected() {
		return running;
	}

	/**
	 * Wakes up the update thread.
	 */
	@Override
	public void wakeUp() {
		if (updateThread != null) {
			updateThread.interrupt();
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	/**
	 * Updates fix object.
	 */
	@Override
	public void run() {
		long t0;
		while (!stopRequested) {

			try {
				// The one-second sleep sets the polling rate; an interrupt from wakeUp or stop
				// ends it early.
				Thread.sleep(1000);
			} catch (InterruptedException e2) {
			}

			if(stopRequested) return;
			
			// Check if current fix has gone old.
			t0 = new Date().getTime();
			// More than 2500 ms without an update from Android triggers a repeated, aging sample
			// through processLocation(null).
			if ((t0 - lastFix.timestamp) > 2500) {
				// No sample from Android during last seconds.
				processLocation((Location) null);
			}

			if(stopRequested) return;
			
		}
	}

	/**
	 * Created once per instance and used both to register and to remove, so stop unregisters the
	 * same object that start registered.
	 */
	private final LocationListener locationListener = new GpsLocationListener(
			this);

}
