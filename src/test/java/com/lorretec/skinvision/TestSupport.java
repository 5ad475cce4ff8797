package com.lorretec.skinvision;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorretec.skinvision.backend.BackendServer;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.ErrorResponse;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the back end, fresh app singletons for each test, waiting for the web
 * calls, and a signed-up user.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the back end and forgets the app's singletons, which keep the context of the test
	 * that made them.
	 */
	public static void freshApp() throws Exception {
		BackendServer.ensureStarted();
		clear(WebServiceManager.class, "mInstance");
		clear(UserManager.class, "mInstance");
		clear(ImageManager.class, "instance");
		// made at once with this test's context: a picture download left running by an earlier
		// test asks for it with a null context (ImageDownloaderTask) and would keep that one
		ImageManager.getInstance(context());
		clear(ActivityUtils.class, "dialog");
		SQLDataManager.instance = null;
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as the web calls answer on it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static String uniqueEmail() {
		return "user-" + UUID.randomUUID() + "@example.com";
	}

	/** Signs up a new user through the app's own call; the app then holds its token and profile. */
	public static User signUp(String email, String password) throws Exception {
		final User[] signedUp = new User[1];
		final String[] failure = new String[1];
		WebServiceManager.getInstance(context()).sendNewUser(email, password, Util.generateRegistrationToken(),
				new AuthenticationCallsDelegate() {
					@Override
					public void onSuccess(User user) {
						signedUp[0] = user;
					}

					@Override
					public void onError(ErrorResponse errors, String message) {
						failure[0] = "refused: " + message;
					}

					@Override
					public void onConnectionError(Throwable t) {
						failure[0] = "no connection: " + t;
					}

					@Override
					public void unauthorized() {
						failure[0] = "unauthorized";
					}
				});
		waitFor(() -> signedUp[0] != null || failure[0] != null);
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		return signedUp[0];
	}

	public static User signUp() throws Exception {
		return signUp(uniqueEmail(), "secret");
	}

	public static String token() {
		return UserManager.getInstance(context()).getLoginToken();
	}
}
