/*
 * Callback for playing either a titled group of nodes or a single node.
 */
package com.garlatia.entity;

import java.util.List;

public interface OnClickItemToAddListener {
	public void playAllItemNode(List<PlayNode> nodes, String title);
	public void playItemNode(PlayNode node);
}
