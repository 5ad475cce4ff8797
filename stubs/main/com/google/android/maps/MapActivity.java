/*
 * Stand-in for the Google Maps v1 add-on class of the same name: the activity a MapView lives in.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows route information; the map service uses it for accounting. */
	protected abstract boolean isRouteDisplayed();
}
