package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * UV index of a place and day, with its band's title and advice.
 */
public class UVResult {

	/**
	 * A float, so a fractional index is not cut off. It is 0 when missing.
	 */
	@SerializedName("index")
	private float index;

	@SerializedName("title")
	private String title;

	@SerializedName("text")
	private String text;

	public float getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
