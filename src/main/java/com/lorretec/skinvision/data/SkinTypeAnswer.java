/*
 * Holds one answer's text, bound to the JSON key answer_text, with a getter and setter.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

public class SkinTypeAnswer {
	@SerializedName("answer_text")
	private String answer_text;

	public String getAnswer_text() {
		return answer_text;
	}

	public void setAnswer_text(String answer_text) {
		this.answer_text = answer_text;
	}

}
