package com.lorretec.skinvision.webservice.http;

/**
 * The app's HTTP client: the served loopj client, which runs each request on its own thread pool
 * and reports back on the looper of the thread that made the response handler.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * Adds no settings, so timeouts and the thread pool keep loopj's defaults.
	 */
	public AsyncHttpClient() {
		super();
	}
}
