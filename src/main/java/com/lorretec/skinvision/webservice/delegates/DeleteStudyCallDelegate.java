/*
 * Callbacks for deleting a study: an untyped result, or a Throwable on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

public interface DeleteStudyCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Object arg);
	public void onError(Throwable t);
}
