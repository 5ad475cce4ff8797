/*
 * Holds one analysis result as Gson maps it from JSON, each field bound to a snake_case key
 * through @SerializedName, with plain getters and setters and a toString that prints every
 * instance field. It is Serializable and nests a FullReport, which is Serializable as well, so a
 * whole Analysis with its report can be written through Java serialization.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Analysis implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes previously serialized
	 * Analysis objects fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -6347042115180178044L;

	@SerializedName("advice")
	private String advice;

	/**
	 * The JSON key "id" is mapped to analysisId; Gson matches on the annotation value, so renaming
	 * the Java field does not affect parsing.
	 */
	@SerializedName("id")
	private int analysisId;

	/**
	 * Date fields are parsed according to the date format of the Gson instance that reads them,
	 * not by anything in this class.
	 */
	@SerializedName("created_at")
	private Date createdAt;
	/**
	 * This nested object must stay Serializable because it is a non-transient field of a
	 * Serializable class.
	 */
	@SerializedName("full_report")
	private FullReport fullReport;
	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("message")
	private String message;
	@SerializedName("mole_size")
	private String moleSize;
	@SerializedName("processed_image_url")
	private String processedImageURL;
	@SerializedName("severity")
	private int severity;
	@SerializedName("title")
	private String title;
	@SerializedName("updated_at")
	private Date updatedAt;
	@SerializedName("fuzzy")
	private String fuzzy;
	@SerializedName("status")
	private String status;
	/**
	 * studyId is a String here although Study keeps its id as an int, so comparing the two needs a
	 * conversion.
	 */
	@SerializedName("study_id")
	private String studyId;

	public int getAnalysisId() {
		return analysisId;
	}

	public void setAnalysisId(int analysisId) {
		this.analysisId = analysisId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public FullReport getFullReport() {
		return fullReport;
	}

	public void setFullReport(FullReport fullReport) {
		this.fullReport = fullReport;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMoleSize() {
		return moleSize;
	}

	public void setMoleSize(String moleSize) {
		this.moleSize = moleSize;
	}

	public String getProcessedImageURL() {
		return processedImageURL;
	}

	public void setProcessedImageURL(String processedImageURL) {
		this.processedImageURL = processedImageURL;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getFuzzy() {
		return fuzzy;
	}

	public void setFuzzy(String fuzzy) {
		this.fuzzy = fuzzy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	@Override
	public String toString() {
		// The nested fullReport prints through FullReport.toString, and null fields print as
		// "null".
		return "Analysis [analysisId=" + analysisId + ", fullReport=" + fullReport + ", fuzzy=" + fuzzy + ", createdAt=" + createdAt + ", imageUrl=" + imageUrl + ", message=" + message + ", moleSize=" + moleSize + ", processedImageURL=" + processedImageURL + ", severity=" + severity + ", status=" + status + ", studyId=" + studyId + ", title=" + title + ", updatedAt=" + updatedAt + ", advice=" + advice
				+ "]";
	}

}
