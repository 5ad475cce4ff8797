/*
 * Holds one study as Gson maps it from JSON, plus a locally set collection of Analysis objects;
 * plain accessors sit beside a title getter that URL-decodes the stored text, and a toString that
 * prints every field.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Date;

public class Study {

	@SerializedName("analyses_count")
	private int analysesCount;
	private Collection<Analysis> analysesList;

	@SerializedName("created_at")
	private Date createdAt;
	@SerializedName("id")
	private int studyId;
	@SerializedName("profile_id")
	private int profileId;
	@SerializedName("title")
	private String title;
	@SerializedName("image_url")
	private String image_url;

	@SerializedName("next_analysis_at")
	private String next_analysis_at;

	public int getAnalysesCount() {
		return analysesCount;
	}

	public void setAnalysesCount(int analysesCount) {
		this.analysesCount = analysesCount;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public int getStudyId() {
		return studyId;
	}

	public void setStudyId(int studyId) {
		this.studyId = studyId;
	}

	public String getTitle() {
		// Decodes %-escapes and '+' as UTF-8 on every call and leaves the stored value unchanged;
		// null stays null. Example: "Left%20arm" returns "Left arm", and "a+b" returns "a b".
		String result = null;
		if (title != null) {
			try {
				result = URLDecoder.decode(title, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this fallback to the raw
				// title is not normally reached.
				result = title;
			}
		}
		return result;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Collection<Analysis> getAnalysesList() {
		return analysesList;
	}

	public void setAnalysesList(Collection<Analysis> analysesList) {
		this.analysesList = analysesList;
	}

	/**
	 * The accessor name differs from its field: this pair reads and writes image_url.
	 */
	public String getFirstAnalysisUrl() {
		return image_url;
	}

	public void setFirstAnalysisUrl(String firstAnalysisUrl) {
		this.image_url = firstAnalysisUrl;
	}

	public String getNext_analysis_at() {
		return next_analysis_at;
	}

	public void setNext_analysis_at(String next_analysis_at) {
		this.next_analysis_at = next_analysis_at;
	}

	@Override
	public String toString() {
		// Prints the raw stored title, not the decoded value from getTitle.
		return "Study [analysesList=" + analysesList + ", studyId=" + studyId + ", analysesCount=" + analysesCount + ", createdAt=" + createdAt + ", profileId=" + profileId + ", title=" + title + ", image_url=" + image_url + 
				", next_analysis_at=" + next_analysis_at +"]";
	}

}
