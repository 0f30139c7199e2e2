/*
 * Holds static, reassignable values: two scheme prefixes, a port and an HTTPS flag.
 */
package com.Player.web.websocket;

/**
 * 联动服务(ChainClient/PostClient1)的请求地址设置
 */
public class WebRequest {
	public static String HTTP = "http://";
	public static String HTTPS = "https://";
	public static int aPort = 8888;
	public static boolean USER_HTTPS = false;
}
