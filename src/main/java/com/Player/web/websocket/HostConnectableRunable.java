/*
 * Runnable that probes host:port through NetTool and reports the outcome as an empty message; run
 * blocks for up to NetTool.CONNECT_TIME_OUT milliseconds.
 */
package com.Player.web.websocket;

import android.os.Handler;

/**
 * 检测服务器是否可连接，可连接 what=1，否则 what=0
 */
public class HostConnectableRunable implements Runnable {
	private String host;
	private int port;
	private Handler handler;

	public HostConnectableRunable(String host, int port, Handler handler) {
		this.host = host;
		this.port = port;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(NetTool.isHostConnectable(host, port) ? 1 : 0);
	}
}
