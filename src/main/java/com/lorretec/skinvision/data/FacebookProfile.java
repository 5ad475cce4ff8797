package com.lorretec.skinvision.data;

/**
 * The Facebook user that signs in, as read from the Graph "me" request.
 */
public class FacebookProfile {

	/**
	 * This is a plain bean without Gson names; it is filled through its setters. Only id can be
	 * read back.
	 */
	private String id;
	private String firstName;
	private String lastName;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
