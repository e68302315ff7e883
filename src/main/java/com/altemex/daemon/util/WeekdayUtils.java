/*
 * Weekday arithmetic for weekly alarms on a scale from Monday=1 to Sunday=7. It provides today's
 * index, converts weekday names to indexes, finds the next chosen weekday and the number of days
 * to it, converts days to milliseconds, and checks a time against the clock. AlarmScheduler
 * combines findNextWeekday and weekdayDistance to work out how many days to add to an alarm time.
 */
package com.altemex.daemon.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeekdayUtils {
	
	/**
	 * Maps Calendar.DAY_OF_WEEK as text ("1" is Sunday, "7" is Saturday) to the Monday-first
	 * scale. It is refilled on every getTodayWeekdayIndex call.
	 */
	public static Map<String,Integer> weekdayMap = new HashMap<String,Integer>();	
	
	/**
	 * 获取今天是星期几
	 * @return 周几,一星期从周一开始
	 */
	public static int getTodayWeekdayIndex(){
		Calendar cal = Calendar.getInstance();		
		cal.setTime(new Date(System.currentTimeMillis()));
		String weekday = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		initWeekdayMap();
		// Refilling puts the same seven entries each time. For example, Calendar's 1 (Sunday)
		// returns 7 and 2 (Monday) returns 1.
		return  weekday!=null?weekdayMap.get(weekday):0;
	}
	
	public static void initWeekdayMap(){
        weekdayMap.put("1", 7);
        weekdayMap.put("2", 1);
        weekdayMap.put("3", 2);
        weekdayMap.put("4", 3);
        weekdayMap.put("5", 4);
        weekdayMap.put("6", 5);
        weekdayMap.put("7", 6);				
	}
	
	/**
	 * 星期变量转换为星期索引，将重复是字符串数组变成int数组
	 * @param weekday 重复是字符串数组
	 * @return int数组,一星期从周一开始
	 */	

	public static int[] toWeekdayIndexes(String[] weekday){
		int[] index = new int[weekday.length];
		for(int i=0; i<weekday.length; i++){
			index[i] = toWeekdayIndex(weekday[i]);
		}
		return index;
	}
	
	/**
	 * 星期名称转换为星期索引
	 * @param week 星期名称
	 * @return 星期索引
	 */
	public static int toWeekdayIndex(String week){
		// Exact match on the short names 周一 to 周日, as split from the repeat string.
		if (week.equals("周一")) {
			return 1;
		} else if (week.equals("周二")) {
			return 2;
		} else if (week.equals("周三")) {
			return 3;
		} else if (week.equals("周四")) {
			return 4;
		} else if (week.equals("周五")) {
			return 5;
		} else if (week.equals("周六")) {
			return 6;
		} else if (week.equals("周日")) {
			return 7;
		} else {
			// Any other name gives 0; a null name throws.
			return 0;
		}
    }
    
    public static long daysToMillis(int days){
		// For example, 1 day gives 86,400,000 ms.
		return days * 24 * 60 * 60 * 1000;	
	 }
    
    /**
     * 查找下一个星期对应索引
     * @param indexArray 索引数组
     * @param today 今天的星期索引
     * @return 下一个星期的索引,如果今天周期中有则返回今天
     */
    public static int findNextWeekday(int[] indexArray,int today){
    	// 0 means not found yet. Entries of 0 are never chosen in the loop, because today is
    	// between 1 and 7.
    	int nextWeekday = 0;
    	int index = 0;
    	//找到下一个星期
    	while (index < indexArray.length) {
            // Expects ascending order, so the first index at or after today is the next day. For
            // example, {6,7} gives 6 when today is 3 and 7 when today is 7.
            if (indexArray[index] >= today) {
            	nextWeekday = indexArray[index];
                break;
            } else {
            	index++;
            }
		} 
    	//如果下一个星期为空则取本周期第一个为下一个星期
    	if(nextWeekday==0){
    		// Wraps to the first chosen day of next week; for example, {1,2} with today 5 gives 1.
    		// An empty array throws here.
    		nextWeekday = indexArray[0];
    	}
    	return nextWeekday;
    }
    
    /**
     * 返回两个星期索引之间相隔的天数
     * @param todayIndex 今天的星期索引
     * @param otherDayIndex 目标星期索引
     * @return 相隔天数
     */
    public static int weekdayDistance(int todayIndex,int otherDayIndex){
    	 if (otherDayIndex > todayIndex) {
            return otherDayIndex - todayIndex;
        } else {
            // Earlier days wrap a week forward; for example, from day 5 to day 2 is 7 - 3 = 4
            // days. The same day gives 0, not 7.
            return otherDayIndex == todayIndex ? 0 :  (7 - (todayIndex- otherDayIndex));
        }
    }
    
    /**
     * 当前时间与比较时间比较
     * @param compareValue 比较闹钟触发时间
     * @return 是否大于等于比较时间
     */
    public static boolean isNotPast(long compareValue){
    	// A time equal to now still counts as not past.
    	return compareValue >= currentMillis();
    }
    
    /**
     * @return 当前时间
     */
    public static long currentMillis(){
    	return System.currentTimeMillis();
    }
    
}
