package com.Player.Source;

/**
 * Date and time handed to a record search; the month is 1-based.
 */
public class Date_Time {
	/**
	 * Byte fields hold up to 127, enough for day, hour, minute and second.
	 */
	public short year;
	public short month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
}
