/*
 * Callbacks for an authentication request: a User on success, or the parsed errors with the server
 * message.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.ErrorResponse;
import com.lorretec.skinvision.data.User;

public interface AuthenticationCallsDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(User user);
	public void onError(ErrorResponse errors, String serverMessage);
}
