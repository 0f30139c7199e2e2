/*
 * Online state reply; each DevState entry pairs a device id with its state.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

import java.util.List;

public class ResponseDevState {
	public Header h;
	public Body b;

	public static class Body {
		public List<DevState> devs;
	}
}
