/*
 * Fetches the alarm list from the server, merges the read flags kept in the local alarm file,
 * saves the result and reports unread counts. execute shows a progress dialog and starts an
 * asynchronous query. Its handler calls querySuccess on status 200, then gives the listener the
 * unread system-message and alarm counts and closes the dialog. The handler and querySuccess share
 * alarmlist and newAlarmNumber through fields.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.response.AlarmInfo;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.FgAlertEvent;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取报警消息线程
 */
public class SearchMsgThread {
	private AppMain appMain;
	/**
	 * Static, so the constructor's assignment of a path under the app's data directory is the
	 * value every instance and any other reader see.
	 */
	public static String ALARM_FILE_PATH = "AlarmList.xml";
	private ArrayList<MessageInfo> alarmlist;
	/**
	 * Incremented in querySuccess for each unread alarm and read by the query handler when it
	 * reports counts.
	 */
	int newAlarmNumber = 0;
	Context context;
	ShowProgress sp;
	FgAlertEvent.ShowMsgNumberListener showNumber;
	public SearchMsgThread(Context context,FgAlertEvent.ShowMsgNumberListener showNumber){
		appMain = (AppMain) context.getApplicationContext();
		this.showNumber = showNumber;
		ALARM_FILE_PATH = "//data//data//"+context.getPackageName()+"//AlarmList.xml";
		this.context = context;
		customID = context.getResources().getString(R.string.custom_name);
	}
	
	String customID;
	
	@SuppressLint("HandlerLeak") 
	public void execute(){
		sp = new ShowProgress(context);
		sp.show();
		alarmlist = new ArrayList<MessageInfo>();	
		ClientCore clientCore = ClientCore.getInstance();

		 clientCore.queryAlarmList(new Handler() {
			@Override
			public void handleMessage(Message msg){

				ResponseQueryAlarm responseQueryAlarm = (ResponseQueryAlarm)msg.obj; 
				// A null response and a missing header both count as a failure and are logged with
				// msg.what.
				if(responseQueryAlarm!=null&&responseQueryAlarm.h!= null ){
					if(responseQueryAlarm.h.e==200){
						querySuccess(responseQueryAlarm);
					}else{
						Log.e("queryAlarm", " 查询报警失败!code="+responseQueryAlarm.h.e);
					}
				}else{

					Log.e("queryAlarm", " 查询报警失败! error="+msg.what);
				}
				// Counts are reported after both success and failure; after a failure
				// newAlarmNumber keeps whatever value it already had.
				if(showNumber!=null){
					int newMsgNumber = 0;	// the system messages not read yet
					for(MessageInfo info : appMain.getMsgList()) if(info.isNew()) newMsgNumber++;
					showNumber.showNumber(newMsgNumber, newAlarmNumber);
				}
				// The dialog is closed only after the counts have been passed on.
				sp.dismiss();
				super.handleMessage(msg);
			}
		 });
	}
	
	void querySuccess(ResponseQueryAlarm responseQueryAlarm){
		alarmlist.clear();
		AlarmInfo[] alarms = responseQueryAlarm.b.alarms;
		
		if(alarms!=null){
			for(int i=0;i<alarms.length;i++){
				Log.d("AlarmTest", "alarm["+i+"] = "+alarms[i].toString());
				
				MessageInfo messageInfo = new MessageInfo(context, alarms[i]);
				List<PlayNode> nodelist = appMain.getNodeList();
				// Alarms are kept only when the app has a node list; with a null list alarmlist
				// stays empty and the toast below is shown.
				if(nodelist!=null){
					for(int j=0;j<nodelist.size();j++){
						PlayNode node = nodelist.get(j);
						
						// The first node whose device id matches gives the alarm its display name;
						// with no match, the name MessageInfo built from the alarm stays.
						if(!TextUtils.isEmpty(node.node.sDevId)){
							if(node.node.sDevId.equals(alarms[i].dev_id)){
								messageInfo.setName(node.getName());
								break;
							}
						}
					}
					Log.i("pushtest", "querySuccess msg.small_img = "+messageInfo.getAlarm_small_image());
					alarmlist.add(messageInfo);
				}
			}
		}
		
		// The file holds the list saved on the previous run. A stored record's new flag is copied
		// to the server record with the same alarm id, so an alarm read earlier stays read. Alarms
		// not found locally keep the flag MessageInfo set.
		List<MessageInfo> alarmRecord = ReadRecord.readEventRecord(ALARM_FILE_PATH);
		for(int i=0;i<alarmRecord.size();i++){
			MessageInfo localRecord = alarmRecord.get(i);    //判断已读消息
			for(int j=0;j<alarmlist.size();j++){
				MessageInfo netRecord = alarmlist.get(j);
				if(localRecord.getAlarmId().equals(netRecord.getAlarmId())){
					netRecord.setNew(localRecord.isNew());
					break;
				}
			}
		}
		// The alarms not read yet are the new-alarm count that showNumber receives.
		for(int i=0;i<alarmlist.size();i++){
			if(alarmlist.get(i).isNew()) newAlarmNumber++;
		}
		// The merged list is written back every time, replacing the file's earlier contents even
		// when the list is empty.
		SaveRecord.saveEventXml(ALARM_FILE_PATH, alarmlist);
		// With an empty list the app's alarm list is left unchanged and a no-data toast is shown.
		if(alarmlist.size()>0){
			appMain.setAlarmList(alarmlist);
		}else{
			Show.toast(context, R.string.nodataerro);
		}
	}

}
