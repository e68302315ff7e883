/*
 * Hosts a FloatView that opens MainActivity when clicked. onCreate shows the view and then hides
 * it if the widget switch is off. Later action_pop_visible and action_pop_gone intents from
 * MonitorService toggle it through onStartCommand. A main-thread loop re-arms a restart alarm
 * every two seconds while created is true. onDestroy clears that flag, removes the view and starts
 * the service again.
 */
package com.altemex.daemon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;

import com.altemex.daemon.activity.MainActivity;
import com.altemex.daemon.util.DaemonLog;
import com.altemex.daemon.view.FloatView;

public class PopService extends Service {
    public static final String ACTION_START = "com.altemex.daemon.service.action.START";

    private static final String POP_PREFS_NAME = "shared_pop_services";
    private static final int CHECK_DELAY_MS = 2000;
    private String className = PopService.class.getName();
    private String packageName = "com.altemex.daemon";
    private static final int ALARM_INTERVAL_MS = 10 * 1000;
    /**
     * Read by the alarm loop, which stops at its next tick once onDestroy sets this to false.
     */
    private boolean created = false;
    private Handler checkHandler;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private FloatView floatView;


    @Override
    public void onCreate() {
        // As in MonitorService, the posted Runnable runs after onCreate returns, when created is
        // already true.
        scheduleAlarm();
        created = true;
        floatView = new FloatView(this);
        floatView.setOnClickListener(floatClickListener);
        SharedPreferences prefs = getSharedPreferences("shared_daemon",MODE_PRIVATE);
        DaemonLog.logVerbose("ptq","floatView-->onCreate");
        // The view is always shown first and then hidden when the switch is off, so it exists and
        // later actions can toggle it.
        showFloatView();
        boolean widgetEnabled = prefs.getBoolean("shared_widget_switch", true);
        if(!widgetEnabled){
            floatView.viewGone();
        }
        super.onCreate();
    }
    private View.OnClickListener floatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        // Alarm and restart intents carry no action or ACTION_START. They fall through unchanged
        // and only serve to keep the service started.
        if(floatView !=null && action !=null) {
            if (action.equals("action_pop_visible")) {
                floatView.viewVisible();
            } else if (action.equals("action_pop_gone")) {
                floatView.viewGone();
            }
        }
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }

    private void scheduleAlarm() {
        final Intent intent = new Intent(getApplicationContext(), PopService.class);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (checkHandler == null) {
            checkHandler = new Handler();
        }
        checkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
                    // The alarm is 10 s ahead but re-armed every 2 s with the same PendingIntent,
                    // so it fires only when the loop has stopped for 10 s.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS, pintent);
                    checkHandler.postDelayed(this, CHECK_DELAY_MS);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        created = false;
        if(floatView !=null) {
            floatView.removeViewPosition();
        }
        // This starts a new instance, so onCreate runs again and re-creates the view and the alarm
        // loop.
        startService(new Intent(this, PopService.class).setAction(ACTION_START));
    }

    /**
     * Depends on floatView having been built in onCreate.
     */
    public void showFloatView(){
        DaemonLog.logVerbose("ptq","floatView-->show");
        floatView.show();

    }

}
