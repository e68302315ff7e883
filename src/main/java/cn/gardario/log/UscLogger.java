/*
 * Writes the SDK's error and debug lines to Android's log under one tag.
 */
package cn.gardario.log;

import android.util.Log;

/**
 * The SDK's log.
 */
public class UscLogger {

	private static final String TAG = "USC";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
