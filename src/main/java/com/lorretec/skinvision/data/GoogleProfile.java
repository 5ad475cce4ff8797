/*
 * Holds the five string fields Gson reads from the user-info JSON. It has no setters, so values
 * come only from parsing, and a key missing from the answer leaves its field null.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the Google account profile that the user-info call answers.
 */
public class GoogleProfile {

	@SerializedName("id")
	private String id;

	@SerializedName("email")
	private String email;

	@SerializedName("name")
	private String name;

	@SerializedName("given_name")
	private String givenName;

	@SerializedName("family_name")
	private String familyName;

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}
}
