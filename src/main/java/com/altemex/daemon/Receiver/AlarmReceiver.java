package com.altemex.daemon.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altemex.daemon.activity.AlarmActivity;

/**
 * Receives the alarm that AlarmScheduler set and opens the ringing screen for its "id".
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ring = new Intent(context, AlarmActivity.class);
		// A receiver's context is not an activity, and starting an activity from it needs a new
		// task.
		ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// An alarm intent without an "id" opens the screen with 0.
		ring.putExtra("id", intent.getIntExtra("id", 0));
		context.startActivity(ring);
	}
}
