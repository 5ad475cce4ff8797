/*
 * Drives the sign-up, e-mail sign-in and Facebook sign-in screens against the running back end,
 * then checks where each screen goes next, what UserManager holds, and which toast or alert the
 * user sees. Every test begins with TestSupport.freshApp, so app singletons left by an earlier
 * test do not carry over. The Facebook tests put a device account on Session, and tearDown removes
 * it. The screen helpers fill fields by id and press the bottom-right button; the waiting helpers
 * spin the main looper until a start or an alert appears, because the web answers arrive there.
 */
package com.lorretec.skinvision.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.facebook.Session;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.TestSupport;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 4: sign up, sign in with e-mail and with Facebook, and the mistakes they check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@After
	public void tearDown() {
		// Removes the Facebook account set by facebookSignIn, so a later test does not find it.
		Session.setDeviceAccount(null, null, null, null);
	}

	private static UserManager users() {
		return UserManager.getInstance(TestSupport.context());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The wait ends on any queued start; getNextStartedActivity then consumes it, so a start to
	 * the wrong screen fails the assert, not the wait.
	 */
	private static void waitForStart(Activity activity, Class<?> screen) throws Exception {
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Any alert already shown earlier in the same test satisfies this wait at once, so call it for
	 * the first alert a test expects.
	 */
	private static String alertText() throws Exception {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static NewUserActivity signUpScreen(String email, String password, String confirm) {
		// setup().visible() runs the activity through resume and attaches it, so the fields exist
		// and clicks reach them.
		NewUserActivity activity = Robolectric.buildActivity(NewUserActivity.class).setup().visible().get();
		type(activity, R.id.newUserEmailField, email);
		type(activity, R.id.newUserPasswordField, password);
		type(activity, R.id.newUserConfirmPasswordField, confirm);
		activity.findViewById(R.id.bottomRightButton).performClick();
		return activity;
	}

	private static LoginEmailActivity signInScreen(String email, String password) {
		LoginEmailActivity activity = Robolectric.buildActivity(LoginEmailActivity.class).setup().visible().get();
		type(activity, R.id.loginUserField, email);
		type(activity, R.id.loginPasswordField, password);
		activity.findViewById(R.id.bottomRightButton).performClick();
		return activity;
	}

	private static LoginActivity facebookSignIn(String facebookId, String email) {
		// The account is set before the screen is built and its Facebook button is pressed.
		Session.setDeviceAccount(facebookId, "Ann", "Lee", email);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		activity.findViewById(R.id.loginFacebookBtn).performClick();
		return activity;
	}

	@Test
	public void signUpReachesTheMainMenu() throws Exception {
		String email = TestSupport.uniqueEmail();
		NewUserActivity activity = signUpScreen(email, "secret", "secret");

		waitForStart(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(email, users().getLoggedUser().getUser().getEmail());
		// Sign-up fills both the logged-in user and the stored e-mail; both must match.
		assertEquals(email, users().getUserEmail());
		assertTrue(users().getLoginToken().length() > 0);
	}

	@Test
	public void signUpChecksEmptyFieldsAndConfirmationBeforeSending() throws Exception {
		String email = TestSupport.uniqueEmail();
		// Only the first failed check speaks.
		NewUserActivity activity = signUpScreen("", "secret", "other");
		// The confirmation also mismatches here, yet the e-mail toast is the one shown, so the
		// e-mail check comes first.
		assertEquals("Empty email field!", ShadowToast.getTextOfLatestToast());

		signUpScreen(email, "", "");
		assertEquals("Empty password field!", ShadowToast.getTextOfLatestToast());

		signUpScreen(email, "secret", "Secret");
		assertEquals("Confirmation field does not matches the password!", ShadowToast.getTextOfLatestToast());
		// Three submissions, three toasts: each refused form spoke exactly once.
		assertEquals(3, ShadowToast.shownToastCount());

		// None of them reached the server: no refusal came, and the e-mail is still free.
		TestSupport.signUp(email, "secret");
		// TestSupport.signUp would throw on an error answer, so its success means the e-mail was
		// still free after the three forms.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void signUpWithATakenEmailShowsTheServersErrors() throws Exception {
		String email = TestSupport.uniqueEmail();
		// The e-mail is registered first through the app's own call, so the screen's form is the
		// second registration.
		TestSupport.signUp(email, "secret");

		NewUserActivity activity = signUpScreen(email, "other", "other");

		// The expected message ends in a newline after the server's text.
		assertEquals("E-mail has already been taken\n", alertText());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void signInWithEmailReachesTheMainMenu() throws Exception {
		String email = TestSupport.uniqueEmail();
		TestSupport.signUp(email, "secret");
		String signUpToken = TestSupport.token();
		// Keeps the sign-up token, then resets the singletons so the sign-in starts with nobody
		// logged in memory.
		TestSupport.freshApp();

		LoginEmailActivity activity = signInScreen(email, "secret");

		waitForStart(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(email, users().getLoggedUser().getUser().getEmail());
		// A sign-in must bring a token different from the one issued at sign-up.
		assertNotEquals(signUpToken, users().getLoginToken());
		// Signing in from the e-mail screen leaves remember-me on.
		assertTrue(users().isRememberedUser());
	}

	@Test
	public void rememberMeTurnedOffAfterARestartStaysOff() throws Exception {
		TestSupport.signUp();
		users().setRememberedUser(true);
		// freshApp makes the next UserManager reload the flag; turning it off on that new instance
		// must take effect.
		TestSupport.freshApp();

		users().setRememberedUser(false);
		assertFalse(users().isRememberedUser());
	}

	@Test
	public void signInWithAWrongPasswordShowsTheServersError() throws Exception {
		String email = TestSupport.uniqueEmail();
		TestSupport.signUp(email, "secret");

		LoginEmailActivity activity = signInScreen(email, "wrong");

		assertEquals("Invalid email or password.", alertText());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void theWaitingDialogLeavesWithItsAnswerAndStaysWithItsScreen() throws Exception {
		String email = TestSupport.uniqueEmail();
		TestSupport.signUp(email, "secret");
		signInScreen(email, "wrong");
		// Captures the waiting dialog shown while the sign-in is in flight; once the error alert
		// is up, its window must be detached.
		Dialog waiting = ShadowDialog.getLatestDialog();
		alertText();
		assertFalse(waiting.getWindow().getDecorView().isAttachedToWindow());

		// a screen closed while it waits; the next one waits in its own window
		ActivityController<LoginEmailActivity> closed = Robolectric.buildActivity(LoginEmailActivity.class).setup();
		ActivityUtils.showWaitingDialog(closed.get());
		// The waiting dialog was shown for a screen that is then destroyed, so ActivityUtils still
		// holds one made for a dead window.
		closed.pause().stop().destroy();
		LoginEmailActivity activity = signInScreen(email, "secret");
		// The new screen's waiting dialog shares that screen's window token, so a new dialog is
		// made for the live activity rather than the old one reused.
		assertSame(activity.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
		waitForStart(activity, MainActivity.class);
	}

	@Test
	public void facebookSignInOfALinkedUserReachesTheMainMenu() throws Exception {
		String facebookId = UUID.randomUUID().toString();
		String email = TestSupport.uniqueEmail();
		// Creates an account linked to this Facebook id and e-mail through the social sign-up
		// call; freshApp then drops the session that call leaves.
		TestSupport.call(AuthenticationCallsDelegate.class, d -> TestSupport.web().sendNewSocialUser("facebook", facebookId,
				"fb-token", email, Util.generateRegistrationToken(), d));
		TestSupport.freshApp();

		LoginActivity activity = facebookSignIn(facebookId, email);

		waitForStart(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(email, users().getLoggedUser().getUser().getEmail());
		assertTrue(users().isRememberedUser());
	}

	@Test
	public void facebookSignInOfAnUnlinkedUserAsksAboutSigningUp() throws Exception {
		// A random Facebook id has no account linked on the server.
		LoginActivity activity = facebookSignIn(UUID.randomUUID().toString(), TestSupport.uniqueEmail());

		assertEquals("No account is linked to this Facebook account. Have you signed up your account?", alertText());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
