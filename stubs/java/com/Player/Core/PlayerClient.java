/*
 * Stand-in for the SDK's native camera/DVR link. In the real product this
 * class wraps a native library that keeps a local device tree and talks to cameras and DVRs;
 * here it is a plain Java simulation of that library: it opens no socket and starts no process.
 */
package com.Player.Core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.Player.Source.TCameraParam;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.stream.NewAllStreamParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The link's local device tree (shared by every client in the process) and queries over it:
 * DevListQuery takes the children of one node, the root being node 0. The device calls reach the
 * simulated devices of SimulatedDevice; a device id is a connect text (see DevItemInfo
 * toConnectParams) or the id of a node of the local tree.
 */
public class PlayerClient {
	/** connect mode of a device: by address and port */
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 0;
	/** connect mode of a device: by umid, through the P2P server */
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;

	/** the camera made by PlayerClient_RTS_CreateCameraOfAddr */
	public NewAllStreamParser Newstreamparser;

	/** last error of the link in this process, 0 when none */
	static int lastError;
	/** whether the phone takes alarm pushes */
	private static boolean clientPush = true;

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

	/** True while the link's P2P client runs (started by the cloud login). */
	public boolean IsLogin() {
		return NewAllStreamParser.hMonClient != 0;
	}

	/** The last error of a link call (e.g. -102 wrong password), 0 when none. */
	public int GetLastErrorEx() {
		return lastError;
	}

	/** Whether the phone takes alarm pushes (SetClientPush), true until told otherwise. */
	public static synchronized boolean isClientPush() {
		return clientPush;
	}

	public int SetClientPush(boolean bIfReciveMessage) {
		synchronized (PlayerClient.class) {
			clientPush = bIfReciveMessage;
		}
		return 0;
	}

	/** The reached device when the password is right; else null, with the error kept. */
	static SimulatedDevice reach(SimulatedDevice device, String password) {
		if (device == null) {
			lastError = -1;
			return null;
		}
		if (!device.isOnline()) {
			lastError = -1;
			return null;
		}
		if (!device.accepts(password)) {
			lastError = SimulatedDevice.ERROR_PASSWORD;
			return null;
		}
		lastError = 0;
		return device;
	}

	/** A device id reached with the password it carries. */
	static SimulatedDevice reach(String deviceId) {
		return reach(SimulatedDevice.contact(deviceId), SimulatedDevice.passwordOf(deviceId));
	}

	/**
	 * Sends a JSON command to the device at an address; returns its JSON answer, or null when the
	 * device is not reached (wrong password).
	 */
	public byte[] CallCustomFunc(int iVendorId, String sDevAddr, int iDevPort, String sUser, String sPwd,
			int iCommand, byte[] in) {
		SimulatedDevice device = reach(SimulatedDevice.contact(null, sDevAddr, iDevPort, sPwd, 1), sPwd);
		return device == null ? null : device.customFunc(iCommand, in, 0);
	}

	/** Sends a JSON command to the device with this umid. */
	public byte[] CallCustomFunc(String sUmid, String sUser, String sPwd, int iCommand, byte[] in) {
		SimulatedDevice device = reach(SimulatedDevice.contact(sUmid, null, 0, sPwd, 1), sPwd);
		return device == null ? null : device.customFunc(iCommand, in, 0);
	}

	/** Sends a JSON command to the device of a device id. */
	public byte[] CallCustomFunc(String deviceId, int iCommand, byte[] in) {
		SimulatedDevice device = reach(deviceId);
		return device == null ? null : device.customFunc(iCommand, in, SimulatedDevice.channelOf(deviceId));
	}

	/** 1 when changed; 111 when the old password is wrong. */
	public int CameraSetPassword(String deviceId, String sUser, String sOldPwd, String sNewPwd) {
		SimulatedDevice device = SimulatedDevice.contact(deviceId);
		if (device == null) {
			lastError = -1;
			return -1;
		}
		int ret = device.setPassword(sOldPwd, sNewPwd);
		lastError = ret == 1 ? 0 : ret;
		return ret;
	}

	/** Reads the picture settings of a camera; 0 when done. */
	public int CameraGetCameraParam(String deviceId, TCameraParam param) {
		SimulatedDevice device = reach(deviceId);
		if (device == null)
			return lastError;
		param.iIfPictureFlip = device.getFlip(SimulatedDevice.channelOf(deviceId));
		return 0;
	}

	/** Writes the picture settings of a camera; 0 when done. */
	public int CameraSetCameraParam(String deviceId, TCameraParam param) {
		SimulatedDevice device = reach(deviceId);
		if (device == null)
			return lastError;
		device.setFlip(SimulatedDevice.channelOf(deviceId), param.iIfPictureFlip);
		return 0;
	}

