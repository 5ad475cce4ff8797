/*
 * Stand-in for the Facebook Android SDK 3 class of the same name. Facebook's sign-in service is
 * not rebuilt: a session opens only for the Facebook account that has been set on this device with
 * setDeviceAccount (a test's own call does that); with none set, the sign-in fails and the session
 * reports itself closed. The status callback comes on the main thread, as the SDK's does after its
 * login screen.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static GraphUser deviceAccount;
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private GraphUser user;

	/**
	 * Sets the Facebook account this device signs in with; null removes it.
	 */
	public static void setDeviceAccount(String id, String firstName, String lastName, String email) {
		deviceAccount = id == null ? null : new Account(id, firstName, lastName, email);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored. In the SDK, false shows no login screen and opens a session only
	 * from a cached token.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		activeSession = session;
		final Exception failure;
		if (deviceAccount != null) {
			session.user = deviceAccount;
			session.accessToken = UUID.randomUUID().toString();
			session.state = SessionState.OPENED;
			failure = null;
		} else {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			failure = new Exception("No Facebook account on this device");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, session.state, failure);
			}
		});
		return session;
	}

	/**
	 * The stand-in starts no login screen, so no activity result belongs to it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	GraphUser getUser() {
		return user;
	}

	private static class Account implements GraphUser {
		private final Map<String, Object> properties = new HashMap<String, Object>();

		Account(String id, String firstName, String lastName, String email) {
			properties.put("id", id);
			properties.put("first_name", firstName);
			properties.put("last_name", lastName);
			properties.put("email", email);
		}

		@Override
		public String getId() {
			return (String) properties.get("id");
		}

		@Override
		public String getFirstName() {
			return (String) properties.get("first_name");
		}

		@Override
		public String getLastName() {
			return (String) properties.get("last_name");
		}

		@Override
		public Object getProperty(String propertyName) {
			return properties.get(propertyName);
		}
	}
}
