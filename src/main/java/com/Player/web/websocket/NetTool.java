/*
 * Checks reachability by opening a TCP connection. It also has a helper that resolves a host name
 * to its first reachable address, and a background check of the configured auth server.
 */
package com.Player.web.websocket;

import android.os.Handler;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络检测：只连接所配置的服务器
 */
public class NetTool {
	/**
	 * Connect timeout in milliseconds; it is public and not final, so callers may change it.
	 */
	public static int CONNECT_TIME_OUT = 3000;

	public static boolean isHostConnectable(String host, int port) {
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIME_OUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// The socket is closed on success and on failure alike, and errors from close are
			// ignored.
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 解析域名，返回第一个可连接的IP，没有则返回""
	 */
	public static String HostConnectable(String host, int port) {
		if (TextUtils.isEmpty(host)) {
			return "";
		}
		try {
			// Each resolved address is tried in order, each with its own timeout, so three
			// unreachable addresses can take up to about 9 seconds; a resolution error gives "".
			for (InetAddress address : InetAddress.getAllByName(host)) {
				if (isHostConnectable(address.getHostAddress(), port)) {
					return address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 检测外网(所配置的认证服务器)是否可用：可用 what=1，不可用 what=0
	 */
	public static void isNetWorkAvailable(final Handler handler) {
		// Each call starts a new thread; the handler gets 1 only when aHost resolves to an address
		// reachable on PORT.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(TextUtils.isEmpty(HostConnectable(WebRequestSCS.aHost, WebRequestSCS.PORT)) ? 0 : 1);
			}
		}.start();
	}
}
