/*
 * Callbacks for a payment call: a key string, or a Throwable on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

public interface PaymentCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(String paypalKey);
	public void onError(Throwable t);
}
