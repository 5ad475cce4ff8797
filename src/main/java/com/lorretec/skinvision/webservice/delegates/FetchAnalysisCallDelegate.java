/*
 * Callbacks for fetching one analysis: the Analysis on success, or a Throwable on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Analysis;

public interface FetchAnalysisCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Analysis arg);
	public void onError(Throwable t);
}
