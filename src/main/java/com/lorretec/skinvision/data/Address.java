package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Gson model of a profile address. City and country are sent URL-encoded, so they are decoded on
 * read, as in User.getFirstName.
 */
public class Address {

	@SerializedName("id")
	private int addressId;

	@SerializedName("city")
	private String city;

	@SerializedName("country")
	private String country;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getCity() {
		return decode(city);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return decode(country);
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * A null value stays null. With a malformed escape such as a lone "%", the raw text is kept
	 * instead of throwing. Example: "New%20York" becomes "New York".
	 */
	private static String decode(String value) {
		String result = null;
		if (value != null) {
			try {
				result = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				result = value;
			}
		}
		return result;
	}
}
