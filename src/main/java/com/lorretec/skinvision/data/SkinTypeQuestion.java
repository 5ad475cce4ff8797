/*
 * Holds a question text with its list of SkinTypeAnswer objects and an answer count, each bound to
 * a JSON key.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SkinTypeQuestion {

	@SerializedName("question_text")
	private String question_text;

	/**
	 * Kept as a String, so callers must parse it before using it as a number; it is not derived
	 * from answers.size().
	 */
	@SerializedName("answers_count")
	private String answers_count;

	@SerializedName("answers")
	private List<SkinTypeAnswer> answers;

	public String getQuestion_text() {
		return question_text;
	}

	public void setQuestion_text(String question_text) {
		this.question_text = question_text;
	}

	public String getAnswers_count() {
		return answers_count;
	}

	public void setAnswers_count(String answers_count) {
		this.answers_count = answers_count;
	}

	public List<SkinTypeAnswer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<SkinTypeAnswer> answers) {
		this.answers = answers;
	}

}
