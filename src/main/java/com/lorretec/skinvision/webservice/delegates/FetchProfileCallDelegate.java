/*
 * Callbacks for fetching a user profile: the User, or a Throwable on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.User;

public interface FetchProfileCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(User user);
	public void onError(Throwable t);
}
