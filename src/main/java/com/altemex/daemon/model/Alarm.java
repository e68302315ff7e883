/*
 * Holds the stored values of one alarm. Every field has a plain getter and setter with no checks,
 * so nulls, empty strings and any int pass through unchanged.
 */
package com.altemex.daemon.model;

/**
 * One row of the alarm table (see DatabaseHelper).
 */
public class Alarm {
	private int alarm_id;
	private int type;
	/**
	 * repeat and repeatString are separate fields, and setting one does not change the other.
	 */
	private String repeat;
	private String repeatString;
	private String time;
	private String setTime;
	private int ringPosition;
	/**
	 * open and openTip are ints, so any value can be stored, not only 0 and 1.
	 */
	private int open;
	private int openTip;
	private String tip;

	public int getAlarm_id() {
		return alarm_id;
	}
	public void setAlarm_id(int alarm_id) {
		this.alarm_id = alarm_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	public String getRepeatString() {
		return repeatString;
	}
	public void setRepeatString(String repeatString) {
		this.repeatString = repeatString;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getSetTime() {
		return setTime;
	}
	public void setSetTime(String setTime) {
		this.setTime = setTime;
	}
	public int getRingPosition() {
		return ringPosition;
	}
	public void setRingPosition(int ringPosition) {
		this.ringPosition = ringPosition;
	}
	public int getOpen() {
		return open;
	}
	public void setOpen(int open) {
		this.open = open;
	}
	public int getOpenTip() {
		return openTip;
	}
	public void setOpenTip(int openTip) {
		this.openTip = openTip;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
}
