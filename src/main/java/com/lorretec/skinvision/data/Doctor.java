/*
 * Holds one doctor record as Gson maps it from JSON, every field bound to a snake_case key by
 * @SerializedName, including a nested list of DoctorAddress objects, with plain accessors and a
 * toString that prints all fields. The timestamps created_at and updated_at are kept as raw
 * Strings while birthday is a Date, so only birthday goes through Gson's date parsing.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Doctor {

	/**
	 * Only this count field uses a camelCase Java name; the others keep the JSON spelling, which
	 * is why the accessor names mix both styles.
	 */
	@SerializedName("answers_count")
	private int answersCount;

	@SerializedName("birthday")
	private Date birthday;

	@SerializedName("created_at")
	private String created_at;

	/**
	 * The JSON key "default" is a reserved word in Java, so it is bound to the field
	 * default_value; as a primitive it reads false when never set.
	 */
	@SerializedName("default")
	private boolean default_value;

	@SerializedName("device_uid")
	private String device_uid;

	@SerializedName("failed_attempts_count")
	private int failed_attempts_count;

	@SerializedName("first_name")
	private String first_name;

	@SerializedName("id")
	private int id;

	@SerializedName("last_name")
	private String last_name;

	@SerializedName("questions_count")
	private int questions_count;

	@SerializedName("receive_newsletter")
	private boolean receive_newsletter;

	@SerializedName("receive_push_notifications")
	private boolean receive_push_notifications;

	@SerializedName("score")
	private int score;

	@SerializedName("studies_count")
	private int studies_count;
	@SerializedName("updated_at")
	private String updated_at;

	/**
	 * user_id is a separate key from id, and nothing in this class links the two.
	 */
	@SerializedName("user_id")
	private int user_id;

	/**
	 * getAddresses returns this same list object, so changes made through it alter this Doctor.
	 */
	@SerializedName("addresses")
	private List<DoctorAddress> addresses;

	public int getAnswersCount() {
		return answersCount;
	}

	public void setAnswersCount(int answersCount) {
		this.answersCount = answersCount;
	}

	/**
	 * Null unless set from JSON or through setBirthday, since Date is an object type.
	 */
	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public boolean isDefault_value() {
		return default_value;
	}

	public void setDefault_value(boolean default_value) {
		this.default_value = default_value;
	}

	public String getDevice_uid() {
		return device_uid;
	}

	public void setDevice_uid(String device_uid) {
		this.device_uid = device_uid;
	}

	public int getFailed_attempts_count() {
		return failed_attempts_count;
	}

	public void setFailed_attempts_count(int failed_attempts_count) {
		this.failed_attempts_count = failed_attempts_count;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public int getQuestions_count() {
		return questions_count;
	}

	public void setQuestions_count(int questions_count) {
		this.questions_count = questions_count;
	}

	public boolean isReceive_newsletter() {
		return receive_newsletter;
	}

	public void setReceive_newsletter(boolean receive_newsletter) {
		this.receive_newsletter = receive_newsletter;
	}

	public boolean isReceive_push_notifications() {
		return receive_push_notifications;
	}

	public void setReceive_push_notifications(boolean receive_push_notifications) {
		this.receive_push_notifications = receive_push_notifications;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStudies_count() {
		return studies_count;
	}

	public void setStudies_count(int studies_count) {
		this.studies_count = studies_count;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public List<DoctorAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<DoctorAddress> addresses) {
		this.addresses = addresses;
	}

	@Override
	public String toString() {
		// addresses prints with the list's own toString, which calls toString on each
		// DoctorAddress.
		return "Doctor [answersCount=" + answersCount + ", birthday=" + birthday + ", created_at=" + created_at + ", default_value=" + default_value + ", device_uid=" + device_uid + ", failed_attempts_count=" + failed_attempts_count + ", first_name=" + first_name + ", id=" + id + ", last_name=" + last_name + ", questions_count="
				+ questions_count + ", receive_newsletter=" + receive_newsletter + ", receive_push_notifications=" + receive_push_notifications + ", score=" + score + ", studies_count=" + studies_count + ", updated_at=" + updated_at + ", user_id=" + user_id + ", addresses=" + addresses + "]";
	}

}
