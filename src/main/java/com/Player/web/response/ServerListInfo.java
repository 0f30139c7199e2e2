/*
 * One server list entry; it has the same four fields as ResponseServerBodySCS.
 */
package com.Player.web.response;

/**
 * 服务器列表中的一项：认证（账号）服务器和 UST 服务器的地址与端口
 */
public class ServerListInfo {
	public String scs_ip;
	public int scs_port;
	public String ust_ip;
	public int ust_port;
}
