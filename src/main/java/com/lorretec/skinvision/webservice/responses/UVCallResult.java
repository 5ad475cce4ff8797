package com.lorretec.skinvision.webservice.responses;

import com.google.gson.annotations.SerializedName;
import com.lorretec.skinvision.data.UVResult;

/**
 * Answer of the UV call: {"uv": {...}}.
 */
public class UVCallResult {

	@SerializedName("uv")
	private UVResult uv;

	/**
	 * Null when the answer has no "uv" key.
	 */
	public UVResult getUv() {
		return uv;
	}
}
