/*
 * Base server reply holding only the header; ResponseServerSCS adds the address body.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

/**
 * 获取服务器的应答（具体内容见 scs.ResponseServerSCS）
 */
public class ResponseServer {
	public Header h;
}
