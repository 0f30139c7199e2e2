package com.Player.Source;

import java.io.Serializable;

/**
 * Date and time of a playback or search range; the month is 1-based.
 */
public class TDateTime implements Serializable {
	/**
	 * The fixed UID lets serialized copies read back across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public short iYear;
	public short iMonth;
	public byte iDay;
	public byte iHour;
	public byte iMinute;
	public byte iSecond;
}
