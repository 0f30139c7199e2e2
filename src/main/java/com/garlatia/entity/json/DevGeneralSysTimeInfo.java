/*
 * Holds a system time field by field; toString prints it as year-month-day hour:minute:second
 * without zero padding.
 */
package com.garlatia.entity.json;

/**
 * 系统时间(月份1-12)
 */
public class DevGeneralSysTimeInfo {
	public int Year;
	public int Month;
	public int Day;
	public int Hour;
	public int Minute;
	public int Second;

	@Override
	public String toString() {
		return "DevGeneralSysTimeInfo [" + Year + "-" + Month + "-" + Day + " " + Hour + ":" + Minute + ":" + Second + "]";
	}
}
