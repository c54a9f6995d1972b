package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each location from Android's location manager to the GpsLocationProvider. Status and
 * provider changes need no handling here: the provider's own update thread turns a silent source
 * into "no fix".
 */
final class GpsLocationListener implements LocationListener {
	final GpsLocationProvider provider;

	GpsLocationListener(GpsLocationProvider provider) {
		this.provider = provider;
	}

	@Override
	public void onLocationChanged(Location location) {
		provider.processLocation(location);
	}

	@Override
	public void onStatusChanged(String name, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String name) {
	}

	@Override
	public void onProviderDisabled(String name) {
	}
}
