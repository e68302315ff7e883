package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's event call (com.umeng.analytics.MobclickAgent): an event is
 * written to the log, nothing is sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", context.getPackageName() + " event " + eventId);
	}
}
