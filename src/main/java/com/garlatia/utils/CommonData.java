package com.garlatia.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.Player.web.request.ConnectInfo;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Data the screens share and the work on the user's device list: finding nodes, their folder
 * paths and children, and the device list and alarm changes made on the cloud server. The
 * server calls here block until the reply, so they are made from worker threads.
 */
public class CommonData {
	/**
	 * TAG also names each request's HandlerThread.
	 */
	private static final String TAG = "CommonData";
	/** Longest wait for a server reply, in milliseconds */
	private static final long REPLY_TIMEOUT = 30000;

	/** Connect string of the device whose recordings were searched (AcVod, file download) */
	public static String VideoDeviceId;
	/** The recording chosen in the search result, played by AcVod */
	public static TVideoFile VideoFile;

	/**
	 * The node with this node id, or null.
	 */
	public static PlayNode getPlayNode(List<PlayNode> nodeList, String nodeId) {
		if (nodeList == null || nodeId == null)
			return null;
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			// Nodes without node data are skipped, and the first match wins.
			if (node.node != null && nodeId.equals(node.node.dwNodeId)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The node with this node id, or null (same as getPlayNode).
	 */
	public static PlayNode getNode(List<PlayNode> nodeList, String nodeId) {
		return getPlayNode(nodeList, nodeId);
	}

	/**
	 * The node a new node goes under, by its node id; null (the top level) when there is none.
	 */
	public static PlayNode GetCurrentParent(String parentId, List<PlayNode> nodeList) {
		return getPlayNode(nodeList, parentId);
	}

	/**
	 * The cameras to play for a node: a DVR's channels, every camera below a folder, or the
	 * camera itself.
	 */
	public static List<PlayNode> GetDevChildrenList(PlayNode node, List<PlayNode> nodeList) {
		List<PlayNode> cameras = new ArrayList<PlayNode>();
		if (node == null || nodeList == null)
			return cameras;
		// A camera's list holds just itself.
		if (node.isCamera()) {
			cameras.add(node);
			return cameras;
		}
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode child = nodeList.get(i);
			// Children are nodes whose parent id is this node's id. Cameras are taken as they are;
			// other nodes are searched in turn, in list order.
			if (child.node != null && node.node.dwNodeId != null && node.node.dwNodeId.equals(child.getParentId())) {
				if (child.isCamera()) {
					cameras.add(child);
				} else if (child != node) {
					cameras.addAll(GetDevChildrenList(child, nodeList));
				}
			}
		}
		return cameras;
	}

	/**
	 * Sets on every node its folder path (the names from the top level down to it, joined by
	 * "/") and the number of nodes directly below it.
	 */
	public static void GetChildrenRoute(List<PlayNode> nodeList) {
		if (nodeList == null)
			return;
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			int children = 0;
			for (int j = 0; j < nodeList.size(); j++) {
				// Only direct children count, found by a pass over the whole list per node.
				if (node.node.dwNodeId != null && node.node.dwNodeId.equals(nodeList.get(j).getParentId())) {
					children++;
				}
			}
			node.setChildrenCount(children);
			node.setRoute(route(node, nodeList));
		}
	}

	private static String route(PlayNode node, List<PlayNode> nodeList) {
		StringBuilder route = new StringBuilder(node.getName() == null ? "" : node.getName());
		PlayNode parent = getPlayNode(nodeList, node.getParentId());
		// The walk ends at a node whose parent is not in the list, or one that is its own parent.
		// Null names count as empty, so a path may read "A//C".
		while (parent != null && parent != node) {
			route.insert(0, (parent.getName() == null ? "" : parent.getName()) + "/");
			parent = getPlayNode(nodeList, parent.getParentId());
		}
		return route.toString();
	}

	/**
	 * Reloads the user's device list from the server into the application. Returns at once when
	 * no reply comes.
	 */
	public static void GetDataFromServer(PlayerClient pc, AppMain appMain) {
		// Blocks up to REPLY_TIMEOUT. On failure the application's list is left unchanged.
		ResponseDevList response = nodeList();
		if (response == null) {
			return;
		}
		// A fresh list replaces the whole application list. Null entries are dropped, and paths
		// and child counts are set before it is handed over.
		List<PlayNode> nodeList = new ArrayList<PlayNode>();
		for (DevItemInfo item : response.b.nodes) {
			if (item != null) {
				nodeList.add(PlayNode.ChangeData(item));
			}
		}
		GetChildrenRoute(nodeList);
		appMain.setNodeList(nodeList);
	}

