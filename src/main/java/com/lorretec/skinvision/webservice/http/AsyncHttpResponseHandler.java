package com.lorretec.skinvision.webservice.http;

import android.util.Log;

import com.lorretec.skinvision.util.SVConstants;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * Turns loopj's byte callbacks into text ones: onSuccess(String) with the body of a 2xx answer,
 * onFailure(Throwable, String, int) with the body of any other answer and its status. The content
 * is null when no answer came at all (no connection, timeout), so callers can tell a refused call
 * from a network failure.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * Called with the body of a successful answer. Subclasses override it and may call super,
	 * which logs the answer.
	 */
	public void onSuccess(String content) {
		Log.d(SVConstants.TAG, "Web service answered: " + content);
	}

	/**
	 * Called when the call failed. content is the answer's body, or null when no answer came;
	 * status is the HTTP status, 0 when no answer came.
	 */
	public void onFailure(Throwable error, String content, int status) {
		Log.d(SVConstants.TAG, "Web service failed with status " + status + ": " + content, error);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The status and headers are dropped; subclasses see only the body text.
		onSuccess(toText(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A 4xx or 5xx answer keeps its body here, so callers can read the server's message.
		onFailure(error, toText(responseBody), statusCode);
	}

	/**
	 * A null body maps to null, which callers use to recognise that no answer came.
	 */
	private String toText(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			// Uses the handler's charset from loopj. If that name is unknown, the platform default
			// is used.
			return new String(body, getCharset());
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}
}
