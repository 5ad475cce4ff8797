/*
 * Base callbacks inherited by each call delegate: a transport failure with its Throwable, and an
 * unauthorized response.
 */
package com.lorretec.skinvision.webservice.delegates;

public interface WebServiceConnectionDelegate {
	public void onConnectionError(Throwable t);
	public void unauthorized();
}
