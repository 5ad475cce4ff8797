/*
 * Part of the stand-in for the app's back end: the UV index of a place and day from a plain
 * clear-sky model. The sun's elevation at noon follows from the latitude and the sun's
 * declination on that day, and the index is 12.5 times the cosine of the zenith angle to the power
 * 2.42. Title and advice follow the usual bands.
 */
package com.lorretec.skinvision.backend;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UvModel {

	public static final String[] TITLES = { "Low", "Moderate", "High", "Very high", "Extreme" };

	public static final String[] TEXTS = {
			"You can safely stay outside. Wear sunglasses on bright days.",
			"Stay in the shade around midday, cover up and use sunscreen of SPF 30 or more.",
			"Reduce time in the sun between 11 and 15 h, wear a hat and use sunscreen of SPF 30 or more.",
			"Avoid the sun between 11 and 15 h; shirt, hat, sunglasses and sunscreen are a must.",
			"Avoid the sun outside; unprotected skin burns within minutes." };

	/** The UV index at solar noon on a clear day, rounded to one decimal. */
	public static float index(double latitude, Date day) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(day);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		double declination = 23.44 * Math.sin(Math.toRadians(360.0 / 365.0 * (284 + dayOfYear)));
		double zenith = Math.abs(latitude - declination);
		if (zenith >= 90) {
			return 0;
		}
		double uv = 12.5 * Math.pow(Math.cos(Math.toRadians(zenith)), 2.42);
		return Math.round(uv * 10) / 10f;
	}

	/** The band of an index: 0 low (below 3), 1 moderate, 2 high (from 6), 3 very high (from 8), 4 extreme (from 11). */
	public static int band(float index) {
		if (index < 3) {
			return 0;
		}
		if (index < 6) {
			return 1;
		}
		if (index < 8) {
			return 2;
		}
		if (index < 11) {
			return 3;
		}
		return 4;
	}
}
