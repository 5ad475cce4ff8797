package com.lorretec.skinvision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisNoStudyCallDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.function.Consumer;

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
		return call(CreateAnalysisNoStudyCallDelegate.class,
				d -> web().postAnalysisNoStudy(picture, TestSupport.token(), d));
	}

	public static WebServiceManager web() {
		return WebServiceManager.getInstance(TestSupport.context());
	}

	/**
	 * Makes a web call with a delegate of the given type and waits for its answer.
	 *
	 * @return what onSuccess got; any other answer fails
	 */
	@SuppressWarnings("unchecked")
	public static <D, T> T call(Class<D> delegateType, Consumer<D> call) throws Exception {
		final Object[] answer = new Object[1];
		D delegate = delegateType.cast(Proxy.newProxyInstance(delegateType.getClassLoader(),
				new Class<?>[] { delegateType }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? 0 : delegateType.getSimpleName();
					}
					if (answer[0] == null) {
						answer[0] = method.getName().equals("onSuccess") ? new Object[] { args[0] }
								: new AssertionError(method.getName() + " " + Arrays.toString(args));
					}
					return null;
				}));
		call.accept(delegate);
		TestSupport.waitFor(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		return (T) ((Object[]) answer[0])[0];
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
