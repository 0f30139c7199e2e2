/*
 * Reply header shared by every reply class; e carries the result code.
 */
package com.Player.web.websocket;

import java.io.Serializable;

/**
 * 应答头：e 结果码(200成功)，s 会话ID
 */
public class Header implements Serializable {
	public int e;
	public String s;
}
