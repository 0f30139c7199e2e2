package com.garlatia.entity;

import android.text.TextUtils;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.websocket.NodeTypeDef;

import java.io.Serializable;

/**
 * One node of the user's device list as the screens use it: the SDK node (folder, device or
 * channel) with the connect string of the device behind it, plus the list state of the screens
 * (expanded, favourite, chosen to play, playing).
 */
public class PlayNode implements Serializable {

	/**
	 * Changing this makes previously serialized nodes fail to deserialize.
	 */
	private static final long serialVersionUID = 4586923015374429031L;

	public TFileListNode node;
	/**
	 * Connect string of the device or channel (DevItemInfo.conn_params); null for a folder.
	 */
	private String deviceId;
	/** Cloud id of the device, "" for a device reached by address */
	public String umid;
	public String dev_user;
	/** Folder path of the node, e.g. "Home/Office DVR/Office DVR 1" (CommonData.GetChildrenRoute) */
	private String route = "";
	/** Number of nodes directly below this one (CommonData.GetChildrenRoute) */
	private int childrenCount;

	/** A DVR row shows its channels */
	public boolean isExanble = false;
	public boolean isFavorite = false;
	public boolean isSelectToPlay = false;
	/** 0 not chosen, 1 chosen (a DVR: some of its channels), 2 a DVR with all its channels chosen */
	public int selectState = 0;
	/** Play state of the window showing this node (PlayLayout.PLAYING, PlayLayout.STOP...) */
	public int nodeState;

	/**
	 * Builds a node from an entry of the server's device list. A node without a parent is put at
	 * the top level ("0").
	 */
	public static PlayNode ChangeData(DevItemInfo info) {
		PlayNode playNode = new PlayNode();
		TFileListNode node = new TFileListNode();
		node.dwNodeId = info.node_id;
		node.dwParentNodeId = TextUtils.isEmpty(info.parent_node_id) ? "0" : info.parent_node_id;
		node.sNodeName = info.node_name;
		node.iNodeType = info.node_type;
		node.iConnMode = info.conn_mode;
		node.usVendorId = info.vendor_id;
		node.sDevId = info.dev_id;
		playNode.node = node;
		playNode.deviceId = info.conn_params;
		// Null becomes "", so isOnline treats the node as a device reached by address.
		playNode.umid = info.umid == null ? "" : info.umid;
		playNode.dev_user = info.dev_user;
		return playNode;
	}

	public TFileListNode getNode() {
		return node;
	}

	public String getName() {
		// Null while the SDK node is missing; the other getters behave the same.
		return node == null ? null : node.sNodeName;
	}

	/**
	 * The connect string ("VendorId=..,DevId=..,DevIp=..,...,DevUserPwd=..") that connecting,
	 * record search and the device settings screens parse.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public String getParentId() {
		return node == null ? null : node.dwParentNodeId;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public boolean IsDirectory() {
		return node != null && node.iNodeType == NodeType.DIRECTORY;
	}

	public boolean IsDvr() {
		return node != null && node.iNodeType == NodeType.DVR;
	}

	public boolean isCamera() {
		return node != null && node.iNodeType == NodeTypeDef.CAMREA_NODE;
	}

	/**
	 * The state the cloud last reported for the device's umid (1 online). A device reached by
	 * address has no umid the cloud could report on, so it counts as online and the link itself
	 * tells whether it answers.
	 */
	public boolean isOnline() {
		if (node == null)
			return false;
		// A folder without umid still goes by ucDevState.
		if (TextUtils.isEmpty(umid) && !IsDirectory())
			return true;
		return node.ucDevState == 1;
	}

	@Override
	public String toString() {
		return "PlayNode [node=" + node + ", route=" + route + ", nodeState=" + nodeState + "]";
	}
}
