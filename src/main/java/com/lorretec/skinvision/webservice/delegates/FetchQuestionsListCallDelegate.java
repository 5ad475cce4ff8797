/*
 * Callbacks for fetching the question list: an array of Question, or an error message.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Question;

public interface FetchQuestionsListCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(Question[] questions);
	public void onError(String message);
}
