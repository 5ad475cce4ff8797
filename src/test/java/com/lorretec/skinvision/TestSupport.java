package com.lorretec.skinvision;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorretec.skinvision.backend.BackendServer;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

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
		// Each getInstance after this builds a new instance with the current test's context.
		clear(WebServiceManager.class, "mInstance");
		clear(UserManager.class, "mInstance");
		clear(ImageManager.class, "instance");
		// made at once with this test's context: a picture download left running by an earlier
		// test asks for it with a null context (ImageDownloaderTask) and would keep that one
		ImageManager.getInstance(context());
		clear(ActivityUtils.class, "dialog");
		// This singleton's field is public and is reset directly.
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
		// Each pass drains the main looper, then sleeps 10 ms so the HTTP threads can post their
		// answers. The whole wait is limited to 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails with "timed out" once the deadline passes while the condition is still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static String uniqueEmail() {
		// The random UUID gives each sign-up an e-mail the shared back end has not seen.
		return "user-" + UUID.randomUUID() + "@example.com";
	}

	/** Signs up a new user through the app's own call; the app then holds its token and profile. */
	public static User signUp(String email, String password) throws Exception {
		return call(AuthenticationCallsDelegate.class,
				d -> web().sendNewUser(email, password, Util.generateRegistrationToken(), d));
	}

	public static User signUp() throws Exception {
		return signUp(uniqueEmail(), "secret");
	}

	public static String token() {
		return UserManager.getInstance(context()).getLoginToken();
	}

	public static WebServiceManager web() {
		return WebServiceManager.getInstance(TestSupport.context());
	}

	/**
	 * Makes a web call with a delegate of the given type and waits for its answer.
	 *
	 * @return what onSuccess got; any other answer fails
	 */
	@SuppressWarnings("unchecked")
	public static <D, T> T call(Class<D> delegateType, Consumer<D> call) throws Exception {
		// A one-slot array, because the proxy's lambda cannot assign a local variable.
		final Object[] answer = new Object[1];
		D delegate = delegateType.cast(Proxy.newProxyInstance(delegateType.getClassLoader(),
				new Class<?>[] { delegateType }, (proxy, method, args) -> {
					// equals, hashCode and toString are answered here, so logging or comparing the
					// delegate never counts as the call's answer.
					if (method.getDeclaringClass() == Object.class) {
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? 0 : delegateType.getSimpleName();
					}
					// Only the first callback counts. Later ones are ignored.
					if (answer[0] == null) {
						// The onSuccess value is wrapped in an array, so a null result still
						// differs from "no answer yet". Any other callback becomes an error
						// carrying its name and arguments.
						answer[0] = method.getName().equals("onSuccess") ? new Object[] { args[0] }
								: new AssertionError(method.getName() + " " + Arrays.toString(args));
					}
					return null;
				}));
		call.accept(delegate);
		TestSupport.waitFor(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		// This cast is unchecked. A wrong T fails only where the caller uses the value.
		return (T) ((Object[]) answer[0])[0];
	}
}
