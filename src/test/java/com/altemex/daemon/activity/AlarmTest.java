/*
 * Drives the alarm screens under Robolectric and checks the rows they write to the app's
 * demon_database table and the alarms held by the shadow AlarmManager. setUp shifts the default
 * time zone so local time is near noon, installs MediaRows as the media store with three alarm
 * tones, and gives every media source a one-second length. When a screen starts another activity,
 * the test builds that activity from the recorded intent and hands its result back with
 * receiveResult. The helpers pick times and cycles through the same dialogs and screens a user
 * would use. Expected times come from day(), so they follow the shifted zone.
 */
package com.altemex.daemon.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.daemon.R;
import com.altemex.daemon.TableProvider;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.util.AlarmScheduler;
import com.altemex.daemon.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the alarms do: list, add, edit, switch, delete, and a due alarm ringing, snoozed and closed. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/** The device's media store, holding the alarm tones a test gives it. */
	public static class MediaRows extends TableProvider {

		/**
		 * One audio table; volume holds the URI's first path segment, so rows inserted under the
		 * internal URI are found only through internal URIs.
		 */
		@Override
		protected String[] tables() {
			return new String[] { "create table audio(_id integer primary key, volume text, title text, title_key text, is_alarm integer, mime_type text)" };
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Copies the caller's args so the volume and id can be appended as further bound
			// values.
			List<String> values = new ArrayList<String>(Arrays.asList(args == null ? new String[0] : args));
			// The caller's where is put in parentheses before "and", so an OR inside it cannot get
			// past the volume filter; with no where, "1" keeps every row. For where "is_alarm=1"
			// on .../internal/audio/media/3 the filter is "(is_alarm=1) and volume=? and _id=?"
			// with the values "internal" and "3".
			String rows = (where == null ? "1" : "(" + where + ")") + " and volume=?";
			values.add(uri.getPathSegments().get(0));
			// A numeric last segment, as in a URI returned by insert, narrows the query to that
			// one row.
			if (uri.getLastPathSegment().matches("\\d+")) {
				rows += " and _id=?";
				values.add(uri.getLastPathSegment());
			}
			return db.query("audio", columns, rows, values.toArray(new String[0]), null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Stores the volume so that query's filter finds the row; the returned URI ends in the
			// new row id, e.g. .../internal/audio/media/1.
			values.put("volume", uri.getPathSegments().get(0));
			return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
		}
	}

	/**
	 * Weekday names Monday first, in the order days() writes them.
	 */
	private static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private Application app;
	private AlarmManager alarmManager;
	private SQLiteDatabase db;
	private TimeZone zone;

	@Before
	public void setUp() {
		// A zone where it is now about noon, so times before and after now fall on today at any hour.
		zone = TimeZone.getDefault();
		// E.g. at 03:xx UTC the hour is 3, giving "GMT+09:00" and a local time of about 12:xx; at
		// 20:xx UTC it gives "GMT-08:00". The offsets run from +12 to -11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - System.currentTimeMillis() / 3600000L % 24)));
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Registers MediaRows under the media authority, so content resolver calls on media URIs
		// reach it.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		for (String title : new String[] {"Alarm A", "Alarm B", "Alarm C"}) {
			ContentValues tone = new ContentValues();
			tone.put("title", title);
			tone.put("title_key", title);
			tone.put("is_alarm", 1);
			tone.put("mime_type", "audio/ogg");
			Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, tone);
			// Each insert makes that tone the default alarm tone, so after the loop Alarm C, the
			// last one, is the default.
			RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, uri);
		}
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every media source lasts 1000 ms with no preparation delay; the ringing test
				// uses this one-second length to show that the tone loops.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// Opens the same database the app uses, so the tests can seed its demon_database table and
		// read it directly.
		db = new DatabaseHelper(app, DaemonConstants.databaseName, null, DaemonConstants.databaseVersion).getWritableDatabase();
	}

	@After
	public void tearDown() {
		// Restores the zone so the shift does not carry into other test classes.
		TimeZone.setDefault(zone);
	}

	@Test
	public void addOneFromSettingsWithEveryScreenAndSeeItListed() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.re_alarm).performClick();
		// Each screen the app starts is built from its recorded intent; this is how the flow is
		// followed from settings to the list.
		ActivityController<MyAlarmActivity> list = Robolectric.buildActivity(MyAlarmActivity.class, shadowOf(set).getNextStartedActivity()).setup();
		list.get().findViewById(R.id.ima_add_alarm).performClick();
		AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, shadowOf(list.get()).getNextStartedActivityForResult().intent).setup().get();

		// Midnight tomorrow; only the date is used.
		Calendar tomorrow = day(1, 0, 0);
		add.findViewById(R.id.re_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		press(date);
		// The time is picked after the date, so the date set in the dialog above stays in place.
		pickTime(add, 14, 30); // after the date: the date stays
		chooseCycle(add, R.id.re_only);
		add.findViewById(R.id.re_bell).performClick();
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		RingActivity ring = Robolectric.buildActivity(RingActivity.class, request).setup().get();
		ListView tones = (ListView) ring.findViewById(R.id.list_ring);
		// The third row, index 2, is Alarm C; that index is saved as ringPosition 2.
		tones.performItemClick(tones.getChildAt(2), 2, 0);
		assertEquals("Alarm C", ((TextView) tones.getChildAt(2).findViewById(R.id.text_ring_name)).getText().toString());
		assertTrue(ring.ringtones.get(2).isPlaying()); // the preview is the row's tone
		assertEquals("Alarm C", ring.ringtones.get(2).getTitle(ring));
		ring.findViewById(R.id.ima_back).performClick();
		// Hands RingActivity's result back to AddAlarmActivity, as a device would on return.
		shadowOf(add).receiveResult(request, shadowOf(ring).getResultCode(), shadowOf(ring).getResultIntent());
		assertEquals("Alarm C", text(add, R.id.text_ring));
		((EditText) add.findViewById(R.id.edit_tip)).setText("开会");
		// Turns the spoken tip on, saved as openTip 1.
		add.findViewById(R.id.toggle_bobao).performClick();
		add.findViewById(R.id.ima_commit).performClick();

		// The database starts empty, so the first row is the new alarm.
		Cursor row = db.rawQuery("select * from demon_database", null);
		assertTrue(row.moveToFirst());
		// type 0 is the one-off cycle chosen with re_only; the seeded rows in later tests use 1
		// for daily and 2 for weekly.
		assertEquals(0, row.getInt(row.getColumnIndex("type")));
		assertEquals("14:30", row.getString(row.getColumnIndex("time")));
		// For a one-off alarm, repeat holds the date text shown on the screen.
		assertEquals(text(add, R.id.text_date), row.getString(row.getColumnIndex("repeat")));
		assertEquals(day(1, 14, 30).getTimeInMillis(), Long.parseLong(row.getString(row.getColumnIndex("setTime"))));
		assertEquals(2, row.getInt(row.getColumnIndex("ringPosition")));
		assertEquals(1, row.getInt(row.getColumnIndex("openTip")));
		assertEquals("开会", row.getString(row.getColumnIndex("tip")));
		// The test takes column 0 as the alarm id carried by the scheduled intent.
		ScheduledAlarm due = alarmFor(row.getInt(0));
		assertEquals(AlarmManager.RTC_WAKEUP, due.type);
		assertEquals(day(1, 14, 30).getTimeInMillis(), due.triggerAtTime);

		// After resuming, the list must show the new row; idle runs any work posted meanwhile.
		list.pause().resume();
		idle();
		ListView alarms = list.get().alarmList;
		assertEquals(1, alarms.getCount());
		assertEquals("14:30", text(alarms.getChildAt(0), R.id.text_time));
		assertEquals("开会", text(alarms.getChildAt(0), R.id.text_tip));
	}

	@Test
	public void aDailyAlarmWhoseTimeHasPassedIsSavedForTomorrow() {
		AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		// 10:00 has already passed in the shifted zone, where it is about noon, so the daily alarm
		// must first ring tomorrow and then repeat every INTERVAL_DAY.
		pickTime(add, 10, 0);
		chooseCycle(add, R.id.re_day);
		add.findViewById(R.id.ima_commit).performClick();
		ScheduledAlarm due = alarmFor(onlyRowId());
		assertEquals(AlarmManager.RTC_WAKEUP, due.type);
		assertEquals(AlarmManager.INTERVAL_DAY, due.interval);
		assertEquals(day(1, 10, 0).getTimeInMillis(), due.triggerAtTime);
	}

	@Test
	public void aWeeklyAlarmSavedAfterTodaysTimeRingsOnTheNextChosenDayAndIsSetAgainAfterRinging() {
		AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		pickTime(add, 10, 0);
		// Ticks today's weekday and the one two days on; 10:00 today has passed, so the next ring
		// is in two days.
		chooseCycle(add, R.id.re_week, 0, 2);
		chooseCycle(add, R.id.re_week, 0, 2); // chosen again: the same two days
		add.findViewById(R.id.ima_commit).performClick();
		int id = onlyRowId();
		Cursor row = db.rawQuery("select repeatString from demon_database", null);
		row.moveToFirst();
		// days(0, 2) gives those two weekday names Monday first, e.g. on a Friday "周五,周日".
		assertEquals(days(0, 2), row.getString(0));
		ScheduledAlarm due = alarmFor(id);
		assertEquals(AlarmManager.RTC_WAKEUP, due.type);
		assertEquals(day(2, 10, 0).getTimeInMillis(), due.triggerAtTime);

		// it rang today at 10:00, a chosen day: the next one is set
		AlarmActivity ringing = ring(id);
		assertTrue(ringing.ringtones.get(0).isPlaying());
		// Ringing on one ticked day moves the alarm to the other one, still two days on at 10:00.
		assertEquals(day(2, 10, 0).getTimeInMillis(), alarmFor(id).triggerAtTime);
	}

	@Test
	public void weeklyWithNoDayKeepsTheCycleScreenOpenUntilADayIsTicked() {
		AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		add.findViewById(R.id.re_cycle).performClick();
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectCycleActivity select = Robolectric.buildActivity(SelectCycleActivity.class, request).setup().get();
		select.findViewById(R.id.re_week).performClick();
		select.findViewById(R.id.ima_back).performClick();
		// The back key must be refused like ima_back was, which gives the second toast.
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(select.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请至少选择一个提醒时间", ShadowToast.getTextOfLatestToast());
		// check3 is the third box, Wednesday in Monday-first order, and the cycle text then shows
		// it.
		select.findViewById(R.id.check3).performClick();
		select.findViewById(R.id.ima_back).performClick();
		shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("周 三", text(add, R.id.text_cycle));
	}

	@Test
	public void aChoiceScreenClosedWithNoResultChangesNothing() {
		AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
		chooseCycle(add, R.id.re_day);
		add.findViewById(R.id.re_bell).performClick();
		// A cancelled result with no data must leave the text and the cycleType of 1 from the
		// daily choice.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.every_day), text(add, R.id.text_cycle));
		assertEquals(1, add.cycleType);
	}

	@Test
	public void editFromTheListSavesWhatIsOnScreen() {
		// Seeds a one-off row with ringPosition 1, which the edit screen must show as Alarm B, the
		// second tone.
		int id = insert(0, "label", "", "14:30", day(1, 14, 30), 1, 0, "旧");
		ActivityController<MyAlarmActivity> list = Robolectric.buildActivity(MyAlarmActivity.class).setup();
		ListView alarms = list.get().alarmList;
		alarms.performItemClick(alarms.getChildAt(0), 0, 0);
		AddAlarmActivity edit = Robolectric.buildActivity(AddAlarmActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		assertEquals("旧", text(edit, R.id.edit_tip));
		assertEquals("Alarm B", text(edit, R.id.text_ring));
		((EditText) edit.findViewById(R.id.edit_tip)).setText("新");
		pickTime(edit, 15, 45);
		edit.findViewById(R.id.ima_commit).performClick();

		Cursor row = db.rawQuery("select * from demon_database where alarm_id=?", new String[] { String.valueOf(id) });
		assertTrue(row.moveToFirst());
		assertEquals("新", row.getString(row.getColumnIndex("tip")));
		assertEquals("15:45", row.getString(row.getColumnIndex("time")));
		// Saving uses the date still on the screen, so the one-off alarm stays on tomorrow at the
		// new time.
		assertEquals(text(edit, R.id.text_date), row.getString(row.getColumnIndex("repeat")));
		assertEquals(day(1, 15, 45).getTimeInMillis(), alarmFor(id).triggerAtTime);
		list.pause().resume();
		idle();
		assertEquals("新", text(alarms.getChildAt(0), R.id.text_tip));
	}

	@Test
	public void switchingOnSetsDailyAndWeeklyAlarmsWhoseTimeHasPassedAndOffCancelsThem() {
		// setTime lies days in the past, so switching on must work out the next time from now: the
		// daily row gets tomorrow at 10:00, and the weekly row gets the other ticked day, two days
		// on.
		int daily = insert(1, app.getString(R.string.every_day), "", "10:00", day(-2, 10, 0), 0, 0, "");
		int weekly = insert(2, "周", days(0, 2), "10:00", day(-8, 10, 0), 0, 0, "");
		// Both rows start switched off, so the first click on each toggle switches it on.
		db.execSQL("update demon_database set open=0");
		ListView alarms = Robolectric.buildActivity(MyAlarmActivity.class).setup().get().alarmList;
		alarms.getChildAt(0).findViewById(R.id.toggle_open).performClick();
		alarms.getChildAt(1).findViewById(R.id.toggle_open).performClick();
		assertEquals(day(1, 10, 0).getTimeInMillis(), alarmFor(daily).triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(daily).interval);
		assertEquals(day(2, 10, 0).getTimeInMillis(), alarmFor(weekly).triggerAtTime);
		assertEquals(0, count("open=0"));

		// A second click switches both off again: every scheduled alarm is cancelled and open goes
		// back to 0.
		alarms.getChildAt(0).findViewById(R.id.toggle_open).performClick();
		alarms.getChildAt(1).findViewById(R.id.toggle_open).performClick();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
		assertEquals(2, count("open=0"));
	}

	@Test
	public void longPressDeletesTheAlarm() {
		int id = insert(0, "label", "", "14:30", day(1, 14, 30), 0, 0, "");
		// Schedules the row's alarm as the app does, so the delete must cancel it as well as
		// remove the row.
		new AlarmScheduler(app).scheduleAlarm(day(1, 14, 30).getTimeInMillis(), id, 0, "");
		ListView alarms = Robolectric.buildActivity(MyAlarmActivity.class).setup().get().alarmList;
		// Calls the long-click listener directly, as a long press would.
		alarms.getOnItemLongClickListener().onItemLongClick(alarms, alarms.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.text_delete).performClick();
		assertEquals(0, count("1"));
		assertEquals(0, alarms.getCount());
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void aDueOneOffAlarmSpeaksItsTipThenRingsAndVibratesAndLeavesTheList() {
		// Due today at 14:30 with ring position 2 and the tip "开会" to be spoken first.
		int id = insert(0, "label", "", "14:30", day(0, 14, 30), 2, 1, "开会");
		ActivityController<MyAlarmActivity> list = Robolectric.buildActivity(MyAlarmActivity.class).setup();
		new AlarmScheduler(app).scheduleAlarm(day(0, 14, 30).getTimeInMillis(), id, 0, "");
		AlarmActivity ringing = ring(id);
		// The tip is sent to a service to be spoken, and the tone must wait until the
		// broadcast_tts_end broadcast arrives.
		Intent speak = shadowOf(app).getNextStartedService();
		assertEquals("action_play_tts", speak.getAction());
		// The spoken text is the rightnow string followed by the tip.
		assertEquals(app.getString(R.string.rightnow) + "开会", speak.getStringExtra("extra_tts_text"));
		Ringtone tone = ringing.ringtones.get(2);
		assertFalse(tone.isPlaying());
		app.sendBroadcast(new Intent("broadcast_tts_end"));
		idle();
		assertTrue(tone.isPlaying());
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		// A repeat index of 0 makes the vibration pattern loop from its start.
		assertEquals(0, vibrator.getRepeat());
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertTrue(tone.isPlaying()); // it loops past the tone's one second

		// The one-off row is deleted once it rings, so the list is empty when it resumes.
		assertEquals(0, count("1"));
		list.pause().resume();
		assertEquals(0, list.get().alarmList.getCount());
	}

	@Test
	public void snoozeSetsAOneOffAlarmTenMinutesOnAndCloseStopsIt() {
		int id = insert(1, app.getString(R.string.every_day), "", "10:00", day(0, 10, 0), 1, 0, "");
		// start and end bracket the click, so the snooze must fall between ten minutes (600000 ms)
		// after each.
		long start = System.currentTimeMillis();
		ActivityController<AlarmActivity> ringing = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("id", id)).setup();
		assertTrue(ringing.get().ringtones.get(1).isPlaying());
		ringing.get().findViewById(R.id.button_wait).performClick();
		long end = System.currentTimeMillis();
		assertFalse(ringing.get().ringtones.get(1).isPlaying());
		assertTrue(ringing.get().isFinishing());

		// The snooze is a new row, found as the one whose id differs from the daily alarm's.
		Cursor snooze = db.rawQuery("select alarm_id, type, setTime from demon_database where alarm_id<>" + id, null);
		assertTrue(snooze.moveToFirst());
		// type 0: the snooze is one-off, and its alarm has no repeat interval.
		assertEquals(0, snooze.getInt(1));
		ScheduledAlarm due = alarmFor(snooze.getInt(0));
		assertEquals(0, due.interval);
		assertEquals(Long.parseLong(snooze.getString(2)), due.triggerAtTime);
		assertTrue(due.triggerAtTime >= start + 600000 && due.triggerAtTime <= end + 600000);

		ActivityController<AlarmActivity> again = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("id", snooze.getInt(0))).setup();
		// Closing the snoozed alarm must stop its tone, and after destroy the vibrator must be
		// off.
		again.get().findViewById(R.id.button_cancle).performClick();
		assertFalse(again.get().ringtones.get(1).isPlaying());
		assertTrue(again.get().isFinishing());
		again.pause().stop().destroy();
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void anAlarmClosedBeforeItsTipIsSpokenStaysSilentAndAgainWithItsRowGoneJustCloses() throws InterruptedException {
		int id = insert(0, "label", "", "14:30", day(0, 14, 30), 2, 1, "开会");
		ActivityController<AlarmActivity> ringing = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("id", id)).setup();
		// Closed while the tip is still pending, so the later tts-end broadcast must start neither
		// the tone nor the vibration.
		ringing.get().findViewById(R.id.button_cancle).performClick();
		ringing.pause().stop().destroy();
		app.sendBroadcast(new Intent("broadcast_tts_end"));
		idle();
		assertFalse(ringing.get().ringtones.get(2).isPlaying());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// stageThread must end on its own within two seconds of the screen closing.
		ringing.get().stageThread.join(2000);
		assertFalse(ringing.get().stageThread.isAlive());

		// the one-off row went as it rang: the screen made again (the phone turned) closes
		ActivityController<AlarmActivity> again = Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("id", id)).setup();
		// With its row gone, the screen finishes during setup.
		assertTrue(again.get().isFinishing());
		again.pause().stop().destroy();
	}

	/** Fires the alarm set for id as the alarm manager does and opens the screen it starts. */
	private AlarmActivity ring(int id) {
		// Fires the PendingIntent the app set; idle runs whatever that posts, so the AlarmActivity
		// start is recorded.
		shadowOf(alarmManager).fireAlarm(alarmFor(id));
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
	}

	private void pickTime(AddAlarmActivity add, int hour, int minute) {
		add.findViewById(R.id.re_time).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the dialog and presses its positive button as a user would; press idles so the
		// listener's work runs.
		dialog.updateTime(hour, minute);
		press(dialog);
	}

	/** Picks a cycle in SelectCycleActivity, ticking the weekdays that many days from today. */
	private void chooseCycle(AddAlarmActivity add, int cycle, int... daysOn) {
		add.findViewById(R.id.re_cycle).performClick();
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectCycleActivity select = Robolectric.buildActivity(SelectCycleActivity.class, request).setup().get();
		select.findViewById(cycle).performClick();
		int[] boxes = {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6, R.id.check7};
		for (int on : daysOn) {
			// weekday(on) - 1 maps a Monday-first weekday to its box: Monday is check1 and Sunday
			// check7.
			select.findViewById(boxes[weekday(on) - 1]).performClick();
		}
		select.findViewById(R.id.ima_back).performClick();
		shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void press(android.app.AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Seeds a row the way the tests expect the app to store it: open is 1 and setTime is the time
	 * in milliseconds as text; the tests use the returned row id as alarm_id.
	 */
	private int insert(int type, String repeat, String repeatString, String time, Calendar setTime, int ring, int openTip, String tip) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("repeat", repeat);
		values.put("repeatString", repeatString);
		values.put("time", time);
		values.put("setTime", setTime.getTimeInMillis() + "");
		values.put("ringPosition", ring);
		values.put("open", 1);
		values.put("openTip", openTip);
		values.put("tip", tip);
		return (int) db.insert("demon_database", null, values);
	}

	private int count(String where) {
		// where is pasted into the SQL as it is; "1" counts every row.
		Cursor c = db.rawQuery("select count(*) from demon_database where " + where, null);
		c.moveToFirst();
		return c.getInt(0);
	}

	private int onlyRowId() {
		Cursor c = db.rawQuery("select alarm_id from demon_database", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		return c.getInt(0);
	}

	private ScheduledAlarm alarmFor(int id) {
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			// The -1 default never equals an id from insert, which starts at 1, so alarms with no
			// id extra never match.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm set for " + id);
	}

	/** Today plus daysOn, at hour:minute. */
	private static Calendar day(int daysOn, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The date moves first, then the time of day is set, so day(1, 14, 30) is tomorrow at
		// 14:30 in the zone setUp chose.
		c.add(Calendar.DATE, daysOn);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Monday-first weekday index (1..7) of today plus daysOn. */
	private static int weekday(int daysOn) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday: Sunday gives (1+5)%7+1 = 7, Monday
		// (2+5)%7+1 = 1 and Saturday (7+5)%7+1 = 6.
		return (day(daysOn, 0, 0).get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	/** The repeatString of those days, as AddAlarmActivity writes it (Monday first). */
	private static String days(int... daysOn) {
		StringBuilder s = new StringBuilder();
		for (int d = 1; d <= 7; d++) {
			for (int on : daysOn) {
				if (weekday(on) == d) {
					// Only the Sunday name gets no comma, so Monday and Wednesday give "周一,周三,"
					// with a trailing comma.
					s.append(DAYS[d - 1]).append(d == 7 ? "" : ",");
				}
			}
		}
		return s.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs only what is already due on the main looper; it does not move the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDefaultTonePlaysAfterAnotherRowAndAfterTheRingScreenComesBack() {
		ActivityController<RingActivity> screen = Robolectric.buildActivity(RingActivity.class).setup();
		RingActivity ring = screen.get();
		// As on a device, a call in a state the player does not allow puts it in error.
		shadowOf(ring.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		ListView tones = (ListView) ring.findViewById(R.id.list_ring);
		// Row 1 and then row 0 switch the one player between tones; with EMULATE set it reaches
		// playing only if every call in each switch is allowed in the player's state.
		tones.performItemClick(tones.getChildAt(1), 1, 0);
		tones.performItemClick(tones.getChildAt(0), 0, 0);
		assertTrue(ring.player.isPlaying());
		// Pausing the screen stops the preview, and picking the default row again must start it
		// afresh.
		screen.pause().resume();
		assertFalse(ring.player.isPlaying());
		tones.performItemClick(tones.getChildAt(0), 0, 0);
		assertTrue(ring.player.isPlaying());
	}
}
