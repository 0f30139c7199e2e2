/*
 * Serializable pair of start and end Time values marking one alarm window, with factories that
 * fill in two fixed windows.
 */
package com.garlatia.entity;

import java.io.Serializable;

public class AlarmTimeInfo implements Serializable {
	private static final long serialVersionUID = 1079062005313550256L;
	/**
	 * Both ends are created eagerly, so the factories can write hour, minute and second straight
	 * into them without null checks.
	 */
	public Time startTime = new Time();
	public Time endTime = new Time();
	
	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	/**
	 * Builds the window 09:00:00 to 12:30:00 by setting the fields of the Time objects the new
	 * instance already holds.
	 */
	public static AlarmTimeInfo createMorningAlarmTimeInfo() {
		AlarmTimeInfo alarmTimeInfo = new AlarmTimeInfo();
		alarmTimeInfo.startTime.hour = 9;
		alarmTimeInfo.startTime.minute = 0;
		alarmTimeInfo.startTime.second = 0;
		
		alarmTimeInfo.endTime.hour = 12;
		alarmTimeInfo.endTime.minute = 30;
		alarmTimeInfo.endTime.second = 0;
		return alarmTimeInfo;
	}
	
	/**
	 * Builds 14:00:00 to 18:00:00 the same way.
	 */
	public static AlarmTimeInfo createAfternoonAlarmTimeInfo() {
		AlarmTimeInfo alarmTimeInfo = new AlarmTimeInfo();
		alarmTimeInfo.startTime.hour = 14;
		alarmTimeInfo.startTime.minute = 0;
		alarmTimeInfo.startTime.second = 0;
		
		alarmTimeInfo.endTime.hour = 18;
		alarmTimeInfo.endTime.minute = 0;
		alarmTimeInfo.endTime.second = 0;
		return alarmTimeInfo;
	}
}
