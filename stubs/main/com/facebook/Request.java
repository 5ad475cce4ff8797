/*
 * Stand-in for the Facebook Android SDK 3 class of the same name: a Graph API request. Only the
 * "me" request is offered; it answers the session's account, or an error when the session is not
 * open. The answer comes on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * No Graph call is made, unlike the SDK: the session's own account is answered.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session != null && session.isOpened()) {
					callback.onCompleted(session.getUser(), new Response(null));
				} else {
					callback.onCompleted(null, new Response("The session is not open"));
				}
			}
		});
	}
}
