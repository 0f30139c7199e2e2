/*
 * Reply to a device pay request; only the result header is mapped.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseGetDevicePayMsg {
	public Header h;
}
