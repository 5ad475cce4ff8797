/*
 * Callbacks for fetching the list of studies: a collection of Study objects, or a Throwable on
 * failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Study;

import java.util.Collection;

public interface FetchStudiesListCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(Collection<Study> studies);
	public void onError(Throwable t);	
}
