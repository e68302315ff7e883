/*
 * Points a Volley NetworkImageView at a URL through a loader backed by the application's request
 * queue and the shared in-memory bitmap cache. Each call builds a new loader and overwrites the
 * static fields, so they hold only the latest call's objects.
 */
package com.altemex.daemon.util;

import android.content.Context;
import android.graphics.Color;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.altemex.daemon.AltemexDaemonApplication;

public class ImageLoadHelper {
	static ImageLoader imageLoader;
	static ImageMemoryCache memoryCache;
	static AltemexDaemonApplication app;
	/**
	 * 默认加载方法
	 */
	public static void loadImage(Context context, NetworkImageView iv,
			String path, int defaultid, int errorid) {
		// The application context must be a AltemexDaemonApplication or this cast throws.
		app = (AltemexDaemonApplication) context.getApplicationContext();
		memoryCache = ImageMemoryCache.getInstance();
		// Although each call builds its own ImageLoader, all of them share one cache, so bitmaps
		// loaded earlier are reused.
		imageLoader = new ImageLoader(app.requestQueue, memoryCache);
		iv.setDefaultImageResId(defaultid);
		iv.setErrorImageResId(errorid);
		iv.setImageUrl(path, imageLoader);
	}

	public static void loadImageWithColors(Context context, NetworkImageView iv,
								   String path, String defaultColor, String errorColor) {
		app = (AltemexDaemonApplication) context.getApplicationContext();
		memoryCache = ImageMemoryCache.getInstance();
		imageLoader = new ImageLoader(app.requestQueue, memoryCache);
		// Color.parseColor accepts strings such as #RRGGBB and throws IllegalArgumentException on
		// input it cannot parse.
		iv.setBackgroundColor(Color.parseColor(defaultColor));
		iv.setErrorImageResId(Color.parseColor(errorColor));
		iv.setImageUrl(path, imageLoader);
	}
}
