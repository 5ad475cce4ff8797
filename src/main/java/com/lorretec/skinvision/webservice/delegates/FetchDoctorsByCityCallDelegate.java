/*
 * Callbacks for looking up doctors by city: an array of Doctor, or an error message.
 */
package com.lorretec.skinvision.webservice.delegates;

import com.lorretec.skinvision.data.Doctor;

public interface FetchDoctorsByCityCallDelegate extends WebServiceConnectionDelegate {
	public void onSuccess(Doctor[] doctors);
	public void onError(String message);
}
