/*
 * Stand-in for the Google Maps v1 add-on class of the same name. It renders no map tiles (that
 * needs Google's map service): it is a plain view that keeps its overlays and the centre and the
 * span its controller was given. It shows no zoom controls.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public int getLatitudeSpan() {
		return controller.getLatitudeSpan();
	}

	public int getLongitudeSpan() {
		return controller.getLongitudeSpan();
	}
}
