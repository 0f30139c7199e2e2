package com.Player.web.response;

/**
 * 设备在线状态：state 1在线 0离线
 */
public class DevState {
	public String dev_id;
	public int state;
}
