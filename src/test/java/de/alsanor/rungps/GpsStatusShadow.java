package de.alsanor.rungps;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's satellite status, which SDK 35 refuses to the app's GpsStatus listener and
 * getGpsStatus: a phone of the manifest's target gives both. Eight satellites, six used in the fix.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

	final List<GpsStatus.Listener> gpsListeners = new ArrayList<>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for(int i = 0; i < 8; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 20 + 3 * i, 10 + 10 * i, 45 * i, true, true, i < 6, false, 0, false, 0);
		return GpsStatus.create(b.build(), 5000);
	}
}
