/*
 * Stand-in for the Google Maps v1 add-on class of the same name: it moves the map of its MapView,
 * keeping the centre and the span it was told.
 */
package com.google.android.maps;

public class MapController {

	private GeoPoint center = new GeoPoint(0, 0);
	private int latitudeSpanE6;
	private int longitudeSpanE6;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	/**
	 * The add-on fits a discrete zoom level instead.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getLatitudeSpan() {
		return latitudeSpanE6;
	}

	int getLongitudeSpan() {
		return longitudeSpanE6;
	}
}
