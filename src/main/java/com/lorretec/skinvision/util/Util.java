package com.lorretec.skinvision.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisCallDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by the screens: preferences, device id, app type, registration token,
 * bitmap rotation, raw resources and filing an analysis into a study.
 */
public class Util {

	private static final String PREFERENCES_NAME = "SkinVisionPreferences";
	private static final String APP_PAID_KEY = "app_paid";
	private static final String DEVICE_IDENTIFIER_KEY = "device_identifier";

	private Util() {
	}

	/**
	 * @return the app's private preferences, where the session and the settings are kept
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return an identifier of this installation, made once and kept in the preferences
	 */
	public static String getDeviceIdentifier(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		// The id is random, not read from the hardware, so clearing app data or reinstalling gives
		// a new one.
		String id = prefs.getString(DEVICE_IDENTIFIER_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes at once, so a second call in the same run reads the same id.
			prefs.edit().putString(DEVICE_IDENTIFIER_KEY, id).commit();
		}
		return id;
	}

	/**
	 * @return true when the app runs as the paid version
	 */
	public static boolean isAppPaid(Context context) {
		return getSharedPreferences(context).getBoolean(APP_PAID_KEY, false);
	}

	/**
	 * Switches the app to the paid (true) or the free (false) version.
	 */
	public static void updateAppType(Context context, boolean paid) {
		getSharedPreferences(context).edit().putBoolean(APP_PAID_KEY, paid).commit();
	}

	/**
	 * The token the back end asks for on registration: the MD5 hex digest of the current hour in
	 * GMT (SVConstants.TOKEN_DATE_FORMAT) followed by the secret word.
	 */
	public static String generateRegistrationToken() {
		SimpleDateFormat format = new SimpleDateFormat(SVConstants.TOKEN_DATE_FORMAT);
		// The client and server must agree on the GMT hour, so near the change of hour the two
		// tokens can differ.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String plain = format.format(new Date()) + SVConstants.SECRETWORD;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask and %02x keep leading zeros, so the 16-byte MD5 digest always becomes
				// 32 hex characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a copy of the bitmap turned clockwise by the given degrees
	 */
	public static Bitmap rotateImage(Bitmap source, float degrees) {
		Matrix matrix = new Matrix();
		// At 90 or 270 degrees, the result's width and height are swapped. The source bitmap is
		// left as it was.
		matrix.postRotate(degrees);
		// true turns on filtering, which smooths the rotated pixels.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * @return the text of a raw resource, read as UTF-8
	 */
	public static String loadFileContentFromRaw(Context context, int resourceId) throws IOException {
		InputStream in = context.getResources().openRawResource(resourceId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The text is decoded only once all bytes are read, so a multi-byte character split
			// across buffers stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Files an existing analysis into an existing study on the server, with the logged user's
	 * token. It runs without a screen, so the outcome is only logged.
	 */
	public static void addAnalysisToStudy(Context context, final int analysisId, String title, final int studyId) {
		// The token is read at call time. If nobody is logged in, the outcome shows up only in the
		// log, through unauthorized or onError.
		WebServiceManager.getInstance(context).updateAnalysis(analysisId, title, studyId,
				UserManager.getInstance(context).getLoginToken(), new UpdateAnalysisCallDelegate() {

					@Override
					public void onSuccess(Object responseObject) {
						Log.d(SVConstants.TAG, "Analysis " + analysisId + " filed into study " + studyId);
					}

					@Override
					public void onError(Throwable t) {
						Log.e(SVConstants.TAG, "Analysis " + analysisId + " not filed into study " + studyId, t);
					}

					@Override
					public void onConnectionError(Throwable t) {
						Log.e(SVConstants.TAG, "No connection to file analysis " + analysisId, t);
					}

					@Override
					public void unauthorized() {
						Log.e(SVConstants.TAG, "Not authorized to file analysis " + analysisId);
					}
				});
	}
}
