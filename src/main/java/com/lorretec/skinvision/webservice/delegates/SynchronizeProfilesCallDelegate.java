/*
 * Callbacks for synchronizing profiles: the resulting collection of User objects, or a Throwable
 * on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.User;

import java.util.Collection;

public interface SynchronizeProfilesCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(Collection<User> users);
	public void onError(Throwable t);
}
