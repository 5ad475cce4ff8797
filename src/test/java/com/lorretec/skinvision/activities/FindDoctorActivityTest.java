/*
 * Tests the doctor-finder map through Robolectric's shadow location manager. setUp signs a user up
 * and keeps the shadow in a field, and each test sets whether GPS is enabled before it builds the
 * activity, because the screen checks this as soon as it is set up. A simulated fix should add the
 * user's pin overlay and then clinic overlays, and the map should be fitted around them. An
 * expired token should give the server's error dialog and leave only the user's pin. With GPS off
 * the screen offers the location settings and keeps no location listeners after it is destroyed.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.business.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorActivityTest {

	/**
	 * Shadow of the app's LocationManager; tests use it to enable providers, send fixes and read
	 * the registered listeners.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.signUp();
		locations = shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Casts the overlay to ItemizedOverlay, so any other overlay type throws ClassCastException;
	 * the titles are returned in item order.
	 */
	private static List<String> titles(Overlay overlay) {
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) overlay;
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pins.size(); i++) {
			titles.add(pins.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void aFixShowsTheUserAndTheClinicsNearItOnTheMap() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FindDoctorActivity activity = Robolectric.buildActivity(FindDoctorActivity.class).setup().visible().get();
		MapView map = activity.findViewById(R.id.findDoctorMapView);
		locations.simulateLocation(UvExposureActivityTest.fix(LocationManager.GPS_PROVIDER, 52.37, 4.90));
		// The clinics are fetched asynchronously, so the test waits for the user's overlay plus at
		// least one clinic overlay.
		TestSupport.waitFor(() -> map.getOverlays().size() >= 2);

		// Overlay 0 is always the user's own pin.
		OverlayItem me = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0);
		assertEquals(Arrays.asList("My Location"), titles(map.getOverlays().get(0)));
		// Map points use millionths of a degree, so 52.37 becomes 52370000; the delta of 1 absorbs
		// floating-point rounding.
		assertEquals(52370000, me.getPoint().getLatitudeE6(), 1);
		// the passive provider hands on the same fix; only the latest fetch's clinics are shown
		for (Overlay clinics : map.getOverlays().subList(1, map.getOverlays().size())) {
			assertEquals(Arrays.asList("Dermatology Centre Amstel", "Skin Clinic Oost", "Westpoort Dermatology"), titles(clinics));
		}
		// the map fits the user (52.37, 4.90) and the clinics, from 52.36 to 52.38 and 4.85 to 4.94
		assertEquals(20000, map.getLatitudeSpan(), 2);
		assertEquals(90000, map.getLongitudeSpan(), 2);
		assertEquals(52370000, map.getMapCenter().getLatitudeE6(), 2);
		// The centre longitude is the midpoint (4.85 + 4.94) / 2 = 4.895, or 4895000 millionths.
		assertEquals(4895000, map.getMapCenter().getLongitudeE6(), 2);
	}

	@Test
	public void aRefusedCallShowsTheServersError() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FindDoctorActivity activity = Robolectric.buildActivity(FindDoctorActivity.class).setup().visible().get();
		MapView map = activity.findViewById(R.id.findDoctorMapView);
		// The token is replaced after setup but before the fix, so the clinic request that the fix
		// triggers uses the expired token.
		UserManager.getInstance(activity).saveLoginToken("expired");
		locations.simulateLocation(UvExposureActivityTest.fix(LocationManager.GPS_PROVIDER, 52.37, 4.90));
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("You need to sign in"));
		// only the user's own pin is left
		assertEquals(1, map.getOverlays().size());
		assertEquals(Arrays.asList("My Location"), titles(map.getOverlays().get(0)));
	}

	@Test
	public void withGpsOffOffersTheLocationSettings() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<FindDoctorActivity> screen = Robolectric.buildActivity(FindDoctorActivity.class).setup().visible();
		FindDoctorActivity activity = screen.get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(alert).getMessage().toString());
		// The click handler's work is posted, so the looper is idled before the started settings
		// intent is read.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.findViewById(R.id.bottomRightButton).performClick();
		assertEquals(LearnMoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// left before any fix: no provider keeps the screen's listeners
		screen.pause().stop().destroy();
		// Once the screen is destroyed, the shadow must hold no location listeners for it.
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}
}
