/*
 * Background thread that applies alarm parameters to one device through CommonData.SetAlarmEx on
 * the given PlayerClient. It posts 2 to the handler on success and 3 on failure.
 */
package com.garlatia.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.garlatia.AppMain;

public class SetAlarmThread extends Thread{

	
	AppMain appMain;

	String deviceId;

	String parameters;

	Handler handler;
	PlayerClient pc;

	public SetAlarmThread(Context context,PlayerClient pc,String deviceId, String parameters, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;
	}
	
	@Override
	public void run() {
		// The call runs on this thread rather than the caller's, so the result goes back only as
		// the handler message code.
		if(CommonData.SetAlarmEx(pc, deviceId, parameters)){
			handler.sendEmptyMessage(2);
		}else{
			handler.sendEmptyMessage(3);
		}
	}
}
