/*
 * Downloads an image from a URL on a background thread and hands the result to the caller's
 * Handler as the obj of a Message, or null if the download fails. The image is decoded at full
 * size, or subsampled by a power of two to fit a requested width and height. It can also be saved
 * to the image cache under a name taken from the URL's last path segment.
 */
package com.lorretec.skinvision.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lorretec.skinvision.persistence.ImageManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloaderTask extends AsyncTask<BitmapDownloaderProps, Void, Bitmap> {
	
	/**
	 * Assigned from the first parameter at the start of doInBackground.
	 */
	private String url;
	private Handler callback;
	
	public ImageDownloaderTask(Handler callback) {
		super();
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(BitmapDownloaderProps... params) {
		// Only the first parameter is read; any further ones are ignored.
		url = params[0].getUrl();
		int REQUIRED_WIDTH = params[0].getWidth();
		int REQUIRED_HEIGHT = params[0].getHeight();
		boolean cache = params[0].getCached();
		Bitmap bitmap;

		// Full size is used only when both dimensions are zero or negative. If just one is
		// positive, only that one limits the scale, because a halved size is never below zero or a
		// negative request.
		if(REQUIRED_WIDTH <= 0 && REQUIRED_HEIGHT <= 0){
			try {
				URL imageUrl;
				imageUrl = new URL(url);
				URLConnection urlConnection = imageUrl.openConnection();
				InputStream inputStream = urlConnection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);	
				inputStream.close();
				if(cache){
					// The name is the text after the last '/'; for example .../img/abc.jpg?x=1
					// gives abc.jpg?x=1, which is trimmed to abc.jpg below.
					String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
					// Strip the query string, if any
					int queryStart = fileName.indexOf("?");
					if(queryStart >= 0){
						fileName = fileName.substring(0, queryStart);
					}
					ImageManager.getInstance(null).saveImageToCache(bitmap, fileName);
				}
				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			try {
				//FOR MEMORY ISSUES
				Options opt = new Options();
				// This first pass reads only the header, so outWidth and outHeight are known
				// without allocating pixels; the image is then fetched a second time.
				opt.inJustDecodeBounds = true;
				InputStream boundsStream = new URL(url).openConnection().getInputStream();
				BitmapFactory.decodeStream(boundsStream, null, opt);
				boundsStream.close();
				
				//Find the correct scale value. It should be the power of 2.			
				int width_tmp = opt.outWidth, height_tmp = opt.outHeight;
				int scale = 1;
				// Halving continues while both halved sizes still meet the request. For example,
				// 1000x800 with a 200x200 request becomes 500x400 at scale 2 and 250x200 at scale
				// 4, then 125 is below 200, so the scale stays 4.
				while (true) {
				if (width_tmp / 2 < REQUIRED_WIDTH || height_tmp /2  < REQUIRED_HEIGHT) {
				break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
				}
				
				Options opt1 = new Options();
				opt1.inSampleSize = scale;
				InputStream imageStream = new URL(url).openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream(imageStream, null, opt1);
				imageStream.close();
				if(cache){
					String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
					// Strip the query string, if any
					int queryStart = fileName.indexOf("?");
					if(queryStart >= 0){
						fileName = fileName.substring(0, queryStart);
					}
					// The suffix keeps the scaled copy apart from a full-size copy cached for the
					// same URL.
					fileName = fileName + "_thumb";
					ImageManager.getInstance(null).saveImageToCache(bitmap, fileName);
				}
				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// This runs on the UI thread; the message keeps the default what of 0.
		Message msg = new Message();
		msg.obj = result;
		callback.sendMessage(msg);
		super.onPostExecute(result);
	}
}
