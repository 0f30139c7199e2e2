/*
 * One alarm record as listed in ResponseQueryAlarm.Body.alarms; the time and small image are kept
 * as plain strings.
 */
package com.Player.web.response;

import java.io.Serializable;

/**
 * 一条报警记录
 */
public class AlarmInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String alarm_id;
	public String dev_id;
	/** 1 移动侦测 2 紧急报警 4 图像丢失 8 视频遮挡 */
	public int alarm_event;
	public String alarm_time;
	public String alarm_small_image;
}
