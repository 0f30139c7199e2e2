/*
 * Collects a Wi-Fi SSID and password and passes them as "ssid" and "pass" extras to AcWifiScanQr.
 * On start, WifiThread turns Wi-Fi on if needed and pre-fills the SSID field with the current
 * network's name.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garlatia.utils.WifiAdmin;
import com.landaria.R;

public class AcWifiTool extends Activity{
	WifiAdmin wifiAdmin;
	EditText etSsid, etPass;
	public static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_tool);
		context = this;
		etSsid = (EditText) findViewById(R.id.txt_wifi_ssid);
		etPass = (EditText) findViewById(R.id.txt_wifi_pass);
		findViewById(R.id.wifi_tool_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String ssid = etSsid.getText().toString();
						String pass = etPass.getText().toString();
						// Both fields must be non-empty, otherwise the tap does nothing.
						if( !TextUtils.isEmpty(ssid)&& !TextUtils.isEmpty(pass))
							startActivity(new Intent(AcWifiTool.this,AcWifiScanQr.class)
											.putExtra("ssid", ssid).putExtra(
													"pass", pass));
					}
				});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new WifiThread().execute();
	}

	/**
	 * 检测wifi是否开启，并取得wifi设置
	 * 
	 */
	class WifiThread extends AsyncTask<Void, Integer, Void> {
		String ssid = "";

		@Override
		protected Void doInBackground(Void... params) {
			if (!wifiAdmin.checkNetWorkState()) {
				publishProgress(0);
				if (wifiAdmin.OpenWifi()) {
					int i = 0;
					// Polls every 500 ms while Wi-Fi is still enabling, for at most 30 polls,
					// which is about 15 seconds.
					while (wifiAdmin.getWifiState() == WifiManager.WIFI_STATE_ENABLING
							&& i < 30) {

						try {
							Thread.currentThread();
							Log.i("getWifiState", "wifiAdmin.getWifiState():"
									+ wifiAdmin.getWifiState());
							Thread.sleep(500);
							i++;
						} catch (InterruptedException ie) {
						}
					}
				}
			}
			// ssid stays "" when there is no connection info, which leaves the field blank.
			WifiInfo wi = wifiAdmin.getConnectInfo();
			wifiAdmin.getScanResult();
			if (wi != null)
				ssid = wifiAdmin.getSSID(); // the name without the quotes WifiInfo puts around it
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			etSsid.setText("" + ssid);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Must run before doInBackground, which uses wifiAdmin from its first line.
			wifiAdmin = new WifiAdmin(AcWifiTool.this); // 初始化WifiManager对象
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... npos) {
			if (npos[0] == 0) {
			}
			super.onProgressUpdate(npos);
		}
	}
}
