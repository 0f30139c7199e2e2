/*
 * onCreate reads the device id and an optional title, then starts GetInfoTask. The task shows a
 * progress dialog, makes the blocking CallCustomFunc call off the main thread and fills the labels
 * in onPostExecute. Every failure (no id, no reply, an unreadable reply or a Result other than 1)
 * arrives there as null, which shows a toast and closes the screen.
 */
package com.garlatia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.DevHardInfo;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevHardInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

/**
 * Hardware and version facts of the device passed as "currentId", asked from the device with the
 * hardware-info command (0x10203, Operation 7) that AcModifyDevice also uses.
 */
public class AcDevInfo extends Activity {

	AppMain appMain;
	String deviceId;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_info);
		appMain = (AppMain) getApplication();
		deviceId = getIntent().getStringExtra("currentId");
		String name = getIntent().getStringExtra("deviceName");
		if (!TextUtils.isEmpty(name)) {
			((TextView) findViewById(R.id.title_name)).setText(name);
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new GetInfoTask().execute();
	}

	class GetInfoTask extends AsyncTask<Void, Void, DevHardInfo> {

		@Override
		protected void onPreExecute() {
			showProgress = new ShowProgress(AcDevInfo.this);
			showProgress.show();
		}

		@Override
		protected DevHardInfo doInBackground(Void... params) {
			// With no id there is nothing to ask, and null leads to the failure toast.
			if (deviceId == null) {
				return null;
			}
			PlayerClient pc = appMain.getPlayerclient();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Operation", 7);
			jsonObject.put("Request_Type", 0);
			byte[] bytes = pc.CallCustomFunc(deviceId, 66051, jsonObject.toString().getBytes());
			if (bytes == null) {
				return null;
			}
			// The reply bytes are decoded with the platform default charset, and String.trim drops
			// every leading and trailing character up to the space, including NUL bytes.
			String jsonStr = new String(bytes).trim();
			Log.d("AcDevInfo", "CallCustomFunc:" + jsonStr);
			try {
				DevHardInfoRet ret = JSON.parseObject(jsonStr, DevHardInfoRet.class);
				// Only Result 1 carries the facts.
				return ret != null && ret.Result == 1 ? ret.Value : null;
			} catch (Exception e) {
				Log.e("AcDevInfo", "reply not understood: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(DevHardInfo info) {
			showProgress.dismiss();
			if (info == null) {
				Show.toast(AcDevInfo.this, R.string.get_failed);
				finish();
				return;
			}
			setText(R.id.tv_dev_model, info.Dev_Model);
			setText(R.id.tv_dev_type, info.Dev_Type);
			setText(R.id.tv_dev_serial, info.Dev_Serial);
			setText(R.id.tv_sys_version, info.SYS_Version);
			setText(R.id.tv_sys_build, info.SYS_Build);
			setText(R.id.tv_p2p_version, info.P2P_Version);
			// Channel_Num is shown as a plain number; a Cloud_State of 1 reads as online and any
			// other value as offline.
			setText(R.id.tv_channel_num, String.valueOf(info.Channel_Num));
			setText(R.id.tv_cloud_state, getString(info.Cloud_State == 1 ? R.string.dev_cloud_online
					: R.string.dev_cloud_offline));
		}
	}

	/**
	 * A field absent from the reply is shown as an empty label.
	 */
	void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}
}
