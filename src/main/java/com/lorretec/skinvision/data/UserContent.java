package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * The account part of a profile: its sign-in e-mail.
 */
public class UserContent {

	@SerializedName("email")
	private String email;

	/**
	 * null when the answer has no email key.
	 */
	public String getEmail() {
		return email;
	}
}
