/*
 * Reply to a cloud storage request; only the result header is mapped.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseGetDeviceCloudStorageMsg {
	public Header h;
}
