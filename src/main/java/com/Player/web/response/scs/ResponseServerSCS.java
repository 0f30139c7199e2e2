/*
 * Saved login record: ClientCore.setCurrentBestServer rewrites its body, userName and isSelect,
 * and SharedPrefsUtil stores it as JSON text.
 */
package com.Player.web.response.scs;

import com.Player.web.response.ResponseServer;

/**
 * 20101 获取服务器的应答；userName/host/month/day/isSelect 为本地保存记录用
 */
public class ResponseServerSCS extends ResponseServer {
	public ResponseServerBodySCS b;
	public String userName;
	public String host;
	public int month;
	public int day;
	public boolean isSelect;
}
