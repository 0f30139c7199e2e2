/*
 * Stand-in for the SDK's native camera/DVR link (PLAN.md section 4). In the real product this
 * class wraps a native library that keeps a local device tree and talks to cameras and DVRs;
 * here it is a plain Java simulation of that library: it opens no socket and starts no process.
 */
package com.Player.Core;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The link's local device tree (shared by every client in the process) and queries over it:
 * DevListQuery takes the children of one node, the root being node 0.
 */
public class PlayerClient {

	/** nodes of the local device tree, in the order they were added */
	static final List<TFileListNode> nodes = new ArrayList<TFileListNode>();
	/** connection details of the device and channel nodes, by node id */
	static final Map<String, TDevNodeInfor> nodeInfos = new HashMap<String, TDevNodeInfor>();

	private static final Map<Long, List<TFileListNode>> queries = new HashMap<Long, List<TFileListNode>>();
	private static final Map<Long, Integer> cursors = new HashMap<Long, Integer>();
	private static long nextQuery = 1;

	/**
	 * Starts a query over the children of a node; returns its handle.
	 */
	public long DevListQuery(int dwParentNodeId) {
		String parent = String.valueOf(dwParentNodeId);
		synchronized (nodes) {
			List<TFileListNode> children = new ArrayList<TFileListNode>();
			for (TFileListNode node : nodes) {
				String nodeParent = node.dwParentNodeId == null || node.dwParentNodeId.length() == 0 ? "0"
						: node.dwParentNodeId;
				if (parent.equals(nodeParent))
					children.add(node);
			}
			long hQuery = nextQuery++;
			queries.put(hQuery, children);
			cursors.put(hQuery, 0);
			return hQuery;
		}
	}

	/**
	 * Goes back to the first node of a query; -1 for an unknown handle.
	 */
	public int DevListMoveFirst(long hQuery) {
		synchronized (nodes) {
			if (!queries.containsKey(hQuery))
				return -1;
			cursors.put(hQuery, 0);
			return 0;
		}
	}

	/**
	 * The next node of a query, or null after the last one.
	 */
	public TFileListNode DevListGetNextNode(long hQuery) {
		synchronized (nodes) {
			List<TFileListNode> children = queries.get(hQuery);
			if (children == null)
				return null;
			int cursor = cursors.get(hQuery);
			if (cursor >= children.size())
				return null;
			cursors.put(hQuery, cursor + 1);
			return children.get(cursor);
		}
	}

	public int DevListRelease(long hQuery) {
		synchronized (nodes) {
			cursors.remove(hQuery);
			return queries.remove(hQuery) == null ? -1 : 0;
		}
	}

	/**
	 * Connection details of a device or channel node; null for a folder or an unknown node.
	 */
	public TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
		synchronized (nodes) {
			return node == null ? null : nodeInfos.get(node.dwNodeId);
		}
	}
}
