/*
 * Stand-in for the Facebook Android SDK 3 interface of the same name: the Graph API's "me" user.
 */
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getFirstName();

	String getLastName();

	/** A field of the user by its Graph API name, such as "email"; null when it is not there. */
	Object getProperty(String propertyName);
}
