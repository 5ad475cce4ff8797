/*
 * Holds a question as Gson reads it; there are no setters. A key missing from the JSON leaves an
 * int field at 0 and a string field null.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a question asked to the doctors, as listed by type, category and tag.
 */
public class Question {

	@SerializedName("id")
	private int id;

	@SerializedName("type")
	private String type;

	/**
	 * Category and tag are kept as bare ids, not as the objects they refer to.
	 */
	@SerializedName("category_id")
	private int categoryId;

	@SerializedName("tag_id")
	private int tagId;

	@SerializedName("title")
	private String title;

	@SerializedName("body")
	private String body;

	@SerializedName("answers_count")
	private int answersCount;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public int getAnswersCount() {
		return answersCount;
	}
}
