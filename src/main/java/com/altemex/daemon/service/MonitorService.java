/*
 * Runs two main-thread loops. One re-arms an alarm that starts this service again. The other,
 * every two seconds, checks lock and screen state and the foreground app. A locked or dark screen
 * asks USCUnderstanderService to start wakeup; otherwise the "shared_monitor" flag stored by the
 * previous poll decides. A launcher-like foreground package sets that flag to true and asks
 * PopService to show its floating view; any other package sets it to false and hides the view.
 * isRunning is true from onCreate. onDestroy sets it to false and removes checkHandler's
 * callbacks, and the alarm loop then ends at its next tick.
 */
package com.altemex.daemon.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

public class MonitorService extends Service{


    /**
     * Each alarm is set 5 s ahead and the loop re-arms every 10 s, so one alarm fires between
     * re-arms. The service is started again about every 10 s, which recreates it if it was killed.
     */
    private static final int ALARM_REPEAT_MS = 10 * 1000;
    private static final int ALARM_DELAY_MS = 5 * 1000;
    private static final long POLL_INTERVAL_MS = 2 * 1000;

    private boolean isRunning;
    private Handler alarmHandler;
    private Handler checkHandler;

    private boolean wakeupEnabled;
    private SharedPreferences prefs;
    private boolean widgetEnabled;
    private static String LAUNCHER_KEYWORD = "launcher";
    private static String GOOGLE_SEARCH_KEYWORD = "googlequicksearchbox";
    private static String SMART_HOME_PKG = "com.nd.android.smarthome";
    private static String PANDA_LAUNCHER_PKG = "com.nd.android.pandahome2";
    private static String SONY_LAUNCHER_PKG = "com.sonyericsson.home";
    private static String GO_LAUNCHER_PKG = "com.gau.go.launcherex";
    private static String MIUI_LAUNCHER_PKG = "com.miui.home";
    private static String MIUI_LITE_PKG = "com.miui.miuilite";
    private static String QQ_LAUNCHER_PKG = "com.tencent.qlauncher";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // scheduleAlarm runs before isRunning is set, but its Runnable only executes after
        // onCreate returns, and by then the flag is true.
        scheduleAlarm();

        isRunning = true;
        startMonitoring();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Stops only the poll loop. The alarm loop stops itself by reading isRunning.
        checkHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void scheduleAlarm() {

        final Intent intent = new Intent(getApplicationContext(), MonitorService.class);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmHandler == null) {
            alarmHandler = new Handler();
        }
        alarmHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    // The same request code and intent give the same PendingIntent each time, so
                    // each set replaces the previous pending alarm.
                    PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
                    // 设置下一个闹钟，在5秒后
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_DELAY_MS, pintent);
                    alarmHandler.postDelayed(this, ALARM_REPEAT_MS);
                }
            }
        });

    }

    private void startMonitoring() {
        if (checkHandler == null) {
            checkHandler = new Handler();
        }
        // The same prefs field is reassigned by both toggle methods, and every assignment opens
        // the same "shared_daemon" file.
        prefs = getSharedPreferences("shared_daemon",
                MODE_PRIVATE);
        checkHandler.post(new Runnable() {
            @Override
            public void run() {
                KeyguardManager keymanager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                boolean inKeyguardRestrictedInputMode = keymanager.inKeyguardRestrictedInputMode();
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                boolean screenOn = powerManager.isScreenOn();
                if (inKeyguardRestrictedInputMode || !screenOn) {
                    toggleWakeupService(true);
                } else {
                    // The stored flag was written by the previous poll, so wakeup is started when
                    // the last foreground app was a launcher and stopped otherwise.
                    toggleWakeupService(prefs.getBoolean("shared_monitor", false));
                }

                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                // Fetched on every tick, but used only at KITKAT or below.
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
                String package_name = "";
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // The loop ends at the first IMPORTANCE_FOREGROUND entry, because package_name
                    // is then no longer empty.
                    List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
                    // The list holds background processes too, often this app first; the top app is
                    // the one in the foreground.
                    for (int i = 0; appList != null && i < appList.size() && TextUtils.isEmpty(package_name); i++) {
                        if (appList.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            package_name = appList.get(i).processName;
                        }
                    }
                } else if (runningTaskInfo != null && runningTaskInfo.size() >= 1) {
                    package_name = runningTaskInfo.get(0).topActivity.getPackageName();
                }
                // When no foreground package is found, the flag and the floating view are left
                // unchanged.
                if (!TextUtils.isEmpty(package_name)){
                    // Keyword entries match by substring, so "com.android.launcher3" matches
                    // LAUNCHER_KEYWORD. The package names match only exactly.
                    if (package_name.contains(LAUNCHER_KEYWORD) ||
                            package_name.equals(QQ_LAUNCHER_PKG) ||
                            package_name.equals(SMART_HOME_PKG) ||
                            package_name.equals(GO_LAUNCHER_PKG) ||
                            package_name.equals(PANDA_LAUNCHER_PKG) ||
                            package_name.equals(MIUI_LITE_PKG) ||
                            package_name.equals(MIUI_LAUNCHER_PKG) ||
                            package_name.contains(GOOGLE_SEARCH_KEYWORD) ||
                            package_name.equals(SONY_LAUNCHER_PKG)) {
                        // commit writes synchronously, so the next poll reads the new value.
                        prefs.edit().putBoolean("shared_monitor", true).commit();
                        toggleFloatWidget(true);
                    } else {
                        prefs.edit().putBoolean("shared_monitor", false).commit();
                        toggleFloatWidget(false);
                    }
                }
                // The loop re-posts itself only after the checks finish. An exception thrown
                // earlier in run would end it.
                checkHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        });
    }

    /**
     * Sends start or stop to USCUnderstanderService only when either the device or the app wakeup
     * switch is on; otherwise it sends nothing.
     */
    private void toggleWakeupService(boolean toggle) {
        prefs = getApplication().getSharedPreferences("shared_daemon",
                MODE_PRIVATE);
        boolean deviceWakeupEnabled = prefs.getBoolean("shared_wakeup_device_switch", false);
        boolean appWakeupEnabled = prefs.getBoolean("shared_wakeupA_app_switch", false);
        wakeupEnabled = deviceWakeupEnabled || appWakeupEnabled;
        if (toggle) {
            if (wakeupEnabled) {
                Intent service = new Intent(getApplicationContext(), USCUnderstanderService.class);
                service.setAction("action_start_wakeup");
                startService(service);
            }
        } else {
            if (wakeupEnabled) {
                Intent service = new Intent(getApplicationContext(), USCUnderstanderService.class);
                service.setAction("action_stop_wakeup");
                startService(service);
            }
        }
    }

    /**
     * Showing requires "shared_widget_switch", which defaults to true. Hiding is sent whatever the
     * switch says. Both are resent on every poll, even when nothing has changed.
     */
    private void toggleFloatWidget(boolean toggle) {
        prefs = getApplication().getSharedPreferences("shared_daemon",
                MODE_PRIVATE);
        widgetEnabled = prefs.getBoolean("shared_widget_switch", true);
        if (toggle) {
            if (widgetEnabled) {
                Intent service = new Intent(getApplicationContext(),
                        PopService.class);
                service.setAction("action_pop_visible");
                startService(service);
            }
        } else {
            Intent service = new Intent(getApplicationContext(),
                    PopService.class);
            service.setAction("action_pop_gone");
            startService(service);
        }
    }
}
