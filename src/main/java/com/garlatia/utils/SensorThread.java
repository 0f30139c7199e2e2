/*
 * Thread that, when run, posts message code 8 to the given handler and does nothing else; the
 * constructor keeps only the handler.
 */
package com.garlatia.utils;

import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.garlatia.AcAlarmMotionDetect;

public class SensorThread extends Thread{

	String deviceId;

	String sensor;

	Handler handler;
	PlayerClient pc;
	public SensorThread(AcAlarmMotionDetect acAlarmMotionDetect, Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.sendEmptyMessage(8);
		super.run();
	}
}
