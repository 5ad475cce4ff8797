/*
 * Tests the UV screen with a shadowed LocationManager that turns providers on or off and feeds the
 * screen a simulated fix. The expected index, band and pictures are recomputed with UvModel for
 * the same latitude and today's date, so the test holds whatever value the model yields. Other
 * cases cover a fix near no known place, GPS switched off with its settings dialog, and a missing
 * token that sends the user to sign in.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.backend.UvModel;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class UvExposureActivityTest {

	/**
	 * Shadow of the system location service, taken in setUp after freshApp so each test sets its
	 * own providers.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		locations = shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static int drawableOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTodaysUvIndexForTheFixAndItsPlace() throws Exception {
		TestSupport.signUp();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		UvExposureActivity activity = Robolectric.buildActivity(UvExposureActivity.class).setup().visible().get();
		// The fix is simulated after setup, once the screen is listening for location updates.
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.37, 4.90));
		TextView type = activity.findViewById(R.id.uvIndexTypeTxt);
		// The title text is filled only when the result is shown, so its being non-empty marks the
		// end of the asynchronous work.
		TestSupport.waitFor(() -> type.getText().length() > 0);

		float index = UvModel.index(52.37, new Date());
		int band = UvModel.band(index);
		// The picture index is the rounded UV index minus one, clamped to 0 through 10; an index
		// of 0.4 gives 0, one of 13 gives 12 and so 10. The eleven drawables from ic_uvi_01 and
		// img_uv_scale_01 must have consecutive ids.
		int picture = Math.min(Math.max(Math.round(index) - 1, 0), 10);
		assertEquals("in Amsterdam", ((TextView) activity.findViewById(R.id.uvIndexPlaceTxt)).getText().toString());
		assertEquals(UvModel.TITLES[band], type.getText().toString());
		assertEquals("Advice: " + UvModel.TEXTS[band], ((TextView) activity.findViewById(R.id.uvExposureAdvise)).getText().toString());
		assertEquals(R.drawable.ic_uvi_01 + picture, drawableOf(activity.findViewById(R.id.uvIndexImageView)));
		assertEquals(R.drawable.img_uv_scale_01 + picture, drawableOf(activity.findViewById(R.id.uvIndexScaleImage)));
		// the fix was handed on once: the providers are no longer listened to
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());

		activity.findViewById(R.id.bottomRightButton).performClick();
		assertEquals(LearnMoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void farFromEveryKnownPlaceShowsTheUvIndexWithoutAPlace() throws Exception {
		TestSupport.signUp();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		UvExposureActivity activity = Robolectric.buildActivity(UvExposureActivity.class).setup().visible().get();
		// A point far from the places the screen knows, so the place text stays empty while the
		// index is still shown.
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 10.0, -30.0));
		TextView type = activity.findViewById(R.id.uvIndexTypeTxt);
		TestSupport.waitFor(() -> type.getText().length() > 0);

		assertEquals(UvModel.TITLES[UvModel.band(UvModel.index(10.0, new Date()))], type.getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.uvIndexPlaceTxt)).getText().toString());
	}

	@Test
	public void withGpsOffOffersTheLocationSettingsAndLeavesNoWaitingDialog() throws Exception {
		TestSupport.signUp();
		// GPS is off before the screen is built, so the alert appears during setup and no listener
		// is registered.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<UvExposureActivity> controller = Robolectric.buildActivity(UvExposureActivity.class).setup().visible();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(alert).getMessage().toString());
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(controller.get()).getNextStartedActivity();
		// The positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		// back from the settings with GPS still off: asked again, and Cancel leaves the screen usable
		controller.pause().resume();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After Cancel every dialog shown so far, the waiting one included, must be closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void anUnknownTokenSendsTheUserToSignIn() throws Exception {
		// No sign-up here, so the screen's request with an unknown token ends with the screen
		// finishing and starting LoginActivity.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		UvExposureActivity activity = Robolectric.buildActivity(UvExposureActivity.class).setup().visible().get();
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.37, 4.90));
		TestSupport.waitFor(activity::isFinishing);

		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
