package com.Player.Source;

/**
 * Motion detection setting of a camera: on/off and sensitivity level.
 */
public class TAlarmMotionDetect {
	public int bIfEnable;
	public int iLevel;
}
