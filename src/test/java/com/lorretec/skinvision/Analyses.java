package com.lorretec.skinvision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisNoStudyCallDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Pictures of moles and the web calls the tests of the photo-to-analysis jobs make themselves. */
public final class Analyses {

	public static final int SKIN = Color.rgb(224, 172, 138);

	private Analyses() {
	}

	/** @return a JPEG of a skin-coloured field with a dark spot of the given radius in its middle */
	public static byte[] jpeg(int width, int height, float spotRadius) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(SKIN);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(50, 30, 20));
		canvas.drawCircle(width / 2f, height / 2f, spotRadius, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Uploads a 400 px square picture whose spot has the given radius; 120 px gives severity 3. */
	public static Analysis post(float spotRadius) throws Exception {
		final InputStream picture = new ByteArrayInputStream(jpeg(400, 400, spotRadius));
		return TestSupport.call(CreateAnalysisNoStudyCallDelegate.class,
				d -> TestSupport.web().postAnalysisNoStudy(picture, TestSupport.token(), d));
	}

	/** @return the picture the back end serves at the URL */
	public static Bitmap download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
