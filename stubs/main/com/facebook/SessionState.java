/*
 * Stand-in for the Facebook Android SDK 3 class of the same name (Facebook sign-in is a service
 * that is not rebuilt here): the states a Session goes through.
 */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK has more states, among them OPENING and CLOSED.
	 */
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
