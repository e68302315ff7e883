/*
 * Rings a single stored alarm full-screen, over the lock screen, choosing it by the intent's "id"
 * extra. onCreate sets the window flags, builds the views, loads the alarm and takes a wake lock.
 * Building the views starts a background thread; every 300 ms it advances stage and posts to
 * handler, which shows one of three circles. initAlarm shows the current time, the date and the
 * tip. It then either asks USCUnderstanderService to speak the tip and rings when that service
 * broadcasts an end or an error, or rings and vibrates at once. Cancel just closes the screen;
 * snooze stores and schedules a one-off copy ten minutes later; onDestroy releases everything
 * onCreate took.
 */
package com.altemex.daemon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.daemon.R;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.model.Alarm;
import com.altemex.daemon.service.USCUnderstanderService;
import com.altemex.daemon.util.AlarmScheduler;
import com.altemex.daemon.util.AppUtils;
import com.altemex.daemon.util.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmActivity extends Activity implements View.OnClickListener{

    DatabaseHelper dbHelper;
    TextView      timeText, dateText, tipText;
    /**
     * Set when initAlarm runs; saveSnoozeAlarm moves it ten minutes ahead and onClick schedules
     * the snooze from the moved value.
     */
    Calendar      calendar;
    AlarmScheduler scheduler;
    /**
     * One entry per system alarm tone, in cursor order; an alarm's ring position indexes this
     * list, so it must be below the device's tone count.
     */
    List<Ringtone> ringtones;
    Button        cancelButton, waitButton;
    ImageView     firstCircle,  secondCircle,  thirdCircle;
    Handler       handler;
    /**
     * Current circle, 0 to 2; written on stageThread through advanceStage and read on the main
     * thread in handler.
     */
    int           stage;
    Vibrator      vibrator;
    Alarm alarm;
    PowerManager.WakeLock wakeLock;
    BroadcastReceiver ttsReceiver;
    Thread        stageThread;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        Window win = getWindow();  
	        // Translucent status and navigation bars are requested only on KitKat and later.
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){  
	          getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
	          getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);   
	        }  
	            // These let the screen appear over the keyguard, dismiss it, switch the display on
	            // and keep it on while ringing.
	            int flags=WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD  
	                 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  
	                 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  
	                 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;  
	        win.addFlags(flags);  
		setContentView(R.layout.activity_clock);
		initViews();
		initAlarm();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; it has no timeout and is
		// held until onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
		wakeLock.acquire();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        timeText = (TextView) findViewById(R.id.text_time);
        dateText = (TextView) findViewById(R.id.text_date);
        tipText = (TextView) findViewById(R.id.text_tip);
        cancelButton = (Button) findViewById(R.id.button_cancle);
        waitButton = (Button) findViewById(R.id.button_wait);
        firstCircle = (ImageView) findViewById(R.id.circle1);
        secondCircle = (ImageView) findViewById(R.id.circle2);
        thirdCircle = (ImageView) findViewById(R.id.circle3);
        cancelButton.setOnClickListener(this);
        waitButton.setOnClickListener(this);
        
        // Cycles the three circle images every 300 ms until onDestroy interrupts it
        stageThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					try {
						while(true){
							Thread.sleep(300);
							AlarmActivity.this.advanceStage();
						}
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
        stageThread.start();
        
        // Created on the main thread, so handleMessage runs there; the message carries nothing and
        // the current stage is read when it is handled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (stage) {
                    case 0:
                        firstCircle.setVisibility(View.VISIBLE);
                        secondCircle.setVisibility(View.GONE);
                        thirdCircle.setVisibility(View.GONE);
                        break;
                    case 1:
                        firstCircle.setVisibility(View.GONE);
                        secondCircle.setVisibility(View.VISIBLE);
                        thirdCircle.setVisibility(View.GONE);
                        break;
                    case 2:
                        firstCircle.setVisibility(View.GONE);
                        secondCircle.setVisibility(View.GONE);
                        thirdCircle.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }

    public void initAlarm() {
		vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		scheduler = new AlarmScheduler(this);
		ringtones = loadRingtones();
		calendar = Calendar.getInstance();
		dbHelper = new DatabaseHelper(this, DaemonConstants.databaseName, null,
				DaemonConstants.databaseVersion);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The intent extra "id" selects the row and defaults to 0; if no row matches (the alarm was
		// deleted, or a one-off one's screen is made again), the screen closes. With several matches
		// the last row wins.
		Cursor c = db.rawQuery("select * from " + DaemonConstants.databaseName + " where alarm_id=" + getIntent().getIntExtra("id", 0), null);
		while (c.moveToNext()) {
			alarm = new Alarm();
			alarm.setAlarm_id(c.getInt(c.getColumnIndex(DaemonConstants.alarmIdKey)));
			alarm.setOpenTip(c.getInt(c.getColumnIndex(DaemonConstants.openTipKey)));
			alarm.setType(c.getInt(c.getColumnIndex(DaemonConstants.typeKey)));
			alarm.setRepeat(c.getString(c.getColumnIndex(DaemonConstants.repeatKey)));
			alarm.setRepeatString(c.getString(c.getColumnIndex(DaemonConstants.repeatStringKey)));
			alarm.setTime(c.getString(c.getColumnIndex(DaemonConstants.timeKey)));
			alarm.setTip(c.getString(c.getColumnIndex(DaemonConstants.tipKey)));
			alarm.setOpen(c.getInt(c.getColumnIndex(DaemonConstants.openKey)));
			alarm.setRingPosition(c.getInt(c.getColumnIndex(DaemonConstants.ringPositionKey)));
			alarm.setSetTime(c.getString(c.getColumnIndex(DaemonConstants.setTimeKey)));
		}
		c.close();
		if (alarm == null) {
			finish();
			return;
		}
		// Hour and minute are padded to two digits, so 7:05 shows as "07:05".
		Calendar now = Calendar.getInstance();
		String hour = now.get(Calendar.HOUR_OF_DAY) + "";
		String minute = now.get(Calendar.MINUTE) + "";
		if (now.get(Calendar.HOUR_OF_DAY) < 10) {
			hour = "0" + now.get(Calendar.HOUR_OF_DAY);
		}
		if (now.get(Calendar.MINUTE) < 10) {
			minute = "0" + now.get(Calendar.MINUTE);
		}
		timeText.setText(hour + ":" + minute);
		// Calendar.MONTH counts from 0, hence the +1 (index 2 prints 3); month and day are not
		// padded here.
		dateText.setText(now.get(Calendar.YEAR) + "年"
				+ (now.get(Calendar.MONTH) + 1) + "月"
				+ now.get(Calendar.DAY_OF_MONTH) + "日");
		tipText.setText(alarm.getTip());
		// Speech comes first only when openTip is 1, the network is up and the tip is non-empty;
		// each other branch rings and vibrates immediately.
		if(alarm.getOpenTip() == 1){
			if(AppUtils.isNetworkConnected(this)){
				if(!TextUtils.isEmpty(alarm.getTip())){
					playTts(getResources().getString(R.string.rightnow) + alarm.getTip());
					ttsReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							switch (intent.getAction()) {
							case "broadcast_tts_end":
								break;
							case "broadcast_tts_error":
								break;
							default:
								return;
							}
							// Ringing starts only after the speech service reports end or error,
							// so the tip is spoken before the ringtone, which then loops.
							enableLooping(ringtones.get(alarm.getRingPosition()));
							ringtones.get(alarm.getRingPosition()).play();
							// Pattern: wait 1000 ms, on 50, off 50, on 100, off 50; repeat index 0
							// loops it from the start until vibrator.cancel() in onDestroy.
							vibrator.vibrate(new long[] { 1000, 50, 50, 100, 50 }, 0);
						}
					};
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("broadcast_tts_end");
					intentFilter.addAction("broadcast_tts_error");
					// Registered only on the speech path; onDestroy unregisters it only when it is
					// non-null.
					registerReceiver(ttsReceiver, intentFilter);
				}else{
					enableLooping(ringtones.get(alarm.getRingPosition()));
					ringtones.get(alarm.getRingPosition()).play();
					vibrator.vibrate(new long[] { 1000, 50, 50, 100, 50 }, 0);
				}
			}else{
				enableLooping(ringtones.get(alarm.getRingPosition()));
				ringtones.get(alarm.getRingPosition()).play();
				vibrator.vibrate(new long[] { 1000, 50, 50, 100, 50 }, 0);
			}
		}else{
			enableLooping(ringtones.get(alarm.getRingPosition()));
			ringtones.get(alarm.getRingPosition()).play();
			vibrator.vibrate(new long[] { 1000, 50, 50, 100, 50 }, 0);
		}
		// Runs right after ringing starts, so a one-off row is already gone while the screen
		// shows; snooze works from the in-memory alarm. Delete or broadcast failures are ignored.
		if (alarm.getType() == 0) {
			try {
				db.delete(DaemonConstants.databaseName, "alarm_id=?", new String[] { getIntent().getIntExtra("id", 0) + "" });
                Intent intent = new Intent();
                intent.setAction("broadcast_alarm_delete");
                // Listeners get the removed id so they can drop the alarm too.
                intent.putExtra("id", getIntent().getIntExtra("id", 0));
                sendBroadcast(intent);
			} catch (Exception e) {
			}
		} else if (alarm.getType() == 2) {
			// A weekly alarm is set one ring at a time: set its next chosen day.
			scheduler.scheduleAlarm(Long.parseLong(alarm.getSetTime()), alarm.getAlarm_id(), 2, alarm.getRepeatString());
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancle:
			// Only the chosen tone is stopped here; finish() leads to onDestroy, which stops any
			// other playing tone and the vibration.
			ringtones.get(alarm.getRingPosition()).stop();
			finish();
			break;
		case R.id.button_wait:
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			saveSnoozeAlarm(db);
			// last_insert_rowid() is per connection, so it must run on the same database right
			// after the insert; with "from" the table it yields one identical row per table row,
			// and the first is read.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from "
					+ DaemonConstants.databaseName, null);
			// Stays -1 only if the query returns no row.
			int newAlarmId = -1;
			if (cursor.moveToFirst()) {
				newAlarmId = cursor.getInt(0);
			}
			cursor.close();
			// calendar was already moved ten minutes ahead inside saveSnoozeAlarm, so the snooze
			// is scheduled for ten minutes after the activity opened, as the one-off row it saved.
			scheduler.scheduleAlarm(calendar.getTimeInMillis(), newAlarmId, 0, "");
			calendar.setTimeInMillis(calendar.getTimeInMillis() + 60 * 1000);
			ringtones.get(alarm.getRingPosition()).stop();
			finish();
			break;
		}
	}

	/**
	 * Hands the text to USCUnderstanderService as "extra_tts_text" with action "action_play_tts";
	 * completion comes back as the broadcasts registered in initAlarm.
	 */
	public void playTts(String tipString) {
		Intent intent = new Intent();
		intent.putExtra("extra_tts_text", tipString);
		intent.setClass(this, USCUnderstanderService.class);
		intent.setAction("action_play_tts");
		startService(intent);
	}

	/**
	 * Inserts an enabled one-off row that keeps the ringing alarm's tone, tip and speech setting.
	 * As a side effect it advances calendar by ten minutes, which onClick relies on when
	 * scheduling.
	 */
	public void saveSnoozeAlarm(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(DaemonConstants.typeKey, 0);
		values.put(DaemonConstants.repeatStringKey, "");
		// Minute overflow carries one hour, 23 wrapping to 0, e.g. 23:55 becomes "00:05"; both are
		// zero-padded as the add screen writes them, so 9:02 becomes "09:12".
		int minute = calendar.get(Calendar.MINUTE) + 10;
		if (minute < 60) {
			values.put(DaemonConstants.timeKey, String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), minute));
		} else {
			values.put(DaemonConstants.timeKey, String.format("%02d:%02d", (calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24,
					minute - 60));
		}
		// Stored as a string of epoch milliseconds, ten minutes after calendar.
		values.put(DaemonConstants.setTimeKey, (calendar.getTimeInMillis() + 1000 * 60 * 10)
				+ "");
		values.put(DaemonConstants.ringPositionKey, alarm.getRingPosition());
		values.put(DaemonConstants.openKey, 1);
		values.put(DaemonConstants.openTipKey, alarm.getOpenTip());
		calendar.setTimeInMillis(calendar.getTimeInMillis() + 10 * 60 * 1000);
		// The repeat column holds the snooze date as a padded month-day label; month index 2, day
		// 7 gives "03月07日".
		String monthString = (calendar.get(Calendar.MONTH) + 1) + "";
		String dayString = calendar.get(Calendar.DAY_OF_MONTH) + "";
		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			monthString = "0" + monthString;
		}
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			dayString = "0" + dayString;
		}
		values.put(DaemonConstants.repeatKey, monthString + "月" + dayString + "日");
		values.put(DaemonConstants.tipKey, alarm.getTip());
		// alarmIdKey is the null-column hack; the row's id is assigned by the database.
		db.insert(DaemonConstants.databaseName, DaemonConstants.alarmIdKey, values);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds one Ringtone per row of the system alarm-tone cursor, by position.
     */
    public List<Ringtone> loadRingtones() {
        List<Ringtone> tempRingTones = new ArrayList<Ringtone>();
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        int count = cursor.getCount();
        for (int position = 0; position < count; position++) {
            tempRingTones.add(manager.getRingtone(position));
        }
        return tempRingTones;
    }

    /**
     * Cycles 0, 1, 2, 0 and so on; it runs on stageThread and only posts a message, so the views
     * change on the main thread.
     */
    public void advanceStage() {
        if (stage < 2) {
            stage++;
        } else {
            stage = 0;
        }
        handler.sendMessage(handler.obtainMessage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
        stageThread.interrupt();
        if (ttsReceiver != null) {
            unregisterReceiver(ttsReceiver);
        }
        if (alarm != null) {
            ringtones.get(alarm.getRingPosition()).stop();
        }
        for (int i = 0; i < ringtones.size(); i++) {
            if (ringtones.get(i).isPlaying()) {
                ringtones.get(i).stop();
            }
        }
        wakeLock.release();
        vibrator.cancel();
    }

	// Sets looping on the ringtone's internal MediaPlayer via reflection (API 28+: its own setLooping);
	// the field is mAudio on early platforms, mLocalPlayer on later ones, null when the tone plays remotely
	private void enableLooping(Ringtone r) {
		// From API 28 Ringtone exposes setLooping directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			r.setLooping(true);
			return;
		}
		Field playerField;
		try {
			try {
				playerField = Ringtone.class.getDeclaredField("mAudio");
			} catch (NoSuchFieldException e) {
				playerField = Ringtone.class.getDeclaredField("mLocalPlayer");
			}
			// The field is private; if it is missing or unreadable the error is logged and the
			// tone still plays, but without looping.
			playerField.setAccessible(true);
			MediaPlayer player = (MediaPlayer) playerField.get(r);
			if (player != null) {
				player.setLooping(true);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
}
