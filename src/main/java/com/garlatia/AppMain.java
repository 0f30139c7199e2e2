package com.garlatia;

import android.app.Application;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.UserInfo;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.WriteLogThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds what the screens share for the whole run, the camera link, the cloud
 * client, the user's device list as loaded at login, the alarm and system messages, the user,
 * the theme and the traffic counted this session.
 */
public class AppMain extends Application {

	/** Preference key of the traffic of the running session, folded into the totals at the next login */
	public static final String SESSION_DATA = "session_data";

	private PlayerClient playerclient;
	private ClientCore clientCore;
	/**
	 * The lists are never null: they start empty and the setters turn null into an empty list.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	private ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
	private UserInfo userInfo;
	private int themeStyle = 0;
	private WriteLogThread writeLogThread;
	private long dataCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		playerclient = new PlayerClient();
		writeLogThread = new WriteLogThread();
	}

	public PlayerClient getPlayerclient() {
		return playerclient;
	}

	public void setClientCore(ClientCore clientCore) {
		this.clientCore = clientCore;
	}

	/**
	 * Every node of the user's device list: folders, devices and channels, in the server's order.
	 */
	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList == null ? new ArrayList<PlayNode>() : nodeList;
	}

	/**
	 * The rows of the device list screens: each folder, each DVR followed, when it is expanded
	 * (isExanble), by its channels, and every camera that is not under a DVR. The rows are the
	 * nodes of getNodeList themselves, so flags set on a row are seen in the whole list.
	 */
	public List<PlayNode> getDvrAndCamera() {
		// The field is read once, so the whole walk works on one list even if setNodeList runs
		// meanwhile.
		List<PlayNode> all = nodeList;
		List<PlayNode> rows = new ArrayList<PlayNode>();
		for (int i = 0; i < all.size(); i++) {
			PlayNode node = all.get(i);
			if (node.IsDirectory()) {
				rows.add(node);
			} else if (node.IsDvr()) {
				rows.add(node);
				if (node.isExanble) {
					// Channels are found by scanning the whole list for cameras whose parent id is
					// this DVR's dwNodeId; they follow their DVR in list order.
					for (int j = 0; j < all.size(); j++) {
						PlayNode child = all.get(j);
						// A DVR with no node id gets no channel rows.
						if (child.isCamera() && node.node.dwNodeId != null
								&& node.node.dwNodeId.equals(child.getParentId())) {
							rows.add(child);
						}
					}
				}
			} else if (node.isCamera() && !isUnderDvr(all, node)) {
				rows.add(node);
			}
		}
		return rows;
	}

	/**
	 * True only when a DVR node with the camera's parent id exists; a camera under a folder or an
	 * unknown parent is listed on its own.
	 */
	private boolean isUnderDvr(List<PlayNode> all, PlayNode node) {
		String parentId = node.getParentId();
		for (int i = 0; i < all.size(); i++) {
			PlayNode parent = all.get(i);
			if (parent.IsDvr() && parent.node.dwNodeId != null && parent.node.dwNodeId.equals(parentId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every channel (camera) node of the device list.
	 */
	public List<PlayNode> getAllChildNodeList() {
		List<PlayNode> all = nodeList;
		List<PlayNode> cameras = new ArrayList<PlayNode>();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).isCamera()) {
				cameras.add(all.get(i));
			}
		}
		return cameras;
	}

	public List<MessageInfo> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(List<MessageInfo> alarmList) {
		this.alarmList = alarmList == null ? new ArrayList<MessageInfo>() : alarmList;
	}

	/**
	 * System messages shown beside the alarms.
	 */
	public ArrayList<MessageInfo> getMsgList() {
		return msgList;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getThemeStyle() {
		return themeStyle;
	}

	public void setThemeStyle(int themeStyle) {
		this.themeStyle = themeStyle;
	}

	public WriteLogThread getWriteLogThread() {
		return writeLogThread;
	}

	/**
	 * Bytes of video received this session.
	 */
	public long getDataCount() {
		return dataCount;
	}

	/**
	 * Also kept in the preferences, so the next login can add this session to the day, month and
	 * history totals (Utility.isDayOrMonthFirstStart).
	 */
	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
		// Written on every update, so the stored value is the latest even if the app is killed.
		SharedPrefsUtil.putValue(this, SESSION_DATA, dataCount);
	}
}
