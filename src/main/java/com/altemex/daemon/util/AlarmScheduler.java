package com.altemex.daemon.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.altemex.daemon.Receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * Schedules one broadcast to AlarmReceiver per request code; the request code is both the
 * PendingIntent key and the "id" extra, so scheduling again with the same code replaces the
 * earlier alarm.
 */
public class AlarmScheduler {

	private AlarmManager alarmManager;
	private Context context;

	/** 初始化
	 * @param context
	 */
	public AlarmScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);
	}
	
	/**
	 * 启动闹钟
	 * @param when 触发时间
	 * @param requestCode 请求码
	 * @param alarmType 闹钟类型
	 * @param repeatString 按星期重复时的星期字符串，格式为“周六,周日”
	 */
	public void scheduleAlarm(long when, int requestCode, int alarmType, String repeatString) {
		int todayWeekday = WeekdayUtils.getTodayWeekdayIndex();
		Intent intent = new Intent();
		intent.putExtra("id", requestCode);
		intent.setClass(context, AlarmReceiver.class);
		// FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this request code and swaps in
		// the new extras.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (alarmType != 0) {
			// Daily and weekly alarms keep only the time of day of when, counted from today, so a
			// stored time days old (switched back on, or a weekly alarm re-armed) still works.
			Calendar at = Calendar.getInstance();
			Calendar today = Calendar.getInstance();
			at.setTimeInMillis(when);
			at.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
			when = at.getTimeInMillis();
		}
		//根据不同类型闹钟设置启动方式
		switch (alarmType) {
		case 0: //单次闹钟
			alarmManager.set(AlarmManager.RTC_WAKEUP, when, sender);
			break;
		case 1: //每天闹钟
			if (!WeekdayUtils.isNotPast(when)) {
				when += WeekdayUtils.daysToMillis(1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when, AlarmManager.INTERVAL_DAY, sender);
			break;
		case 2: //按星期闹钟
				// 计算天数
				String[] weekday = repeatString.split(",");// 中文格式
				int days;
				int[] wDays = WeekdayUtils.toWeekdayIndexes(weekday);
				// The weekday branch sets a single alarm for the next matching day; nothing in
				// this method re-arms it for the following week.
				int nextDay = WeekdayUtils.findNextWeekday(wDays, todayWeekday);
				days = WeekdayUtils.weekdayDistance(todayWeekday, nextDay);
				// A distance of 0 means today is one of the chosen days, so the time of day
				// decides between today and the next chosen day after today.
				if (days == 0) {// 就是今天
					// 今天的时间已经过了,取明天起的下一个星期 (a week on when today is the only one)
					if (WeekdayUtils.isNotPast(when)) {
						alarmManager.set(AlarmManager.RTC_WAKEUP, when, sender);

					}else {
						days = WeekdayUtils.weekdayDistance(todayWeekday, WeekdayUtils.findNextWeekday(wDays, todayWeekday % 7 + 1));
						alarmManager.set(AlarmManager.RTC_WAKEUP, when + WeekdayUtils.daysToMillis(days == 0 ? 7 : days), sender);
					}
				}else {
					// Adds whole days to the passed time. For example, today Friday (5) and next
					// chosen day Sunday (7) gives when + 2 days.
					alarmManager.set(AlarmManager.RTC_WAKEUP, when + WeekdayUtils.daysToMillis(days), sender);
				}
				break;
		default:
			break;
		}
	}
		
	/**
	 * 取消闹钟
	 * @param requestCode 请求码
	 */
	public void cancelAlarm(int requestCode){
		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);
		// An intent with the same component and request code matches the one used when scheduling,
		// because extras are not part of PendingIntent matching, so this cancels that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(sender);
	}
	
	
	
}
