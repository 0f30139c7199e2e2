/*
 * Turns off alarm push for one device through the ClientCore singleton, despite not being a
 * Thread. start() first registers the connection details built by createConnectInfo, then sends an
 * alarm-settings request with opcode, parameters, event codes 1 to 5 and the device id. The reply
 * reaches an anonymous Handler created inside start(), so start() must run on a thread with a
 * Looper. On status 200, matching nodes in the app-wide node list are marked unarmed and the
 * caller's handler gets what=0. On a missing or other reply, it gets what=1.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;

import java.util.List;

public class CancelAlarmPushThread {

	AppMain appMain;
	String deviceId;
	Handler handler;
	/**
	 * Defaults to 2. setOpcode can change it before start(), since the request reads it only when
	 * start() runs.
	 */
	int opcode = 2;
	String parameters;
	PlayNode node;

	public CancelAlarmPushThread(Context context, String deviceId, String parameters,PlayNode node, Handler handler) {
		
		this.appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.node = node;
		
	}

	@SuppressLint("HandlerLeak")
	public void start() {
		
		int[] alarm_event = { 1, 2, 3, 4, 5 };
		String [] devs = { deviceId };
		ClientCore clientCore = ClientCore.getInstance();
		P2pConnectInfo p2pConnectInfo = createConnectInfo(clientCore, node);
		P2pConnectInfo [] p2pConnectInfos = {p2pConnectInfo };
		// Connection details are registered before the settings request that uses them.
		clientCore.alarmSettings(p2pConnectInfos);
		clientCore.alarmSettings(
				
				opcode, 
				parameters,
				alarm_event, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						ResponseCommon commonSocketText = (ResponseCommon) msg.obj;
						if (commonSocketText == null) {
							handler.sendEmptyMessage(1);
							return;
						}
						if (commonSocketText.h.e == 200) {
							List<PlayNode> nodeList = appMain.getNodeList();
							for (int j = 0; j < nodeList.size(); j++) {
								PlayNode node = nodeList.get(j);
								// The loop's local node shadows the field. Every node whose device
								// id equals deviceId is updated, not only the first one.
								if (deviceId.equals(nodeList.get(j).node.sDevId)) {
									node.node.ucIfArming = 0;
								}
							}
							handler.sendEmptyMessage(0);
							
						}else{
							handler.sendEmptyMessage(1);
							return;
						}

					}

				}, devs);
		
	}
	
	/**
	 * Returns an empty P2pConnectInfo, never null, when node is null or its conversion to
	 * TDevNodeInfor fails.
	 */
	public P2pConnectInfo createConnectInfo(ClientCore clientCore, PlayNode node) {
		P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
		if (node != null) {
			TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(),
					node.node.iConnMode);
			if (info != null) {
				p2pConnectInfo = new P2pConnectInfo();
				p2pConnectInfo.umid = info.pDevId;
				p2pConnectInfo.user = info.pDevUser;
				p2pConnectInfo.passwd = info.pDevPwd;
				p2pConnectInfo.dev_name = node.getName();
				// The encrypted device id is built from the node id, the converted device id and
				// the channel number.
				p2pConnectInfo.dev_id = clientCore.encryptDevId(node.node.dwNodeId, info.pDevId, info.iChNo);
				p2pConnectInfo.channel = info.iChNo;
			}
		}
		return p2pConnectInfo;
	}

	public int getOpcode() {
		return opcode;
	}

	/**
	 * Returns this so that new CancelAlarmPushThread(...).setOpcode(x).start() can be chained.
	 */
	public CancelAlarmPushThread setOpcode(int opcode) {
		this.opcode = opcode;
		return this;
	}

}
