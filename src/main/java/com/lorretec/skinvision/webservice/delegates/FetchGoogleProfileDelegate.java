/*
 * Callbacks for fetching a Google profile: a GoogleProfile on success; failure carries no detail.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.GoogleProfile;

public interface FetchGoogleProfileDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(GoogleProfile profile);
	public void onError();
}