	/**
	 * Adds a folder under parent (null: the top level).
	 */
	public static boolean AddDirectory(PlayerClient pc, final TFileListNode parent, final String name) {
		Object reply = request(new Request() {
			@Override
			public void send(Handler handler) {
				// The top level is sent as parent id "0".
				ClientCore.getInstance().addNodeInfo(name, parent == null ? "0" : parent.dwNodeId, 0, 0, 0, "", "", 0,
						"", "", 0, 0, 0, 0, 0, handler);
			}
		});
		return succeeded(reply);
	}

	/**
	 * Renames a folder, device or channel. The server sets a node's connection with the name, so
	 * the node's present connection is read from the server's list and sent unchanged.
	 */
	public static boolean ModifyDeviceName(PlayerClient pc, final TFileListNode node, final String name) {
		// A rename costs two server round trips, each of which may wait up to REPLY_TIMEOUT.
		ResponseDevList list = nodeList();
		if (list == null)
			return false;
		DevItemInfo found = null;
		for (DevItemInfo item : list.b.nodes) {
			// A node missing from the server's list gives false, and no rename is sent.
			if (item != null && item.node_id != null && item.node_id.equals(node.dwNodeId)) {
				found = item;
				break;
			}
		}
		if (found == null)
			return false;
		final DevItemInfo item = found;
		final ConnectInfo connect = ConnectInfo.changetoConnectInfo(item.conn_params);
		Object reply = request(new Request() {
			@Override
			public void send(Handler handler) {
				// Everything but the name comes from the server's entry. The port comes from the
				// parsed connection.
				ClientCore.getInstance().modifyNodeInfo(item.node_id, name, item.node_type, node.id_type,
						item.vendor_id, item.umid, item.ip, connect.DevPort, item.dev_user, item.dev_passaword,
						item.dev_ch_no, item.dev_stream_no, "", 1, handler);
			}
		});
		return succeeded(reply);
	}

	/**
	 * The alarm push setting of a device; null when it cannot be read. The device is given by its
	 * server device id or by its connect string (PlayNode.getDeviceId).
	 */
	public static TAlarmSetInfor GetAlarm(PlayerClient pc, String deviceId) {
		// Only an id containing "DevId=" is looked up; any other id is sent as the server device
		// id as given.
		DevItemInfo item = findByConnectString(deviceId);
		final String devId = item == null ? deviceId : item.dev_id;
		Object reply = request(new Request() {
			@Override
			public void send(Handler handler) {
				ClientCore.getInstance().queryAlarmSettings(devId, handler);
			}
		});
		if (!(reply instanceof ResponseQueryAlarmSettings))
			return null;
		ResponseQueryAlarmSettings settings = (ResponseQueryAlarmSettings) reply;
		// Only status 200 with at least one device counts, and the first device's setting is
		// returned.
		if (settings.h == null || settings.h.e != 200 || settings.b == null || settings.b.devs == null
				|| settings.b.devs.length == 0)
			return null;
		return TAlarmSetInfor.toTAlarmSetInfor(settings.b.devs[0]);
	}

	/**
	 * Arms a device's alarm push to this phone for the alarm types listed, comma separated
	 * (e.g. "1,2,4"). The device is given as for GetAlarm.
	 */
	public static boolean SetAlarmEx(PlayerClient pc, String deviceId, String alarmTypes) {
		// Spaces around types are trimmed: " 1, 2" gives {1, 2}. A part that is not a whole number
		// throws NumberFormatException before anything is sent, and null gives no types.
		final int[] events = parseTypes(alarmTypes);
		// This registers the device's connect details with the client before the setting is sent.
		final String devId = alarmDevice(deviceId);
		Object reply = request(new Request() {
			@Override
			public void send(Handler handler) {
				ClientCore.getInstance().alarmSettings(1, "", events, handler, devId);
			}
		});
		return succeeded(reply);
	}

	/**
	 * Stops a device's alarm push to this phone. The device is given as for GetAlarm.
	 */
	public static boolean CancelAlarm(PlayerClient pc, String deviceId) {
		final String devId = alarmDevice(deviceId);
		Object reply = request(new Request() {
			@Override
			public void send(Handler handler) {
				ClientCore.getInstance().alarmSettings(2, "", new int[] { 0 }, handler, devId);
			}
		});
		return succeeded(reply);
	}

