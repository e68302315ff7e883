package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK's agent (com.umeng.message.PushAgent): enabling push gives this device
 * a registration id, kept in the app's preferences; the service class named here is the one a
 * message is delivered to by starting it with the message JSON as its "body" extra.
 */
public class PushAgent {

	static final String PREFS = "push_agent";
	static final String KEY_ID = "registration_id";
	private static PushAgent instance;
	private Context context;
	private Class<?> intentServiceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void enable() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY_ID)) {
			prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
		intentServiceClass = serviceClass;
	}
}
