/*
 * Callbacks for fetching one study: the Study, or a Throwable on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Study;

public interface FetchStudyCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(Study arg);

	public void onError(Throwable t);

}
