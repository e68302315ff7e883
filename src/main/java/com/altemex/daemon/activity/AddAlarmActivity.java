/*
 * Edits one alarm. The form starts at the current time, or at a stored row when an "id" extra is
 * given, and lets the user change the date, time, repeat cycle, ring and spoken tip before writing
 * the row and scheduling it. onCreate runs bindViews, initDefaults and loadAlarm in that order,
 * because loadAlarm overwrites the defaults and uses the dbHelper and calendar that initDefaults
 * creates. The fields cycleType, weekDays, label, alarmTime, ringPosition, openTip and rowId are
 * filled by the pickers, by child-screen results and by loadAlarm, and the commit reads them.
 * Committing inserts a row when rowId is -1, otherwise it updates the row and broadcasts, and then
 * hands alarmTime, rowId, cycleType and weekDays to AlarmScheduler.
 */
package com.altemex.daemon.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altemex.daemon.R;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.util.AlarmScheduler;
import com.altemex.daemon.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddAlarmActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	RelativeLayout cycleLayout, dateLayout,timeLayout, bellLayout;
	ImageView backImage, commitImage;
	TextView timeText, cycleText, ringText, dateText;
	EditText tipEdit;
	ToggleButton bobaoToggle;
	
	/**
	 * 0 is a one-time alarm, 1 is every day and 2 is chosen weekdays, as set in onActivityResult
	 * or read from typeKey in loadAlarm; it starts at 0.
	 */
	int cycleType ;
	/**
	 * 1 when the speak-tip toggle is checked, 0 otherwise. It is stored under openTipKey.
	 */
	int openTip;
	/**
	 * Index into the ring list built in onActivityResult, where entry 0 is the app default title;
	 * stored under ringPositionKey.
	 */
	int ringPosition = 0;
	/**
	 * Epoch milliseconds of the next firing, set to now by initDefaults and then changed by either
	 * picker or by loadAlarm; the commit compares it with the clock.
	 */
	long alarmTime;
	/**
	 * -1 until a row exists; the commit inserts while it is -1 and updates otherwise.
	 */
	int rowId = -1;
	String timeString;
	String label;
	String tip;
	/**
	 * The "id" extra, or -1 when it is absent, in which case loadAlarm reads nothing.
	 */
	int alarmId;
	/**
	 * Shared by both pickers, so a date set in one survives a time change in the other, and the
	 * reverse.
	 */
	Calendar calendar;
	DatabaseHelper dbHelper;
	AlarmScheduler scheduler;
	/**
	 * Empty unless a weekly cycle was chosen or loaded; it is stored under repeatStringKey and
	 * passed to the scheduler.
	 */
	String weekDays = "";// 设置提醒的周几

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alarm);
		alarmId = getIntent().getIntExtra("id", -1);
		bindViews();
		initDefaults();
		// Must follow initDefaults, since it uses dbHelper and overwrites calendar, alarmTime and
		// the texts set there.
		loadAlarm();
	}
	
	public void bindViews() {
		cycleLayout = (RelativeLayout) findViewById(R.id.re_cycle);
		dateLayout = (RelativeLayout) findViewById(R.id.re_date);
		timeLayout = (RelativeLayout) findViewById(R.id.re_time);
		bellLayout = (RelativeLayout) findViewById(R.id.re_bell);
		backImage = (ImageView) findViewById(R.id.ima_back);
		commitImage = (ImageView) findViewById(R.id.ima_commit);
		
		timeText = (TextView) findViewById(R.id.text_time);
		cycleText = (TextView) findViewById(R.id.text_cycle);
		ringText = (TextView) findViewById(R.id.text_ring);
		dateText = (TextView) findViewById(R.id.text_date);

		tipEdit = (EditText) findViewById(R.id.edit_tip);
		bobaoToggle = (ToggleButton) findViewById(R.id.toggle_bobao);
		
		cycleLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		bellLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		commitImage.setOnClickListener(this);
		bobaoToggle.setOnCheckedChangeListener(this);
	}
	
	public void initDefaults() {
		calendar = Calendar.getInstance();
		// alarmTime starts at now, so a one-time alarm committed without a new time is already in
		// the past and is refused.
		alarmTime = calendar.getTimeInMillis();
		dbHelper = new DatabaseHelper(this, DaemonConstants.databaseName,
				null, DaemonConstants.databaseVersion);
		scheduler = new AlarmScheduler(this);

		// Values below 10 get a leading zero, so 9:05 shows as "09:05".
		String hour = calendar.get(Calendar.HOUR_OF_DAY) > 9 ? calendar
				.get(Calendar.HOUR_OF_DAY)
				+ "" : "0" + calendar.get(Calendar.HOUR_OF_DAY);
		String min = calendar.get(Calendar.MINUTE) > 9 ? calendar
				.get(Calendar.MINUTE) + "" : "0" + calendar.get(Calendar.MINUTE);
		timeText.setText(hour + ":" + min);

		// MONTH is zero-based, hence the +1; March 7 shows as "03月07日".
		String month = (calendar.get(Calendar.MONTH) + 1) + "";
		String date = calendar.get(Calendar.DATE) + "";

		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			month = "0" + (calendar.get(Calendar.MONTH) + 1);
		}
		if (calendar.get(Calendar.DATE) < 10) {
			date = "0" + calendar.get(Calendar.DATE);
		}

		dateText.setText(month + "月" + date + "日");
	}

	@Override
	public void onClick(View v) {
		// In both branches that start an activity, setClass points this intent at an activity of
		// this app; the other branches ignore it.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		switch (v.getId()) {
		case R.id.re_cycle:
			intent.setClass(this, SelectCycleActivity.class);
			// Both child screens use request code 0, so onActivityResult tells them apart by
			// result code.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		case R.id.re_date:
			showDatePicker();
			break;
		case R.id.re_time:
			showTimePicker();
			break;
		case R.id.re_bell:
			intent.setClass(this, RingActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.right_in, R.anim.zoomout);
			break;
		case R.id.ima_back:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.right_out);
			break;
		case R.id.ima_commit:
			// Only a past time is adjusted. A one-time alarm is refused with a toast and nothing
			// is saved. A daily alarm moves forward one day, so 07:00 committed at 08:00 fires
			// tomorrow at 07:00. A weekly alarm passes to the scheduler unchanged.
			long currentTime = System.currentTimeMillis();
			if (currentTime > alarmTime) {
				switch (cycleType) {
				case 0:
					if (currentTime > alarmTime) {
						Toast.makeText(
								AddAlarmActivity.this,getResources().getString(R.string.alarm_commit_text), Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case 1:
					if (currentTime > alarmTime) {
						alarmTime += AlarmManager.INTERVAL_DAY;
					}
					break;
				}
			}
			if (rowId == -1) {
				saveAlarm(dbHelper.getReadableDatabase());
				// last_insert_rowid returns the id of the row saveAlarm just inserted on this
				// connection, which becomes rowId for scheduling.
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select last_insert_rowid() from "
								+ DaemonConstants.databaseName, null);
				if (cursor.moveToFirst()) {
					rowId = cursor.getInt(0);
				}
				cursor.close();
			} else {

				try {
					// What is on screen now, read as saveAlarm reads it; a weekly label ("周 一 三") is the
					// loaded or newly chosen one, since the screen shows the loaded repeatString.
					timeString = timeText.getText().toString();
					// Follows saveAlarm's choice: the date text for a one-time alarm, the held
					// label for a weekly one, and the cycle text otherwise.
					label = cycleType == 0 ? dateText.getText().toString() : cycleType == 2 ? label : cycleText.getText().toString();
					tip = tipEdit.getText().toString().trim();
					ContentValues values = new ContentValues();
					values.put(DaemonConstants.typeKey, cycleType);
					values.put(DaemonConstants.repeatKey, label);
					values.put(DaemonConstants.repeatStringKey, weekDays);
					values.put(DaemonConstants.timeKey, timeString);
					// Stored as text; loadAlarm parses it back with Long.parseLong.
					values.put(DaemonConstants.setTimeKey, alarmTime + "");
					values.put(DaemonConstants.ringPositionKey, ringPosition);
					// Saving always sets the open flag to 1, whether inserting or updating.
					values.put(DaemonConstants.openKey, 1);
					values.put(DaemonConstants.openTipKey, openTip);
					values.put(DaemonConstants.tipKey, tip);
					dbHelper.getReadableDatabase().update(
							DaemonConstants.databaseName, values, "alarm_id="
									+ rowId, null);
					
					//修改完成闹钟提示信息发送广播
					Intent alarmBroadcast = new Intent();
					// Only the update path broadcasts; a new alarm sends nothing.
					alarmBroadcast.setAction("broadcast_sms_content");
					alarmBroadcast.putExtra("id", rowId);
					sendBroadcast(alarmBroadcast);
					
				} catch (Exception e) {
				}

			}
			// Runs after either path, using alarmTime after any one-day shift, and the screen then
			// closes.
			scheduler.scheduleAlarm(alarmTime, rowId, cycleType, weekDays);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// openTip mirrors the toggle, whether the user flips it or loadAlarm sets it.
		if (isChecked) {
			openTip = 1;
		} else {
			openTip = 0;
		}
	}

	public void showTimePicker() {
		// Opens at the calendar's time, which is now for a new alarm or the stored time after
		// loadAlarm.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// 回调函数
		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// Each part below 10 gets a leading zero, so 7 and 5 show as "07:05".
				if (hourOfDay < 10 && minute < 10) {
					timeText.setText("0" + hourOfDay + ":0" + minute);
				} else if (hourOfDay < 10 && minute >= 10) {
					timeText.setText("0" + hourOfDay + ":" + minute);
				} else if (hourOfDay >= 10 && minute < 10) {
					timeText.setText(hourOfDay + ":" + "0" + minute);
				} else {
					timeText.setText(hourOfDay + ":" + minute);
				}

				// Only a daily alarm, which has no date, starts again from now; otherwise the date
				// chosen in the date picker stays.
				if (cycleText.getText().toString()
						.equals(getString(R.string.every_day))) {
					calendar.setTimeInMillis(System.currentTimeMillis());
					if (calendar.get(Calendar.HOUR_OF_DAY) > hourOfDay
							|| (calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay
									&& calendar.get(Calendar.MINUTE) > minute)) {
						// A lenient Calendar rolls the extra hours into the next day, so choosing
						// 07:00 at 22:30 sets hour 31 today, which is 07:00 tomorrow.
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay + 24);
					} else {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					}
				} else {
					// For the other cycles only the hour and minute change and the date is kept;
					// the commit check deals with a past time.
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				}
				calendar.set(Calendar.MINUTE, minute);
				// Seconds and milliseconds are cleared so the alarm fires on the minute.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				alarmTime = calendar.getTimeInMillis();

			}
		};

		TimePickerDialog timePickerDialog = new TimePickerDialog(
				AddAlarmActivity.this, onTimeSetListener, hour, min, true);
		timePickerDialog.show();
	}

	public void showDatePicker() {
		// Opens at the calendar's date, so a loaded alarm starts from its stored day.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int myYear, int myMonth,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, myYear);
				calendar.set(Calendar.MONTH, myMonth);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Only the date fields change, so alarmTime keeps the hour and minute already in
				// calendar.
				alarmTime = calendar.getTimeInMillis();

				// Same zero-padded month and day format as initDefaults.
				String month = (myMonth + 1) + "";
				String date = dayOfMonth + "";
				if (myMonth + 1 < 10) {
					month = "0" + (myMonth + 1);
				}
				if (dayOfMonth < 10) {
					date = "0" + dayOfMonth;
				}

				dateText.setText(month + "月" + date + "日");
			}
		};
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				this, onDateSetListener, year, month, day);
		datePickerDialog.show();

	}
	
	//插入数据 
	public void saveAlarm(SQLiteDatabase db) {
		// A new row takes the time, label and tip from what the screen shows now.
		timeString = timeText.getText().toString();

		// The cycle text is used unless the alarm is one-time, in which case the date text such as
		// "03月07日" replaces it.
		label = cycleText.getText().toString();
		if (cycleType == 0) {
			label = dateText.getText().toString();
		}
		tip = tipEdit.getText().toString().trim();

		ContentValues values = new ContentValues();
		values.put(DaemonConstants.typeKey, cycleType);
		values.put(DaemonConstants.repeatKey, label);
		values.put(DaemonConstants.repeatStringKey, weekDays);
		values.put(DaemonConstants.timeKey, timeString);
		values.put(DaemonConstants.setTimeKey, alarmTime + "");
		values.put(DaemonConstants.ringPositionKey, ringPosition);
		values.put(DaemonConstants.openKey, 1);
		values.put(DaemonConstants.openTipKey, openTip);
		values.put(DaemonConstants.tipKey, tip);
		db.insert(DaemonConstants.databaseName, DaemonConstants.alarmIdKey, values);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 0 && resultCode == 0 && intent != null)
        {
            // Both child screens are started with request code 0, so the result code tells them
            // apart. 0 is a cycle selection and 1 is a ring selection; a screen closed with no
            // result (code 0, no data) changes nothing.
            switch(intent.getIntExtra("type", 0))
            {
            case 0:
                dateLayout.setVisibility(View.VISIBLE);
                cycleText.setText(R.string.only_one);
                cycleType = 0;
                break;

            case 1:
                dateLayout.setVisibility(View.GONE);
                cycleText.setText(R.string.every_day);
                cycleType = 1;
                break;

            case 2:
                dateLayout.setVisibility(View.GONE);
                // Numbers 1 to 7 map to Monday through Sunday. For example, [1,3] shows "周 一 三"
                // and sets weekDays to "周一,周三,".
                ArrayList<Integer> notiWeeks = intent.getIntegerArrayListExtra("notiWeeek");
                // When the list extra is missing, weekDays and label keep their old values, but
                // cycleType still becomes 2.
                if(notiWeeks != null)
                {
                    String weekLabel = "周";
                    weekDays = "";
                    if(notiWeeks.contains(1))
                    {
                        weekLabel += " 一";
                        weekDays += "周一,";
                    }
                    if(notiWeeks.contains(2))
                    {
                        weekLabel += " 二";
                        weekDays += "周二,";
                    }
                    if(notiWeeks.contains(3))
                    {
                        weekLabel += " 三";
                        weekDays += "周三,";
                    }
                    if(notiWeeks.contains(4))
                    {
                        weekLabel += " 四";
                        weekDays += "周四,";
                    }
                    if(notiWeeks.contains(5))
                    {
                        weekLabel += " 五";
                        weekDays += "周五,";
                    }
                    if(notiWeeks.contains(6))
                    {
                        weekLabel += " 六";
                        weekDays += "周六,";
                    }
                    if(notiWeeks.contains(7))
                    {
                        weekLabel += " 日";
                        // Sunday gets no trailing comma, unlike the other days, so [6,7] gives
                        // "周六,周日".
                        weekDays += "周日";
                    }
                    cycleText.setText(weekLabel);
                    label = weekLabel;
                }
                cycleType = 2;
                break;
            }
        }else if (requestCode == 0 && resultCode == 1)// 获取铃声
        {
			// ringPosition indexes the list built below, whose entry 0 is the app default title.
			ringPosition = intent.getIntExtra("selectPosition", 0);

			RingtoneManager manager = new RingtoneManager(this);
			manager.setType(RingtoneManager.TYPE_ALARM);
			Cursor cursor = manager.getCursor();
			List<String> ringNames = new ArrayList<String>();
			ringNames.add(getResources().getString(R.string.app_default));
			// The default title comes first; because moveToFirst is followed by moveToNext, titles
			// are added starting from the cursor's second row.
			if (cursor.moveToFirst()) {
				while (cursor.moveToNext()) {
					ringNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				}
			}
			ringText.setText(ringNames.get(ringPosition));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the helper created in initDefaults, which the insert, update and load paths all
        // use.
        if(dbHelper != null)
            dbHelper.close();
    }

    /**
     * 加载闹钟信息
     */    
	public void loadAlarm() {
		try {
			// A new alarm (-1) loads nothing; the query itself reads the "id" extra again, with 0
			// as its default.
			if (alarmId != -1) {
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from "
								+ DaemonConstants.databaseName
								+ " where alarm_id="
								+ getIntent().getIntExtra("id", 0), null);
				// Every matching row overwrites the fields, so if several matched, the last one's
				// values would remain.
				while (cursor.moveToNext()) {
					
					tipEdit.setText(cursor.getString(cursor.getColumnIndex(DaemonConstants.tipKey)));
					Calendar cal = Calendar.getInstance();
					// The shown time and date come from the stored epoch value, not from the time
					// string column.
					cal.setTimeInMillis(Long.parseLong(cursor.getString(cursor
							.getColumnIndex(DaemonConstants.setTimeKey))));

					String hour = cal.get(Calendar.HOUR_OF_DAY) > 9 ? cal
							.get(Calendar.HOUR_OF_DAY) + "" : "0"
							+ cal.get(Calendar.HOUR_OF_DAY);
					String min = cal.get(Calendar.MINUTE) > 9 ? cal
							.get(Calendar.MINUTE) + "" : "0"
							+ cal.get(Calendar.MINUTE);
					timeText.setText(hour+":"+min);

					String month = (cal.get(Calendar.MONTH) + 1) + "";
					String date = cal.get(Calendar.DATE) + "";

					if (cal.get(Calendar.MONTH) + 1 < 10) {
						month = "0" + (cal.get(Calendar.MONTH) + 1);
					}
					if (cal.get(Calendar.DATE) < 10) {
						date = "0" + cal.get(Calendar.DATE);
					}
					
					dateText.setText(month + "月" + date + "日");
					
					// The toggle is only set when the flag is 1; openTip is read from the row
					// further down in any case.
					if ((cursor.getInt(cursor.getColumnIndex(DaemonConstants.openTipKey)))==1) {
						bobaoToggle.setChecked(true);
					}

					switch (cursor.getInt(cursor
							.getColumnIndex(DaemonConstants.typeKey))) {
					case 0:
						cycleText.setText(getResources().getString(R.string.only_one));
						break;
					case 1:
						cycleText.setText(getResources().getString(R.string.every_day));
						break;
					case 2:
						cycleText
								.setText(cursor.getString(cursor
										.getColumnIndex(DaemonConstants.repeatStringKey)));
						break;
					}

					// Position 0 shows the default title; any other position indexes getRingtones
					// directly.
					if ((cursor.getInt(cursor.getColumnIndex(DaemonConstants.ringPositionKey))) == 0) {
						ringText.setText(getResources().getString(R.string.app_default));
					} else {
						ringText.setText(getRingtones().get(
								(cursor.getInt(cursor
										.getColumnIndex(DaemonConstants.ringPositionKey)))).getTitle(this));
					}
					
					//暂存
					cycleType = cursor.getInt(cursor.getColumnIndex(DaemonConstants.typeKey));
					label = cursor.getString(cursor.getColumnIndex(DaemonConstants.repeatKey));
					weekDays = cursor
							.getString(cursor.getColumnIndex(DaemonConstants.repeatStringKey));
					timeString = cursor.getString(cursor.getColumnIndex(DaemonConstants.timeKey));
					alarmTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(DaemonConstants.setTimeKey)));
					// The pickers start from the stored date and time and keep that date.
					calendar.setTimeInMillis(alarmTime);
					ringPosition = cursor.getInt(cursor.getColumnIndex(DaemonConstants.ringPositionKey));
					openTip = cursor.getInt(cursor.getColumnIndex(DaemonConstants.openTipKey));
					tip = cursor.getString(cursor.getColumnIndex(DaemonConstants.tipKey));
					// Setting rowId from the row switches the commit to the update path.
					rowId = cursor.getInt(cursor.getColumnIndex(DaemonConstants.alarmIdKey));
					
				}
				cursor.close();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 手机铃声列表
	 */
	public List<Ringtone> getRingtones() {
		// Builds one Ringtone for each row of the alarm-type cursor, so index i matches cursor
		// position i.
		List<Ringtone> ringtones = new ArrayList<Ringtone>();
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = manager.getCursor();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			ringtones.add(manager.getRingtone(i));
		}
		return ringtones;
	}
	
}
