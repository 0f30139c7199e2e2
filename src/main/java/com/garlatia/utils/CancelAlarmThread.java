/*
 * Cancels a device's alarm through CommonData on a background thread. On success it reloads server
 * data into the app before posting what=2, so the receiver sees refreshed data. On failure it
 * posts what=3.
 */
package com.garlatia.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.garlatia.AppMain;

public class CancelAlarmThread extends Thread {
	AppMain appMain;
	String deviceId;
	Handler handler;
	PlayerClient pc;

	public CancelAlarmThread(Context context, PlayerClient pc, String deviceId, Handler handler) {
		super();
		this.appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.pc = pc;
	}

	@Override
	public void run() {
		if (CommonData.CancelAlarm(pc, deviceId)) {
			CommonData.GetDataFromServer(pc, appMain);
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

}
