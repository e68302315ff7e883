package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the push SDK's registrar (com.umeng.message.UmengRegistrar): answers the
 * registration id that PushAgent.enable() gave this device, "" before that.
 */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_ID, "");
	}
}
