/*
 * Callbacks for creating a study: the created Study, or a Throwable on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Study;

public interface CreateStudyCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Study study);
	public void onError(Throwable t);
}
