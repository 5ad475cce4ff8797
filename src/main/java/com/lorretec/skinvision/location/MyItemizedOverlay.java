package com.lorretec.skinvision.location;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay of pins that all use one marker, anchored at the middle of its bottom edge.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Context context, Drawable defaultMarker) {
		// boundCenterBottom puts the pin's tip, the middle of its bottom edge, on the point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		// populate() must run after each change so the map reads size() and createItem again;
		// without it, new pins stay hidden.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
