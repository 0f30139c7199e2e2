/*
 * Date and time fields kept together as one serializable value.
 */
package com.garlatia.entity;

public class Time implements java.io.Serializable {
	public short year;
	public short month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int minsecond;
}
