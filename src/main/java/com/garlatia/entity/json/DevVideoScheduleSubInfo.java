/*
 * One recording period: two 0/1 switches for normal and alarm-linked recording, plus start and end
 * times kept as unparsed strings.
 */
package com.garlatia.entity.json;

/**
 * 时间段结构体
 */
public class DevVideoScheduleSubInfo {
	/**
	 * 	普通录象,0--否1--是
	 */
	public int OpenGeneral;
	/**
	 * 报警联动,0--否,1--是
	 */
	public int OpenCheckAlarm;
	/**
	 * 开始时间
	 */
	public String StartTime; 
	/**
	 * 结束时间
	 */
	public String EndTime;

	@Override
	public String toString() {
		return "DevVideoScheduleSubInfo [OpenGeneral = " + OpenGeneral + ", OpenCheckAlarm=" + OpenCheckAlarm
				+ ", StartTime=" + StartTime + ", EndTime=" + EndTime + "]";
	}
}
