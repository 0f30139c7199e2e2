package com.getui.demo;

import android.app.IntentService;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.AcShowAlarm;
import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.utils.Utils;
import com.igexin.sdk.PushManager;
import com.qq.xgdemo.receiver.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the push messages (registered by AlarmUtils.openPush). An alarm message is a JSON
 * text such as {"cameraName":"Door 1","alarmType":2,"alarmTime":"2024-03-07 09:05:00","alarmChNo":1}
 * and pops up AcShowAlarm with those fields, unless the user turned on do-not-disturb in the
 * settings; with the sound option on, the notification sound plays as well. Any other message
 * (plain text, or {"title":..,"content":..}) is kept as a system message.
 */
public class DemoIntentService extends IntentService {

	private static final String TAG = "DemoIntentService";

	public DemoIntentService() {
		super("DemoIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or any other push action is dropped. The client id below is therefore only
		// picked up from message-data intents.
		if (intent == null || !PushManager.ACTION_RECEIVE_MESSAGE_DATA.equals(intent.getAction())) {
			return;
		}
		String clientId = intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
		// An intent without a client id keeps the id stored before.
		if (clientId != null) {
			AlarmUtils.GETUI_CID = clientId;
		}
		byte[] payload = intent.getByteArrayExtra(PushManager.EXTRA_PAYLOAD);
		if (payload == null) {
			return;
		}
		// The payload is read as UTF-8, the encoding the test's push helper uses when it sends
		// messages.
		String text = new String(payload, java.nio.charset.Charset.forName("UTF-8"));
		Log.i(TAG, "push message: " + text);
		JSONObject message;
		// Text that does not parse as JSON becomes a system message with no title, holding the
		// whole text.
		try {
			message = JSON.parseObject(text);
		} catch (Exception e) {
			addSystemMessage(null, text);
			return;
		}
		// Only a cameraName marks an alarm. JSON without a "content" field keeps the raw text as
		// the message.
		if (message == null || message.getString("cameraName") == null) {
			addSystemMessage(message == null ? null : message.getString("title"),
					message == null || message.getString("content") == null ? text : message.getString("content"));
			return;
		}
		showAlarm(message);
	}

	/**
	 * A message that is not an alarm is a system message: it goes, unread, to the top of the
	 * system events (AppMain.getMsgList), on the main thread that lists them.
	 */
	void addSystemMessage(String title, String content) {
		final MessageInfo info = new MessageInfo();
		info.setTitle(title == null ? "" : title);
		info.setMessage(content);
		// Locale.US keeps the digits of the stamp ASCII whatever the device locale.
		info.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		final AppMain app = (AppMain) getApplication();
		// onHandleIntent runs on the IntentService worker thread, so the list is only touched from
		// the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Index 0 keeps the newest message first.
				app.getMsgList().add(0, info);
			}
		});
	}

	void showAlarm(JSONObject message) {
		// With no option read, only isRecived decides the pop-up, and no sound plays.
		AlertOption option = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		// Do-not-disturb, or receiving switched off, keeps the alarm from popping up.
		if (!AlarmUtils.isRecived || (option != null && option.ckwurao == 1)) {
			Log.i(TAG, "alarm not shown: do not disturb");
			return;
		}
		if (option != null && option.ckVioce == 1) {
			Ringtone ringtone = RingtoneManager.getRingtone(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		Intent it = new Intent(this, AcShowAlarm.class);
		// NEW_TASK is needed to start an activity from a service. SINGLE_TOP sends a second alarm
		// to the pop-up already showing, through onNewIntent.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("cameraName", message.getString("cameraName"));
		it.putExtra("alarmTime", message.getString("alarmTime"));
		// A missing alarmType arrives as -1, apart from type 0. A missing alarmChNo has no such
		// marker and arrives as 0.
		it.putExtra("alarmType", message.containsKey("alarmType") ? message.getIntValue("alarmType") : -1);
		it.putExtra("alarmChNo", message.getIntValue("alarmChNo"));
		startActivity(it);
	}
}
