/*
 * Address body of the server reply, stored inside the saved login record.
 */
package com.Player.web.response.scs;

/**
 * 认证服务器(scs)与穿透服务器(ust)地址
 */
public class ResponseServerBodySCS {
	public String scs_ip;
	public int scs_port;
	public String ust_ip;
	public int ust_port;
}
