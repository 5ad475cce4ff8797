/*
 * Checks the sign-in screen: its title and button labels after a fresh app, and that each bottom
 * button starts its own screen. The activity is built again in setUp for every test.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// visible() attaches the window, so performClick reaches the buttons' listeners.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
	}

	@Test
	public void showsTheSignInChoices() {
		assertEquals("Sign in", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		assertEquals("Sign in with Facebook", ((Button) activity.findViewById(R.id.loginFacebookBtn)).getText().toString());
		assertEquals("New user", ((Button) activity.findViewById(R.id.bottomLeftButton)).getText().toString());
		assertEquals("Login", ((Button) activity.findViewById(R.id.bottomRightButton)).getText().toString());
	}

	@Test
	public void newUserAndLoginOpenTheirScreens() {
		activity.findViewById(R.id.bottomLeftButton).performClick();
		// getNextStartedActivity removes the intent it returns, so the second check sees only the
		// intent from the Login click.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewUserActivity.class.getName(), next.getComponent().getClassName());

		activity.findViewById(R.id.bottomRightButton).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginEmailActivity.class.getName(), next.getComponent().getClassName());
	}
}