	/** Sets the wifi of the device at an address; above 0 when done. */
	public long CameraSetWIFIConfig(String sDevAddr, int iDevPort, int iVendorId, String sUser, String sPwd,
			TDevWifiInfor info) {
		SimulatedDevice device = reach(SimulatedDevice.contact(null, sDevAddr, iDevPort, sPwd, 1), sPwd);
		if (device == null)
			return lastError;
		device.setWifi(info);
		return 1;
	}

	/** Sets the wifi of the device with this umid; above 0 when done. */
	public long CameraSetWIFIConfig(String sUmid, String sUser, String sPwd, TDevWifiInfor info) {
		SimulatedDevice device = reach(SimulatedDevice.contact(sUmid, null, 0, sPwd, 1), sPwd);
		if (device == null)
			return lastError;
		device.setWifi(info);
		return 1;
	}

	/** The names of the networks the device of a device id sees; null when it is not reached. */
	public String[] CameraSearchWIFI(String deviceId) {
		SimulatedDevice device = reach(deviceId);
		return device == null ? null : device.networks().toArray(new String[0]);
	}

	/** Reads the wifi setting of a device (bEnable 0 when it has none); 0 when done. */
	public int CameraGetWIFIConfig(String deviceId, TDevWifiInfor info) {
		SimulatedDevice device = reach(deviceId);
		if (device == null)
			return lastError;
		TDevWifiInfor wifi = device.getWifi();
		info.bEnable = wifi == null ? 0 : wifi.bEnable;
		info.bDhcpEnable = wifi == null ? 0 : wifi.bDhcpEnable;
		info.bFieldEnable_AuthType = wifi == null ? 0 : wifi.bFieldEnable_AuthType;
		info.sWifiSSID = wifi == null ? "" : wifi.sWifiSSID;
		info.sWifiPwd = wifi == null ? "" : wifi.sWifiPwd;
		return 0;
	}

	/**
	 * Makes a camera for a device at an address, in Newstreamparser; returns its handle, 0 when
	 * none was made.
	 */
	public long PlayerClient_RTS_CreateCameraOfAddr(int iVendorId, String sDevAddr, int iDevPort, String sUser,
			String sPwd, int iChNo, int iStreamNo) {
		Newstreamparser = new NewAllStreamParser();
		return Newstreamparser.Create_Camera(DevItemInfo.toConnectParams(iVendorId, "", sDevAddr, iDevPort, sUser,
				sPwd, iChNo + 1, iChNo, iStreamNo));
	}

	/**
	 * Changes a directly connected device in the local tree (adding it when the tree lacks it) and
	 * hands the change on to the cloud account's device list, where the app reads it from; above 0
	 * when both are done.
	 */
	public int UMEye_ModifyDirectCamera(TFileListNode node, String sNodeName, int iVendorId, String sDevAddr,
			int iDevPort, String sUser, String sPwd, int iChNo, int iConnMode, int iStreamNo) {
		if (node == null || node.dwNodeId == null)
			return -1;
		synchronized (nodes) {
			TFileListNode kept = null;
			for (TFileListNode each : nodes)
				if (node.dwNodeId.equals(each.dwNodeId))
					kept = each;
			if (kept == null) {
				kept = node;
				nodes.add(node);
			}
			kept.sNodeName = sNodeName;
			kept.usVendorId = iVendorId;
			kept.iConnMode = iConnMode;
			node.sNodeName = sNodeName;
			TDevNodeInfor info = new TDevNodeInfor();
			info.sNodeName = sNodeName;
			info.iConnMode = iConnMode;
			info.dwVendorId = iVendorId;
			info.pDevId = "";
			info.pAddress = sDevAddr;
			info.devport = iDevPort;
			info.pDevUser = sUser;
			info.pDevPwd = sPwd;
			info.iChNo = iChNo;
			info.streamtype = iStreamNo;
			nodeInfos.put(node.dwNodeId, info);
		}
		HandlerThread thread = new HandlerThread("ModifyDirectCamera");
		thread.start();
		final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
		try {
			ClientCore.getInstance().modifyNodeInfo(node.dwNodeId, sNodeName, node.iNodeType, node.id_type, iVendorId,
					"", sDevAddr, iDevPort, sUser, sPwd, iChNo, iStreamNo, "", 1, new Handler(thread.getLooper()) {
						@Override
						public void handleMessage(Message msg) {
							replies.offer(msg.obj == null ? msg.what : msg.obj);
						}
					});
			Object reply = replies.poll(30, TimeUnit.SECONDS);
			return reply instanceof ResponseCommon && ((ResponseCommon) reply).h != null
					&& ((ResponseCommon) reply).h.e == 200 ? 1 : -1;
		} catch (InterruptedException e) {
			return -1;
		} finally {
			thread.quit();
		}
	}
}
