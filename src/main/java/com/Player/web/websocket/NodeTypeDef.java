package com.Player.web.websocket;

/**
 * 节点类型：1设备 2设备通道
 */
public class NodeTypeDef {
	/**
	 * Matches DevItemInfo.node_type 2, a device channel.
	 */
	public static final int CAMREA_NODE = 2;
}
