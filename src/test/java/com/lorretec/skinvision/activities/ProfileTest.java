/*
 * Tests the profile screen against the web service. On opening, the screen loads the profile
 * behind a dialog, and openProfile waits for that dialog to close. Tests write the profile on the
 * server through UpdateProfileCallDelegate and read it back through FetchProfileCallDelegate. They
 * check that the server's values are shown, that edits made on screen are saved back, and that a
 * birthdate the screen can't read leaves the field empty. They also check that edits survive a
 * visit to the privacy screen without a birthdate being made up, and that the privacy screen shows
 * its text.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Address;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.webservice.delegates.FetchProfileCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateProfileCallDelegate;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the profile screen and its privacy text. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private User user;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		user = TestSupport.signUp();
	}

	private static String text(ProfileActivity profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	private static int checkmark(ProfileActivity profile, int id) {
		// The gender choice is drawn as the TextView's left compound drawable (index 0); the check
		// returns the resource id that drawable was made from.
		return shadowOf(((TextView) profile.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private static ProfileActivity openProfile() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
		// Assumes the screen showed a dialog while it set up, and waits until the most recent
		// dialog has closed.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return profile;
	}

	private User fetchProfile() throws Exception {
		return TestSupport.call(FetchProfileCallDelegate.class,
				d -> TestSupport.web().fetchProfile(user.getUserId(), TestSupport.token(), d));
	}

	@Test
	public void profileShowsWhatTheServerHolds() throws Exception {
		Address address = new Address();
		address.setCity("Den Haag");
		address.setCountry("Netherlands");
		// The 2 passed here is the gender id, which later shows as the female checkmark and is
		// read back by getGender().getId().
		TestSupport.call(UpdateProfileCallDelegate.class, d -> TestSupport.web().updateProfile(user.getUserId(), TestSupport.token(),
				"Anna Maria", "de Vries", address, "1980-05-17", 2, d));
		// Clearing the cached logged user means the screen can only show what it fetches from the
		// server.
		UserManager.getInstance(TestSupport.context()).setLoggedUser(null);

		ProfileActivity profile = openProfile();

		assertEquals("Anna Maria", text(profile, R.id.profileFNameField));
		assertEquals("de Vries", text(profile, R.id.profileLNameField));
		// The server's yyyy-MM-dd birthdate is shown as day, month name and year.
		assertEquals("17 May 1980", text(profile, R.id.profileDateField));
		assertEquals("Netherlands", text(profile, R.id.profileCountryField));
		assertEquals("Den Haag", text(profile, R.id.profileCityField));
		assertEquals(R.drawable.ic_checkmark_off, checkmark(profile, R.id.profileMaleTextView));
		assertEquals(R.drawable.ic_checkmark_on, checkmark(profile, R.id.profileFemaleTextView));
	}

	@Test
	public void savedProfileReachesTheServer() throws Exception {
		ProfileActivity profile = openProfile();
		((EditText) profile.findViewById(R.id.profileFNameField)).setText("Anna Maria");
		((EditText) profile.findViewById(R.id.profileLNameField)).setText("de Vries");
		((EditText) profile.findViewById(R.id.profileCityField)).setText("Den Haag");
		profile.findViewById(R.id.profileFemaleTextView).performClick();

		profile.findViewById(R.id.profileDateField).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is the fifth month and is saved as 05.
		picker.updateDate(1980, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !picker.isShowing());

		profile.findViewById(R.id.profileCountryField).performClick();
		Dialog countries = ShadowDialog.getLatestDialog();
		// The country dialog's content view holds the ListView as its first child.
		ListView list = (ListView) ((ViewGroup) countries.findViewById(android.R.id.content)).getChildAt(0);
		int netherlands = Arrays.asList(profile.getResources().getStringArray(R.array.countries_array)).indexOf("Netherlands");
		// The country's index in the array serves as both the item position and its id; no item
		// view is passed.
		list.performItemClick(null, netherlands, netherlands);

		profile.findViewById(R.id.bottomRightButton).performClick();
		// The save runs in the background, and the main menu is opened once it succeeds.
		TestSupport.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		User saved = fetchProfile();
		assertEquals("Anna Maria", saved.getFirstName());
		assertEquals("de Vries", saved.getLastName());
		assertEquals("1980-05-17", saved.getBirthdate());
		assertEquals("Netherlands", saved.getAddress().getCountry());
		assertEquals("Den Haag", saved.getAddress().getCity());
		// Id 2 is the gender chosen by the female click earlier in this test.
		assertEquals(2, saved.getGender().getId());
	}

	@Test
	public void unreadableBirthdateLeavesTheFieldEmpty() throws Exception {
		// The birthdate is sent in a slash-separated form, and the address is left null.
		TestSupport.call(UpdateProfileCallDelegate.class, d -> TestSupport.web().updateProfile(user.getUserId(), TestSupport.token(),
				"Anna", "de Vries", null, "17/05/1980", 2, d));

		ProfileActivity profile = openProfile();
		assertEquals("", text(profile, R.id.profileDateField));
		profile.findViewById(R.id.profileDateField).performClick();
		// Even with an empty field, tapping it still opens the date picker.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
	}

	@Test
	public void editsOutliveThePrivacyScreenAndNoBirthdateIsMadeUp() throws Exception {
		// The controller is kept so the screen can be stopped and restarted around the visit to
		// the privacy screen.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup().visible();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ProfileActivity profile = controller.get();
		((EditText) profile.findViewById(R.id.profileCityField)).setText("Den Haag");
		profile.findViewById(R.id.bottomLeftButton).performClick();
		// The privacy intent is removed here, so the later check of the next started activity sees
		// only the one from saving.
		shadowOf(profile).getNextStartedActivity();
		controller.pause().stop().restart().start().resume();
		// Waits again after the resume, so any loading the screen did on return has finished
		// before saving.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		profile.findViewById(R.id.bottomRightButton).performClick();
		TestSupport.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		User saved = fetchProfile();
		assertEquals("Den Haag", saved.getAddress().getCity());
		// No date was picked, so the birthdate is saved empty rather than given a default.
		assertEquals("", saved.getBirthdate());
	}

	@Test
	public void privacyShowsItsText() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.bottomLeftButton).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());

		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started).setup().visible().get();
		String text = ((TextView) privacy.findViewById(R.id.privacyText)).getText().toString();
		// The full text is passed as the failure message, so a mismatch shows what the screen
		// actually displayed.
		assertTrue(text, text.startsWith("Your data\nWe keep your e-mail address"));
		assertTrue(text, text.contains("privacy@skinvision.example"));
		assertEquals("Updated September 25th, 2012", ((TextView) privacy.findViewById(R.id.privacyDateUpdatedTV)).getText().toString());
	}
}
