/*
 * Callbacks for creating an analysis outside a study: the created Analysis, or an error message.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Analysis;

public interface CreateAnalysisNoStudyCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Analysis analysis);
	public void onError(String message);
}
