/*
 * Tests the main menu and the settings screen with a user signed up in setUp. Each menu button
 * must start its screen. The settings checkmarks must keep their state in new instances of the
 * screen, which shows they are stored outside the activity. Logging out from settings must start
 * the sign-in screen and make the stopped menu finish once it is brought back.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5, the main menu, and job 14, the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAndSettingsTest {

	private User user;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		user = TestSupport.signUp();
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// buttons and screens are parallel arrays: buttons[i] must open screens[i], so any change
		// needs both arrays updated in the same order.
		int[] buttons = { R.id.mainAnalysisBtn, R.id.mainArchiveBtn, R.id.mainProfileBtn, R.id.mainUvIndexBtn,
				R.id.mainDoctorsBtn, R.id.mainSettingsBtn };
		Class<?>[] screens = { CameraActivity.class, ArchiveActivity.class, ProfileActivity.class,
				UvExposureActivity.class, FindDoctorActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// Each started intent is removed as it is read, so every pass checks only the intent
			// from its own click.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	/**
	 * Compares the resource id the drawable was created from, so the check is about which
	 * checkmark icon is shown, not its pixels.
	 */
	private static int shownCheckmark(Activity settings, int id) {
		return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsSwitchesAreKeptAcrossARestart() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals(user.getUser().getEmail(), ((TextView) settings.findViewById(R.id.settingsUsernameTV)).getText().toString());
		assertEquals(R.drawable.ic_checkmark_off, shownCheckmark(settings, R.id.settingsReceiveEmailsCheckmark));
		assertEquals(R.drawable.ic_checkmark_off, shownCheckmark(settings, R.id.settingsPushToMobileCheckmark));

		// Emails goes off, on, then off again, and push goes off to on, so the two switches end in
		// different states.
		settings.findViewById(R.id.settingsReceiveEmailsLayout).performClick();
		settings.findViewById(R.id.settingsPushToMobileLayout).performClick();
		settings.findViewById(R.id.settingsReceiveEmailsLayout).performClick();
		assertEquals(R.drawable.ic_checkmark_off, shownCheckmark(settings, R.id.settingsReceiveEmailsCheckmark));
		assertEquals(R.drawable.ic_checkmark_on, shownCheckmark(settings, R.id.settingsPushToMobileCheckmark));
		// The first instance is torn down before a new one is built, so the states below can only
		// come from storage.
		controller.pause().stop().destroy();

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(R.drawable.ic_checkmark_off, shownCheckmark(settings, R.id.settingsReceiveEmailsCheckmark));
		assertEquals(R.drawable.ic_checkmark_on, shownCheckmark(settings, R.id.settingsPushToMobileCheckmark));
		// This instance is not destroyed, yet the next one sees emails turned on, so the change is
		// stored at the click.
		settings.findViewById(R.id.settingsReceiveEmailsLayout).performClick();

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(R.drawable.ic_checkmark_on, shownCheckmark(settings, R.id.settingsReceiveEmailsCheckmark));
		assertEquals(R.drawable.ic_checkmark_on, shownCheckmark(settings, R.id.settingsPushToMobileCheckmark));
	}

	@Test
	public void logOutLeadsToSignInAndClosesTheMenu() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		menu.get().findViewById(R.id.mainSettingsBtn).performClick();
		// The menu is paused and stopped, as it would be behind settings; it must not be finishing
		// yet.
		menu.pause().stop();
		assertFalse(menu.get().isFinishing());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settingsLogOutBtn).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

		// Returning to the menu after the log-out must make it finish.
		menu.restart().start().resume();
		assertTrue(menu.get().isFinishing());
	}
}
