package com.garlatia.utils;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;

/**
 * Reads a device's alarm settings and posts them with what=1 when alarms are set, what=2
 * otherwise, or what=3 with no settings when they cannot be read.
 */
public class GetAlarmSettingThread extends Thread{
	
	PlayerClient pc;
	String deviceId;
	Handler handler;
	int ok = 1, erro = 2, fail = 3;
	
	private TAlarmSetInfor alarmInfo;
	
	public GetAlarmSettingThread(String id, PlayerClient pc, Handler handler){
		this.deviceId = id;
		this.handler = handler;
		this.pc = pc;
	}

	@Override
	public void run() {
		
		alarmInfo = CommonData.GetAlarm(pc, deviceId);
		
		if(alarmInfo != null){
			if(alarmInfo.bIfSetAlarm == 1){
				
				handler.sendMessage(Message.obtain(handler, ok, alarmInfo));
			}else{
				handler.sendMessage(Message.obtain(handler, erro, alarmInfo));
			}
		}else{
			handler.sendEmptyMessage(fail);
		}
	}
}
