package com.lorretec.skinvision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorretec.skinvision.camera.ShadowPhotoCamera;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisNoStudyCallDelegate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

/** The web calls the tests of the photo-to-analysis jobs make themselves, with the camera stand-in's pictures. */
public final class Analyses {

	private Analyses() {
	}

	/** Uploads a 400 px square picture whose spot has the given radius; 120 px gives severity 3. */
	public static Analysis post(float spotRadius) throws Exception {
		// The stream is built before the call, so the lambda sends this one picture. Its onSuccess
		// value is the created analysis.
		final InputStream picture = new ByteArrayInputStream(ShadowPhotoCamera.frameJpeg(400, 400, spotRadius));
		return TestSupport.call(CreateAnalysisNoStudyCallDelegate.class,
				d -> TestSupport.web().postAnalysisNoStudy(picture, TestSupport.token(), d));
	}

	/** @return the picture the back end serves at the URL */
	public static Bitmap download(String url) throws Exception {
		// The stream is closed even when decoding throws. decodeStream returns null for bytes it
		// cannot decode.
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
