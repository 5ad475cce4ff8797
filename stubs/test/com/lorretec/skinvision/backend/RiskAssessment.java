/*
 * Part of the stand-in for the app's back end. The real analysis of a mole is the service's own
 * and is not rebuilt: this plain stand-in measures the share of dark pixels in the middle of the
 * uploaded picture and maps it to a severity from 0 to 3; the processed picture is that dark mask.
 */
package com.lorretec.skinvision.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class RiskAssessment {

	/** Pixels darker than this luminance (0-255) count as mole. */
	static final int DARK_LUMINANCE = 90;

	static final String[] ADVICE = {
			"No sign of risk was found. Check this mole again in 6 months.",
			"A low risk was found. Check this mole again in 3 months.",
			"A medium risk was found. Check this mole again in 3 months and show it to a doctor.",
			"A high risk was found. Please see a dermatologist within a month." };

	final int width;
	final int height;
	final int severity;
	final byte[] processedPng;

	private RiskAssessment(int width, int height, int severity, byte[] processedPng) {
		this.width = width;
		this.height = height;
		this.severity = severity;
		this.processedPng = processedPng;
	}

	/**
	 * @return the assessment of the picture, or null when the bytes are not a picture
	 */
	static RiskAssessment of(byte[] picture) throws IOException {
		BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int dark = 0;
		int counted = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y);
				int luminance = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
				boolean isDark = luminance < DARK_LUMINANCE;
				mask.setRGB(x, y, isDark ? 0x000000 : 0xffffff);
				if (x >= w / 4 && x < w - w / 4 && y >= h / 4 && y < h - h / 4) {
					counted++;
					if (isDark) {
						dark++;
					}
				}
			}
		}
		double share = counted == 0 ? 0 : (double) dark / counted;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(mask, "png", png);
		return new RiskAssessment(w, h, severityOf(share), png.toByteArray());
	}

	static int severityOf(double darkShare) {
		if (darkShare < 0.02) {
			return 0;
		}
		if (darkShare < 0.10) {
			return 1;
		}
		if (darkShare < 0.25) {
			return 2;
		}
		return 3;
	}
}
