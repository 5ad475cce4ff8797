/*
 * Holds one doctor address as Gson fills it from the JSON keys below. It has only getters, so its
 * values come from parsing alone. toString lists all five fields and prints a missing one as null.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one address of a doctor, nested in Doctor.
 */
public class DoctorAddress {

	@SerializedName("id")
	private int id;

	@SerializedName("street")
	private String street;

	@SerializedName("zip")
	private String zip;

	@SerializedName("city")
	private String city;

	@SerializedName("country")
	private String country;

	public int getId() {
		return id;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public String toString() {
		return "DoctorAddress [id=" + id + ", street=" + street + ", zip=" + zip + ", city=" + city + ", country=" + country + "]";
	}
}
