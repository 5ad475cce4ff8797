/*
 * Callbacks for a UV request: a UVResult on success, or an error message.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.UVResult;

public interface UVCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(UVResult arg);
	public void onError(String message);
}
