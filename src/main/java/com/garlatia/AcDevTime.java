/*
 * onCreate starts a reading TimeTask at once, and the sync button starts a writing one. Both tasks
 * go through call, which blocks on CallCustomFunc and so runs only inside doInBackground. A write
 * copies the phone's clock into generalInfo.SystemTime, sends the whole object and checks for
 * Result 1. Each successful read replaces generalInfo with what the device returned. onPostExecute
 * refreshes the phone time every time and shows the device time only on success.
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
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevGeneralInfo;
import com.garlatia.entity.json.DevGeneralInfoRet;
import com.garlatia.entity.json.DevGeneralSysTimeInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

import java.util.Calendar;

/**
 * Clock of the device passed as "currentId" (titled with "title"): shows the device time from its
 * general settings (command 0x233333, Operation 3) and sets it to the phone's time on request.
 */
public class AcDevTime extends Activity implements View.OnClickListener {

	private static final int COMMAND = 2306867;

	AppMain appMain;
	String deviceId;
	DevGeneralInfo generalInfo;
	TextView tvDevTime, tvPhoneTime;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_time);
		appMain = (AppMain) getApplication();
		deviceId = getIntent().getStringExtra("currentId");
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title_name)).setText(title);
		}
		tvDevTime = (TextView) findViewById(R.id.tv_dev_time);
		tvPhoneTime = (TextView) findViewById(R.id.tv_phone_time);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_sync_time).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		new TimeTask(false).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_sync_time:
			// The whole settings object is sent back, so it must have been read first.
			if (generalInfo != null) {
				new TimeTask(true).execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one general-settings request: Request_Type 0 reads, 1 writes the settings with the
	 * phone's current time. Returns the reply text, or null when the device gave none.
	 */
	String call(int requestType) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Operation", 3);
		jsonObject.put("Request_Type", requestType);
		if (requestType == 1) {
			// generalInfo goes out as Value, so every other setting in it returns to the device as
			// it was read.
			jsonObject.put("Value", generalInfo);
		}
		PlayerClient pc = appMain.getPlayerclient();
		byte[] ret = pc.CallCustomFunc(deviceId, COMMAND, jsonObject.toString().getBytes());
		// Decoded with the platform default charset and trimmed; null means no reply, which the
		// task treats as a failure.
		return ret == null ? null : new String(ret).trim();
	}

	class TimeTask extends AsyncTask<Void, Void, Boolean> {
		final boolean isSet;

		TimeTask(boolean isSet) {
			this.isSet = isSet;
		}

		@Override
		protected void onPreExecute() {
			showProgress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (deviceId == null) {
				return false;
			}
			try {
				if (isSet) {
					Calendar now = Calendar.getInstance();
					DevGeneralSysTimeInfo time = generalInfo.SystemTime;
					if (time == null) {
						// A reply that had no SystemTime gets a new one, so the write still
						// carries a time.
						time = new DevGeneralSysTimeInfo();
						generalInfo.SystemTime = time;
					}
					time.Year = now.get(Calendar.YEAR);
					// the device counts months from 1
					time.Month = now.get(Calendar.MONTH) + 1;
					time.Day = now.get(Calendar.DAY_OF_MONTH);
					// HOUR_OF_DAY runs from 0 to 23, so 3 pm is sent as 15, not 3.
					time.Hour = now.get(Calendar.HOUR_OF_DAY);
					time.Minute = now.get(Calendar.MINUTE);
					time.Second = now.get(Calendar.SECOND);
					String reply = call(1);
					// The write reply is read as DevNetInfoRet and only its Result is checked; any
					// value other than 1 stops the task before the read-back.
					DevNetInfoRet setRet = reply == null ? null : JSON.parseObject(reply, DevNetInfoRet.class);
					if (setRet == null || setRet.Result != 1) {
						return false;
					}
				}
				// After a write the time is read back, so what is shown is what the device holds.
				String reply = call(0);
				Log.d("AcDevTime", "CallCustomFunc:" + reply);
				DevGeneralInfoRet getRet = reply == null ? null : JSON.parseObject(reply, DevGeneralInfoRet.class);
				if (getRet == null || getRet.Result != 1 || getRet.Value == null) {
					return false;
				}
				// Only a complete, successful read replaces generalInfo; after a failure the
				// previous object stays for the next sync.
				generalInfo = getRet.Value;
				return true;
			} catch (Exception e) {
				Log.e("AcDevTime", "time request failed: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			showProgress.dismiss();
			// The phone time is taken here, after the request, so it can differ from the time just
			// sent by the request's duration.
			Calendar now = Calendar.getInstance();
			tvPhoneTime.setText(format(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
					now.get(Calendar.SECOND)));
			if (ok) {
				DevGeneralSysTimeInfo t = generalInfo.SystemTime;
				if (t != null) {
					tvDevTime.setText(format(t.Year, t.Month, t.Day, t.Hour, t.Minute, t.Second));
				}
				if (isSet) {
					Show.toast(AcDevTime.this, R.string.set_ok);
				}
			} else if (isSet) {
				Show.toast(AcDevTime.this, R.string.set_fail);
			} else {
				Show.toast(AcDevTime.this, R.string.get_failed);
			}
		}
	}

	/**
	 * Each field is zero-padded, so hour 7, minute 4 and second 2 print as 07:04:02, and the year
	 * takes four digits.
	 */
	static String format(int year, int month, int day, int hour, int minute, int second) {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
