package com.lorretec.skinvision.webservice.http;

/**
 * Form and multipart parameters of a request, as the served loopj class builds them.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	/**
	 * The only constructor just calls the loopj parent's constructor. All parameter handling comes
	 * from the parent.
	 */
	public RequestParams() {
		super();
	}
}
