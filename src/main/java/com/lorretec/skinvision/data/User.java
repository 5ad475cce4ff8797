/*
 * Holds a user profile as Gson maps it from JSON, each field bound to a snake_case key by
 * @SerializedName, with a nested UserContent and collections of Address and Gender. The name
 * getters URL-decode the stored text on each read, and getAddress and getGender pick the last
 * entry of their collections. The remaining accessors read or write fields directly.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class User {
	@SerializedName("answers_count")
	private int answersCount;

	/**
	 * A Boolean object rather than a boolean, so it stays null when never set, where the primitive
	 * flags below read false.
	 */
	@SerializedName("default")
	private Boolean isDefault;

	@SerializedName("device_uid")
	private String deviceUid;

	@SerializedName("failed_attempts_count")
	private int failedAttemptsCount;

	@SerializedName("questions_count")
	private int questionsCount;

	@SerializedName("role")
	private String role;

	@SerializedName("score")
	private int score;

	@SerializedName("studies_count")
	private int studiesCount;

	/**
	 * Stored as received; getFirstName and getLastName decode it, while toString prints it raw.
	 */
	@SerializedName("first_name")
	private String firstName;
	@SerializedName("last_name")
	private String lastName;
	@SerializedName("user")
	private UserContent user;
	/**
	 * The "birthday" key is kept as a String, not parsed into a Date as studiesLastUpdate is.
	 */
	@SerializedName("birthday")
	private String birthdate;
	@SerializedName("receive_newsletter")
	private boolean newsletterSubscribed;
	@SerializedName("receive_push_notifications")
	private boolean pushNotificationSubscribed;

	@SerializedName("id")
	private int userId;

	/**
	 * Bound to the "updated_at" key despite the field's name.
	 */
	@SerializedName("updated_at")
	private Date studiesLastUpdate;
	
	@SerializedName("addresses")
	private Collection<Address> addresses;

	/**
	 * The JSON key is the singular "gender" but it maps to a collection; getGender returns only
	 * its last element.
	 */
	@SerializedName("gender")
	private Collection<Gender> genders;
	
	@SerializedName("subscription_expire_at")
	private String subscription_expire_at;
	
	/**
	 * An int, so it reads 0 when never set.
	 */
	@SerializedName("free_analyses")
	private int freeAnalyses;
	
	public String getFirstName() {
		// Decodes %-escapes and '+' as UTF-8. Malformed input such as "50%" throws
		// IllegalArgumentException, which is caught, so the raw "50%" comes back; null stays null.
		String result = null;
		if (firstName != null) {
			try {
				result = URLDecoder.decode(firstName, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				result = firstName;
			}
		}
		return result;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		String result = null;
		// Same decoding and fallback as getFirstName, applied to lastName.
		if (lastName != null) {
			try {
				result = URLDecoder.decode(lastName, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				result = lastName;
			}
		}
		return result;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public UserContent getUser() {
		return user;
	}

	public void setUser(UserContent user) {
		this.user = user;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public boolean isNewsletterSubscribed() {
		return newsletterSubscribed;
	}

	public void setNewsletterSubscribed(boolean newsletterSubscribed) {
		this.newsletterSubscribed = newsletterSubscribed;
	}

	public boolean isPushNotificationSubscribed() {
		return pushNotificationSubscribed;
	}

	public void setPushNotificationSubscribed(boolean pushNotificationSubscribed) {
		this.pushNotificationSubscribed = pushNotificationSubscribed;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Date getStudiesLastUpdate() {
		return studiesLastUpdate;
	}

	public void setStudiesLastUpdate(Date studiesLastUpdate) {
		this.studiesLastUpdate = studiesLastUpdate;
	}
	
	public Address getAddress() {
		// Returns the last element, or null when the collection is null or empty; with three
		// addresses it reads index 2. The lookup goes through a List cast, so the collection must
		// be a List.
		return addresses != null && addresses.size() > 0 ? (Address) ((List)addresses).get(addresses.size() - 1) : null;
	}
	
	public Gender getGender() {
		// Same last-element rule as getAddress, applied to genders.
		return genders != null && genders.size() > 0 ? (Gender) ((List)genders).get(genders.size() - 1) : null;
	}

	public int getAnswersCount() {
		return answersCount;
	}

	public void setAnswersCount(int answersCount) {
		this.answersCount = answersCount;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public int getFailedAttemptsCount() {
		return failedAttemptsCount;
	}

	public void setFailedAttemptsCount(int failedAttemptsCount) {
		this.failedAttemptsCount = failedAttemptsCount;
	}

	public int getQuestionsCount() {
		return questionsCount;
	}

	public void setQuestionsCount(int questionsCount) {
		this.questionsCount = questionsCount;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStudiesCount() {
		return studiesCount;
	}

	public void setStudiesCount(int studiesCount) {
		this.studiesCount = studiesCount;
	}

	/**
	 * Returns the whole collection, not the single address that getAddress picks.
	 */
	public Collection<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(Collection<Address> addresses) {
		this.addresses = addresses;
	}

	public Collection<Gender> getGenders() {
		return genders;
	}

	public void setGenders(Collection<Gender> genders) {
		this.genders = genders;
	}

	public String getSubscription_expire_at() {
		return subscription_expire_at;
	}

	public void setSubscription_expire_at(String subscription_expire_at) {
		this.subscription_expire_at = subscription_expire_at;
	}

	public int getFreeAnalyses() {
		return freeAnalyses;
	}

	public void setFreeAnalyses(int freeAnalyses) {
		this.freeAnalyses = freeAnalyses;
	}

	@Override
	public String toString() {
		// Prints firstName and lastName as stored, before any decoding.
		return "User [answersCount=" + answersCount + ", isDefault=" + isDefault + ", deviceUid=" + deviceUid + ", failedAttemptsCount=" + failedAttemptsCount + ", questionsCount=" + questionsCount + ", role=" + role + ", score=" + score + ", studiesCount=" + studiesCount + ", firstName=" + firstName + ", lastName=" + lastName + ", user="
				+ user + ", birthdate=" + birthdate + ", newsletterSubscribed=" + newsletterSubscribed + ", pushNotificationSubscribed=" + pushNotificationSubscribed + ", userId=" + userId + ", studiesLastUpdate=" + studiesLastUpdate + ", subscription_expire_at=" + subscription_expire_at + ", addresses=" + addresses + ", genders=" + genders + "]";
	}
	
}
