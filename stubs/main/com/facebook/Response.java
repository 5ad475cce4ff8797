/*
 * Stand-in for the Facebook Android SDK 3 class of the same name: the outcome of a Graph request.
 */
package com.facebook;

public class Response {

	private final String error;

	Response(String error) {
		this.error = error;
	}

	/** The error message of a failed request, or null when it succeeded. */
	public String getError() {
		return error;
	}
}
