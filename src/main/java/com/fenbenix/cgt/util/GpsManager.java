package com.fenbenix.cgt.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the device position: started by the inspector home page, read by the map and report pages.
 */
public class GpsManager {

	private static GpsManager gpsManager = new GpsManager();

	private LocationManager locationManager = null;
	/** The newest fix the listener received. */
	private volatile Location location = null;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private GpsManager() {
	}

	public static GpsManager getGpsSingerton() {
		return gpsManager;
	}

	/** Requests updates from every enabled provider; without the permission nothing is requested. */
	public void startGps(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 5000, 0, listener);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stopGps() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}

	/**
	 * @return the newest of the listener's fix and the last known GPS and network fixes, or null
	 */
	public Location getLocation(Context context) {
		Location newest = location;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (newest == null || known.getTime() > newest.getTime())) {
					newest = known;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return newest;
	}
}
