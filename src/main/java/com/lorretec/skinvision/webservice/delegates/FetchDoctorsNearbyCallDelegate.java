package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Clinic;

/**
 * On success it gets nearby clinics.
 */
public interface FetchDoctorsNearbyCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Clinic[] clinics);
	public void onError(String message);
}
