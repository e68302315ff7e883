package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's message service base (com.umeng.message.UmengBaseIntentService):
 * each start of the service is one message, handed to onMessage with the start intent, whose
 * "body" extra holds the message JSON.
 */
public abstract class UmengBaseIntentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	protected void onMessage(Context context, Intent intent) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
