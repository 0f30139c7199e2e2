package com.Player.Source;

import java.io.Serializable;

/**
 * One recording found by a record search: its name, size, start and end time, how it was made
 * and the alarm that made it.
 */
public class TVideoFile implements Serializable {
	/**
	 * Start (s) and end (e) times are split into fields; the fixed UID keeps serialized copies
	 * readable.
	 */
	private static final long serialVersionUID = 1L;

	public String FileName;
	public int nFileSize;
	public short syear;
	public byte smonth;
	public byte sday;
	public byte shour;
	public byte sminute;
	public byte ssecond;
	public short eyear;
	public byte emonth;
	public byte eday;
	public byte ehour;
	public byte eminute;
	public byte esecond;
	public int iCreateMode;
	public int iAlarmEvent;
}
