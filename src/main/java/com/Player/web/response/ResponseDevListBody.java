/*
 * Body of a device list reply, holding the returned nodes in order.
 */
package com.Player.web.response;

import java.util.List;

public class ResponseDevListBody {
	public List<DevItemInfo> nodes;
}
