package com.lorretec.skinvision.webservice.responses;

import com.google.gson.annotations.SerializedName;
import com.lorretec.skinvision.data.ErrorResponse;
import com.lorretec.skinvision.data.User;

/**
 * Answer of the registration and sign-in calls: the auth token and the user's profile on success,
 * the validation errors ("errors") or a plain message ("error") on failure.
 */
public class AuthenticationResponse {

	/**
	 * Gson fills only the keys present in the answer, so the other fields stay null.
	 */
	@SerializedName("token")
	private String token;

	@SerializedName("profile")
	private User profile;

	/**
	 * On a failed call, either this or "error" may be set. Neither is guaranteed.
	 */
	@SerializedName("errors")
	private ErrorResponse errors;

	@SerializedName("error")
	private String error;

	public String getToken() {
		return token;
	}

	public User getProfile() {
		return profile;
	}

	/**
	 * Null unless the server sent an "errors" object.
	 */
	public ErrorResponse getErrorsObject() {
		return errors;
	}

	public String getError() {
		return error;
	}
}
