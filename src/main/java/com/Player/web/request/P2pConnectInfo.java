/*
 * Per-device login data sent as the conn_infos array of an alarm push setting request.
 */
package com.Player.web.request;

/**
 * 报警推送设置时随请求上送的穿透设备信息
 */
public class P2pConnectInfo {
	public String umid;
	public String user;
	public String passwd;
	public String dev_name;
	public String dev_id;
	public int channel;
}
