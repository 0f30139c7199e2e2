/*
 * Server reply with auth, SSL and UST addresses. SharedPrefsUtil.setLoginInfo1 and getLoginInfo1
 * save and restore it as JSON, so the extra top-level fields are kept with it.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

/**
 * 联动SDK(41001)获取服务器的应答，host/month/day 为本地保存记录用
 */
public class ResponseServer1 {
	public Header h;
	public Body b;
	public String host;
	public int month;
	public int day;

	public static class Body {
		public String auth_ip;
		public String ssl_domain;
		public int ssl_port;
		public String ust_ip;
		public int ust_port;
	}
}
