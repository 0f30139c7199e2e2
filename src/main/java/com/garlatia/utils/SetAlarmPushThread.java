/*
 * Sends an alarm-push setting for one device to the server and reports the outcome through a
 * handler. start first registers the device's P2P connection data built by createConnectInfo, then
 * submits the parameters for event types 1 to 15. No thread is created; the reply arrives through
 * the Handler made in start.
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

public class SetAlarmPushThread {

	
	AppMain appMain;

	String deviceId;

	String parameters;
	
	PlayNode node;
	
	Handler handler;

	public SetAlarmPushThread(Context context,String deviceId, String parameters,PlayNode node, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.node = node;
	}
	
	@SuppressLint("HandlerLeak") 
	public void start(){
		// Every event type from 1 to 15 is included in the request.
		int[] alarm_event = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
		String[] devs = new String[]{deviceId};

		ClientCore clientCore = ClientCore.getInstance();
		P2pConnectInfo p2pConnectInfo = createConnectInfo(clientCore,node);
		P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[]{p2pConnectInfo};
		// The connection data is passed before the settings call that names the device in devs.
		clientCore.alarmSettings(p2pConnectInfos);
		clientCore.alarmSettings(1, parameters, alarm_event,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ResponseCommon commonSocketText = (ResponseCommon)msg.obj; 
						// On status 200 the caller gets 0; a null response or any other status
						// gives 1.
						if(commonSocketText!=null&&commonSocketText.h.e==200){
							List<PlayNode> nodeList = appMain.getNodeList();
							for(int j=0;j<nodeList.size();j++){
								PlayNode node =  nodeList.get(j);
								// Every node with this device id is marked armed, not only the
								// node passed to the constructor.
								if(deviceId.equals(nodeList.get(j).node.sDevId)){
									node.node.ucIfArming = 1;
								}
							}
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}
				},
				devs);
	}
	
	/**
	 * Returns an empty P2pConnectInfo when node is null or its id cannot be converted; otherwise
	 * it fills in user, password, name and channel. dev_id comes from encryptDevId applied to the
	 * node id, device id and channel.
	 */
	public P2pConnectInfo createConnectInfo(ClientCore clientCore,PlayNode node){
		P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
		if(node!=null){
			TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
			if(info!=null){
				p2pConnectInfo = new P2pConnectInfo();
				p2pConnectInfo.umid = info.pDevId;
				p2pConnectInfo.user = info.pDevUser;
				p2pConnectInfo.passwd = info.pDevPwd;
				p2pConnectInfo.dev_name = node.getName();
				p2pConnectInfo.dev_id = clientCore.encryptDevId(node.node.dwNodeId, info.pDevId, info.iChNo);
				p2pConnectInfo.channel = info.iChNo;
			}
		}
		return p2pConnectInfo;
	}
}
