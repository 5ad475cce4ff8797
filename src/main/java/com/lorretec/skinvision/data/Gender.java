package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a profile gender: 1 male, 2 female (SVConstants.GENDER_MALE, GENDER_FEMALE).
 */
public class Gender {

	@SerializedName("id")
	private int id;

	/**
	 * Gson leaves this 0 when the answer has no id.
	 */
	public int getId() {
		return id;
	}
}
