/*
 * Callbacks for fetching a single question by id: the Question, or an error message.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Question;

public interface FetchQuestionByIdCallDelegate extends WebServiceConnectionDelegate {

	public void onSuccess(Question question);
	public void onError(String message);
}
