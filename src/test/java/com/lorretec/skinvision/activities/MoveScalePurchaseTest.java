/*
 * Drives the billing ResponseHandler with purchase responses while a MoveScaleActivity observes
 * them. For each plan, a completed purchase must show the thanks dialog, set the user's
 * subscription end on the back end to the plan's number of months from today, and mark the app
 * paid only after the dialog's timer runs out. A cancelled purchase, or one reported after the
 * screen stopped, must show no dialog, leave the subscription unset and keep the app unpaid.
 * subscriptionOf and monthsFromToday supply the actual and expected end dates.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.billing.Consts;
import com.lorretec.skinvision.billing.ResponseHandler;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.delegates.FetchProfileCallDelegate;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: MoveScaleActivity's purchase observer reports a completed purchase and turns the app paid. */
@RunWith(RobolectricTestRunner.class)
public class MoveScalePurchaseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	/** The subscription end the back end holds for the user, as the app fetches it. */
	private String subscriptionOf(User user) throws Exception {
		// TestSupport.call takes the delegate type and a request that reports to it; here it
		// yields the fetched User.
		User fetched = TestSupport.call(FetchProfileCallDelegate.class,
				d -> TestSupport.web().fetchProfile(user.getUserId(), TestSupport.token(), d));
		return fetched.getSubscription_expire_at();
	}

	/**
	 * Calendar.add clamps the day to the length of the target month; the date is formatted in the
	 * default time zone.
	 */
	private static String monthsFromToday(int months) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	@Test
	public void eachPlanPurchasedIsPaidForAndTurnsTheAppPaid() throws Exception {
		// Each row holds the value passed as the last argument of purchaseResponse, the product
		// id, and the expected number of months: plan 1 gives 3 months and plan 2 gives 12.
		String[][] plans = { { "1", "skinvisionplan1", "3" }, { "2", "skinvisionplan2", "12" } };
		for (String[] plan : plans) {
			// Each pass resets the paid flag and signs up a new user, so the second plan starts
			// from an unpaid app.
			Util.updateAppType(TestSupport.context(), false);
			User user = TestSupport.signUp();
			final MoveScaleActivity activity = Robolectric.buildActivity(MoveScaleActivity.class).setup().visible().get();

			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, plan[1], System.currentTimeMillis(), plan[0]);
			// The success dialog is created and shown asynchronously in the activity's
			// successfullDialog field.
			TestSupport.waitFor(() -> activity.successfullDialog != null && activity.successfullDialog.isShowing());
			assertEquals(activity.getString(R.string.thanks_initial_string_1),
					findText(activity.successfullDialog.getWindow().getDecorView()));
			assertEquals(monthsFromToday(Integer.parseInt(plan[2])), subscriptionOf(user));
			assertFalse("paid only after the dialog's timer", Util.isAppPaid(activity));

			TestSupport.waitFor(() -> Util.isAppPaid(activity));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse("the success and waiting dialogs are closed", dialog.isShowing());
			}
		}
	}

	/**
	 * Searches the view tree depth first and returns the text of the first TextView found, Buttons
	 * included, or null if there is none.
	 */
	private static String findText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = findText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	@Test
	public void nothingElseMakesTheAppPaid() throws Exception {
		User user = TestSupport.signUp();
		ActivityController<MoveScaleActivity> controller = Robolectric.buildActivity(MoveScaleActivity.class).setup().visible();
		MoveScaleActivity activity = controller.get();

		// A cancelled purchase, and a purchase reported once the screen stopped observing, are not paid for.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.CANCELED, "skinvisionplan2", System.currentTimeMillis(), "2");
		// Pausing and stopping the screen ends its observation before the second, completed
		// purchase is reported.
		controller.pause().stop();
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "skinvisionplan2", System.currentTimeMillis(), "2");
		TestSupport.waitFor(() -> true);

		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// A null subscription end shows that neither purchase reached the back end.
		assertNull(subscriptionOf(user));
		assertFalse(Util.isAppPaid(activity));
	}
}
