/*
 * Server list reply; its body holds one ServerListInfo per listed server.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseGetServerList {
	public Header h;
	public Body b;

	public static class Body {
		public ServerListInfo[] srvs;
	}
}
