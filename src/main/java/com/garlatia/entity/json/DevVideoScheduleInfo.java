/*
 * A weekday and its array of time periods; toString prints the array reference, not its entries.
 */
package com.garlatia.entity.json;

/**
 * 周时间段结构体
 */
public class DevVideoScheduleInfo {
	/**
	 * 星期几
	 */
	public int Week;
	/**
	 * 时间段
	 */
	public DevVideoScheduleSubInfo[] Time;

	@Override
	public String toString() {
		return "DevVideoScheduleInfo [Week = " + Week + ", Time=" + Time + "]";
	}
}
