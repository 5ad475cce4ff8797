/*
 * Stand-in for the phone's geocoding service behind android.location.Geocoder, which a test
 * machine does not have (Robolectric's own geocoder answers nothing). A Robolectric shadow, named
 * in src/test/resources/robolectric.properties: getFromLocation answers the nearest place of a
 * small data file, the back end's clinics in stubs/test-resources/backend/clinics.json, with its
 * city as the locality, and no place when none is within NEAR_METRES.
 */
package com.lorretec.skinvision.geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.lorretec.skinvision.backend.BackendServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

	/** A place farther than this from the point is not its place. */
	public static final float NEAR_METRES = 25000;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Map<String, Object>> places = BackendServer.readData("clinics.json");
		Map<String, Object> nearest = null;
		float nearestMetres = NEAR_METRES;
		float[] metres = new float[1];
		for (Map<String, Object> place : places) {
			Location.distanceBetween(latitude, longitude, (Double) place.get("latitude"), (Double) place.get("longitude"), metres);
			if (metres[0] <= nearestMetres) {
				nearest = place;
				nearestMetres = metres[0];
			}
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null && maxResults > 0) {
			Address address = new Address(Locale.getDefault());
			address.setLocality((String) nearest.get("city"));
			found.add(address);
		}
		return found;
	}
}
