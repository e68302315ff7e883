/*
 * Robolectric test of MyPushService. deliver() starts the service with a message JSON as its
 * "body" extra and returns every notification posted so far. Because that list accumulates, the
 * checks depend on the order of the two deliveries.
 */
package com.altemex.daemon.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.altemex.daemon.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message posts a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<Notification> deliver(String body) {
		Intent message = new Intent(app, MyPushService.class).putExtra("body", body);
		// startCommand(0, 1) calls onStartCommand with the start intent built here, so the body
		// reaches the service.
		Robolectric.buildService(MyPushService.class, message).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aMessageWithATypePostsANotificationThatOpensTheApp() throws Exception {
		// A message whose extra has no "type" posts nothing. The list is therefore still empty,
		// and the second delivery accounts for the single notification below.
		assertTrue(deliver("{\"custom\":\"新功能上线\",\"extra\":{\"message\":\"小精灵\"}}").isEmpty());

		List<Notification> posted = deliver("{\"custom\":\"新功能上线\",\"extra\":{\"type\":\"1\",\"message\":\"小精灵\"}}");
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("小精灵", shadowOf(notification).getContentTitle().toString());
		assertEquals("新功能上线", shadowOf(notification).getContentText().toString());
		// Sending the content intent starts the activity, which Robolectric records instead of
		// launching.
		notification.contentIntent.send();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
