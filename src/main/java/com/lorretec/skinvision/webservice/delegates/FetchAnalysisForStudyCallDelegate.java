/*
 * Callbacks for fetching the analyses of a study: a collection of Analysis objects, or a Throwable
 * on failure.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Analysis;

import java.util.Collection;

public interface FetchAnalysisForStudyCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(Collection<Analysis> arg);
	public void onError(Throwable t);
}
