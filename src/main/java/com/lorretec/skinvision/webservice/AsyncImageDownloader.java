package com.lorretec.skinvision.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the UI thread and shows it in the given ImageView; a failed download
 * leaves the view as it was.
 */
public class AsyncImageDownloader extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;

	public AsyncImageDownloader(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used. A null URL returns null, which leaves the view unchanged.
		if (urls[0] == null) {
			return null;
		}
		try {
			InputStream in = new URL(urls[0]).openConnection().getInputStream();
			try {
				// This returns null when the bytes cannot be decoded, and the view is then left as
				// it was.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
