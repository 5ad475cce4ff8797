package com.lorretec.skinvision.webservice;

/**
 * What ImageDownloaderTask is to fetch: the image URL, the size it is needed at (0 and 0 for full
 * size) and whether the result goes to the local cache.
 */
public class BitmapDownloaderProps {

	private final String url;
	private final int width;
	private final int height;
	private final boolean cached;

	/**
	 * Every field is final, so the properties cannot change once made.
	 */
	public BitmapDownloaderProps(String url, int width, int height, boolean cached) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.cached = cached;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean getCached() {
		return cached;
	}
}
