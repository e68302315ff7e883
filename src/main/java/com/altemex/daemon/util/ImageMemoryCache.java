/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by URL for Volley's ImageLoader;
 * getInstance creates it on first use.
 */
package com.altemex.daemon.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageMemoryCache implements ImageLoader.ImageCache{

	private static LruCache<String, Bitmap> cache;
	private static ImageMemoryCache instance;

	private ImageMemoryCache() {
		// The budget is a tenth of the maximum heap in bytes, matching sizeOf, which counts row
		// bytes times height: 100 rows of 400 bytes cost 40,000.
		int maxSize = (int) Runtime.getRuntime().maxMemory() / 10;
		cache = new LruCache<String, Bitmap>(maxSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}

			protected int bitmapSize(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

		};
	}

	public static ImageMemoryCache getInstance() {
		if (instance == null)
			instance = new ImageMemoryCache();
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap b) {
		// An existing entry for the URL is kept rather than replaced.
		if (getBitmap(url) == null)
			cache.put(url, b);
	}
}
