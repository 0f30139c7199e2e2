/*
 * Base reply for calls that return only a result header; ResponseAddNode and ResponseLoginSCS add
 * nothing to it.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

/**
 * 通用应答：{"h":{"e":结果码,"s":会话}}
 */
public class ResponseCommon {
	public Header h;
	/** 本地模式登录时由SDK置位，不来自服务器 */
	public boolean isLocalLogin;
}
