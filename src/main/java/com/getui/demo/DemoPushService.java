package com.getui.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The service the push client runs in (AlarmUtils.openPush hands it to PushManager.initialize).
 * It only has to stay alive so that the push client keeps receiving; the messages themselves go
 * to DemoIntentService.
 */
public class DemoPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("DemoPushService", "push service started");
		// Restarted by the system after being killed, so pushes keep arriving.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it is only started.
		return null;
	}
}
