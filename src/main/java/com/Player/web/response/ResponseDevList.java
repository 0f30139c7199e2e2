/*
 * Device list reply holding a header, a node body and two local flags; toJsonString writes all
 * four fields with fastjson, flags included.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;
import com.alibaba.fastjson.JSON;

/**
 * 设备列表应答
 */
public class ResponseDevList {
	public Header h;
	public ResponseDevListBody b;
	/** 请求的是根目录（父节点为空或"0"） */
	public boolean isRootDir;
	/** 来自本地缓存而非服务器 */
	public boolean isDevListCache;

	public String toJsonString() {
		return JSON.toJSONString(this);
	}
}
