package com.lorretec.skinvision.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the current location once: it listens to the GPS and network providers that are enabled
 * and hands the first fix to the LocationResult. When no fix comes within LAST_KNOWN_DELAY_MS, the
 * newest last known location of those providers is handed on instead.
 */
public class MyLocation {

	private static final long LAST_KNOWN_DELAY_MS = 20000;

	/**
	 * Bound to the main looper, so the fallback always runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private LocationResult locationResult;
	private boolean gpsEnabled;
	private boolean networkEnabled;

	/**
	 * Starts looking for the location.
	 *
	 * @return false when neither the GPS nor the network provider is enabled, so no location will
	 *         come
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}
		if (gpsEnabled) {
			// Zero time and distance ask for fixes as often as the provider gives them, because
			// only the first one is used.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		}
		// If either provider answers first, deliver removes this fallback.
		handler.postDelayed(lastKnownLocation, LAST_KNOWN_DELAY_MS);
		return true;
	}

	/**
	 * Stops listening to the providers and drops the pending fallback.
	 */
	public void stopUpdates() {
		handler.removeCallbacks(lastKnownLocation);
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}

	private void deliver(Location location) {
		// Stops first, so a later fix from the other provider, or the fallback, never calls
		// gotLocation a second time.
		stopUpdates();
		locationResult.gotLocation(location);
	}

	/** Listens to both providers; the first fix from either is the one handed on. */
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	private final Runnable lastKnownLocation = new Runnable() {
		@Override
		public void run() {
			Location gpsLocation = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			Location networkLocation = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
			Location newest = gpsLocation;
			// The newer fix wins. For example, GPS at time 1000 and network at time 5000 gives the
			// network one.
			if (networkLocation != null && (newest == null || networkLocation.getTime() > newest.getTime())) {
				newest = networkLocation;
			}
			if (newest != null) {
				deliver(newest);
			} else {
				// With no fix known at all, gotLocation is never called.
				stopUpdates();
			}
		}
	};

	/**
	 * Receives the location that was found.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
