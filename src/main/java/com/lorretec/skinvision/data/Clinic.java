package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a clinic near a place: its name and position in degrees.
 */
public class Clinic {

	/**
	 * Gson fills this from the "name" key, even though the field is called clinic.
	 */
	@SerializedName("name")
	private String clinic;

	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	public String getClinic() {
		return clinic;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
