package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Clinic;

/**
 * On success it gets nearby clinics, despite the parameter name.
 */
public interface FetchDoctorsNearbyCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Clinic[] doctors);
	public void onError(String message);
}
