package com.lorretec.skinvision.webservice.c2dm;

import android.content.Context;

/**
 * Cloud-to-device messaging registration of this device. The registration id that the messaging
 * service hands out is kept in the app's C2DM preferences; it is empty until the device has
 * registered.
 */
public class C2DMessaging {

	/**
	 * This must match the preference file that registration writes, or the id will always read as
	 * empty.
	 */
	static final String PREFERENCE = "com.google.android.c2dm";
	static final String REGISTRATION_ID_KEY = "dm_registration";

	private C2DMessaging() {
	}

	/**
	 * @return the registration id of this device, or "" when it has not registered
	 */
	public static String getRegistrationId(Context context) {
		// Returns "" rather than null when nothing is stored, so callers test for empty.
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID_KEY, "");
	}
}
