/*
 * Holds the nested report of an analysis: four integer values under short JSON keys, a
 * device_model string, and original_height and original_width values, each bound by
 * @SerializedName. It is Serializable so it can travel inside a serialized Analysis.
 */
package com.lorretec.skinvision.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FullReport implements Serializable {

	/**
	 * Kept at 1L; getSerialversionuid exposes this same constant.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The short keys arf, cnf, cnc and cmpf are matched exactly as spelled, and the Java fields
	 * reuse those names.
	 */
	@SerializedName("arf")
	private int arf;
	@SerializedName("cnf")
	private int cnf;
	@SerializedName("cnc")
	private int cnc;
	@SerializedName("cmpf")
	private int cmpf;
	@SerializedName("device_model")
	private String device_model;
	@SerializedName("original_height")
	private int original_height;
	@SerializedName("original_width")
	private int original_width;

	public int getArf() {
		return arf;
	}

	public void setArf(int arf) {
		this.arf = arf;
	}

	public int getCnf() {
		return cnf;
	}

	public void setCnf(int cnf) {
		this.cnf = cnf;
	}

	public int getCnc() {
		return cnc;
	}

	public void setCnc(int cnc) {
		this.cnc = cnc;
	}

	public int getCmpf() {
		return cmpf;
	}

	public void setCmpf(int cmpf) {
		this.cmpf = cmpf;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public int getOriginal_height() {
		return original_height;
	}

	public void setOriginal_height(int original_height) {
		this.original_height = original_height;
	}

	public int getOriginal_width() {
		return original_width;
	}

	public void setOriginal_width(int original_width) {
		this.original_width = original_width;
	}

	/**
	 * Static, so it returns the class constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "FullReport [arf=" + arf + ", cnf=" + cnf + ", cnc=" + cnc + ", cmpf=" + cmpf + ", device_model=" + device_model + ", original_height=" + original_height + ", original_width=" + original_width + "]";
	}

}
