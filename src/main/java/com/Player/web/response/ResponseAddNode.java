package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseAddNode {
	public Header h;
}