	/**
	 * The server device id of the device an alarm setting is for; the device's connect details go
	 * with the setting (none when the device is given by its server id).
	 */
	private static String alarmDevice(String deviceId) {
		DevItemInfo item = findByConnectString(deviceId);
		// The client is called even with an empty array when the device is given by its server id.
		P2pConnectInfo[] infos = new P2pConnectInfo[0];
		if (item != null) {
			ConnectInfo connect = ConnectInfo.changetoConnectInfo(item.conn_params);
			P2pConnectInfo info = new P2pConnectInfo();
			info.umid = connect.DevId;
			info.user = connect.DevUserName;
			info.passwd = connect.DevUserPwd;
			info.dev_name = item.node_name;
			info.dev_id = item.dev_id;
			info.channel = connect.DevChNo;
			infos = new P2pConnectInfo[] { info };
		}
		ClientCore.getInstance().alarmSettings(infos);
		return item == null ? deviceId : item.dev_id;
	}

	/**
	 * The entry of the server's device list with this connect string; null for any other id.
	 */
	private static DevItemInfo findByConnectString(String deviceId) {
		// Plain server ids skip the server call entirely.
		if (deviceId == null || !deviceId.contains("DevId="))
			return null;
		ResponseDevList list = nodeList();
		if (list == null)
			return null;
		for (DevItemInfo item : list.b.nodes) {
			// The whole connect string must match exactly.
			if (item != null && deviceId.equals(item.conn_params)) {
				return item;
			}
		}
		return null;
	}

	private static int[] parseTypes(String alarmTypes) {
		List<Integer> types = new ArrayList<Integer>();
		if (alarmTypes != null) {
			for (String type : alarmTypes.split(",")) {
				types.add(Integer.parseInt(type.trim()));
			}
		}
		int[] events = new int[types.size()];
		for (int i = 0; i < events.length; i++) {
			events[i] = types.get(i);
		}
		return events;
	}

	/**
	 * The whole device list from the server (or the local list in local mode); a reply from the
	 * list cache is passed over for the server's own.
	 */
	private static ResponseDevList nodeList() {
		Object reply = request(new Request() {
			@Override
			public void send(Handler handler) {
				ClientCore.getInstance().getNodeList("", 0, 0, handler);
			}

			@Override
			boolean isFinal(Object obj) {
				// A cached list is skipped and the wait goes on. Any other reply, even one of
				// another type, ends it.
				return !(obj instanceof ResponseDevList) || !((ResponseDevList) obj).isDevListCache;
			}
		});
		if (!(reply instanceof ResponseDevList))
			return null;
		ResponseDevList response = (ResponseDevList) reply;
		// Callers can then read response.b.nodes without null checks.
		return response.h != null && response.h.e == 200 && response.b != null && response.b.nodes != null ? response
				: null;
	}

	private static boolean succeeded(Object reply) {
		// instanceof is false for null, so a timeout counts as failure.
		return reply instanceof ResponseCommon && ((ResponseCommon) reply).h != null
				&& ((ResponseCommon) reply).h.e == 200;
	}

	/**
	 * One call of the cloud client that answers through a Handler.
	 */
	private static abstract class Request {
		abstract void send(Handler handler);

		/** Whether this reply ends the wait */
		boolean isFinal(Object obj) {
			return true;
		}
	}

	/**
	 * Sends the request with a handler on a thread of its own and waits for the reply; returns
	 * its msg.obj, or null when the reply carries none or does not come in time.
	 */
	private static Object request(final Request request) {
		// A thread of its own delivers the reply even when the caller has no Looper. The caller
		// blocks on the queue meanwhile.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
		Handler handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The array wrapper lets a null msg.obj be queued, since LinkedBlockingQueue
				// refuses null, and tells it apart from a timeout.
				replies.offer(new Object[] { msg.obj });
			}
		};
		try {
			request.send(handler);
			// The deadline is fixed at sending, so skipped cache replies cannot stretch the wait
			// past REPLY_TIMEOUT.
			long end = System.currentTimeMillis() + REPLY_TIMEOUT;
			while (true) {
				long left = end - System.currentTimeMillis();
				Object[] reply = left > 0 ? replies.poll(left, TimeUnit.MILLISECONDS) : null;
				if (reply == null) {
					Log.e(TAG, "no reply from the server");
					return null;
				}
				if (request.isFinal(reply[0])) {
					return reply[0];
				}
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller still sees the interrupt.
			Thread.currentThread().interrupt();
			return null;
		} finally {
			// The thread is quit in every case. A reply arriving after that is not delivered.
			thread.quit();
		}
	}
}
