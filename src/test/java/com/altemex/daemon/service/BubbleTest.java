/*
 * Robolectric tests for the overlay bubble that PopService adds to the WindowManager, and for
 * MonitorService, which tells PopService to show or hide it and starts or stops the wake-up
 * service. Three helpers share the work: bubble() finds the bubble among the views the window
 * manager holds, onTop() fakes which process is running, and started() drains the service starts
 * recorded since its last call. Robolectric only records startService calls, so the tests hand the
 * recorded intents to PopService.onStartCommand themselves. They also advance the main looper so
 * that the monitor's posted checks run.
 */
package com.altemex.daemon.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.altemex.daemon.R;
import com.altemex.daemon.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating bubble over other apps, and the monitor that shows it on the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private View bubble() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The shadow lists every view added to the window manager. The bubble is the one that
		// holds the R.id.iv_tpad_icon view, and null comes back when no view does.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View bubble = null;
		for (View view : views) {
			if (view.findViewById(R.id.iv_tpad_icon) != null) {
				// Fails the test if a second view also holds the icon, so the bubble must be added
				// only once.
				assertTrue(bubble == null);
				bubble = view;
			}
		}
		return bubble;
	}

	@Test
	public void theBubbleShowsOverOtherAppsAndATapOpensMain() {
		Robolectric.buildService(PopService.class).create();
		View bubble = bubble();
		// TYPE_SYSTEM_ALERT is the window type that lets the bubble draw over other apps.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ((WindowManager.LayoutParams) bubble.getLayoutParams()).type);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		View icon = bubble.findViewById(R.id.iv_tpad_icon);
		// The finger goes down at (60,60) and up at (62,61) 50 ms later, a move of 2 by 1 pixels.
		// The test expects a move this small to count as a tap and open MainActivity.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 62, 61, 0));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void theAppStartsTheMonitorWhichShowsTheBubbleOnTheLauncherOnlyAndWakesUpWithTheScreen() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Setting up MainActivity must have started MonitorService with no action, which is why
		// the key ends in null.
		started("MonitorService:null");
		PopService pop = Robolectric.buildService(PopService.class).create().get();
		View bubble = bubble();
		// commit() writes at once, so the wake-up switch is already on when the monitor is created
		// below. Later steps expect the monitor to stop or start the wake-up service because this
		// switch is on.
		app.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE).edit()
				.putBoolean("shared_wakeup_device_switch", true).commit();

		onTop("com.example.mail");
		Robolectric.buildService(MonitorService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Intent> started = started("PopService:action_pop_gone", "USCUnderstanderService:action_stop_wakeup");
		// The recorded intent is delivered by hand here. The startIds 2 and 3 only keep each call
		// distinct.
		pop.onStartCommand(started.get("PopService:action_pop_gone"), 0, 2);
		assertEquals(View.GONE, bubble.getVisibility());

		onTop("com.android.launcher3");
		// Advancing the clock 2 s lets the monitor's next check run, so the test relies on that
		// check coming within 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		pop.onStartCommand(started("PopService:action_pop_visible").get("PopService:action_pop_visible"), 0, 3);
		assertEquals(View.VISIBLE, bubble.getVisibility());

		onTop("com.example.mail");
		// Makes KeyguardManager.inKeyguardRestrictedInputMode() return true, so the screen reads
		// as locked. With the switch on and a non-launcher app on top, the test then expects the
		// monitor to start the wake-up service.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		started("USCUnderstanderService:action_start_wakeup");
	}

	private void onTop(String packageName) {
		ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo();
		top.processName = packageName;
		// Replaces the whole process list with this one entry, so it is the only process the
		// ActivityManager reports.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(top));
	}

	/** The services started since the last call, by "Class:action"; those named must be among them. */
	private Map<String, Intent> started(String... expected) {
		Map<String, Intent> started = new HashMap<String, Intent>();
		Intent intent;
		// Draining the queue means each call sees only the starts made since the previous call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The key drops everything up to the last dot of the short class name. A PopService
			// start with action action_pop_gone becomes "PopService:action_pop_gone", and a start
			// with no action ends in ":null". A later start with the same key replaces the earlier
			// intent.
			started.put(intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + intent.getAction(), intent);
		}
		for (String name : expected) {
			assertTrue(name + " in " + started.keySet(), started.containsKey(name));
		}
		return started;
	}

	@Test
	public void bothServicesKeepThemselvesAliveAndTheMonitorFindsTheLauncherBehindThisApp() {
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
		self.processName = app.getPackageName();
		// This app's own process comes first in the list and the launcher second. The test expects
		// the monitor to look past its own process, find the launcher and so ask for the bubble to
		// be shown.
		self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		ActivityManager.RunningAppProcessInfo launcher = new ActivityManager.RunningAppProcessInfo();
		launcher.processName = "com.android.launcher3";
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(self, launcher));
		ServiceController<PopService> pop = Robolectric.buildService(PopService.class).create();
		Robolectric.buildService(MonitorService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		started("PopService:action_pop_visible");
		List<String> alarmed = new ArrayList<String>();
		// Collects the target class of each scheduled alarm's PendingIntent; both services must
		// have set one.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			alarmed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(alarmed.toString(), alarmed.contains(PopService.class.getName()) && alarmed.contains(MonitorService.class.getName()));
		pop.destroy(); // restarts itself
		// The restart shows up as a PopService start whose action is ACTION_START.
		started("PopService:" + PopService.ACTION_START);
	}
}
