/*
 * Lets the user move one device onto a Wi-Fi network. onCreate finds the node named by the
 * "currentId" extra in the application's node list and starts ScanTask, which asks the device, off
 * the UI thread, for its current Wi-Fi settings and the networks it sees, then fills the list.
 * Tapping a row asks for a password, and a non-empty one starts SetWifiTask, which sends the name
 * and password to the device and closes the page on success. Both tasks read the shared node field
 * and use the one ShowProgress dialog.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevWifiInfor;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the device of node "currentId" onto a Wi-Fi network: shows the network it is on and lists
 * the networks it sees, asks for the password of the one tapped and sends both to the device.
 */
public class AcWifiList extends Activity implements AdapterView.OnItemClickListener {

	AppMain appMain;
	PlayNode node;
	ArrayAdapter<String> adapter;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		appMain = (AppMain) getApplication();
		// node is null when no node has that id; the tasks then report failure instead of calling
		// the device.
		node = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getStringExtra("currentId"));
		if (node != null) {
			((TextView) findViewById(R.id.title_name)).setText(node.getName());
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView) findViewById(R.id.lv_wifi);
		// The empty view shows while the adapter has no rows: during the scan and after a failed
		// one.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showProgress = new ShowProgress(this);
		new ScanTask().execute();
	}

	/**
	 * Asks the device for the network it is on and the networks it sees; each name is listed once.
	 */
	class ScanTask extends AsyncTask<Void, Void, List<String>> {
		/**
		 * Filled by CameraGetWIFIConfig and set to null when the scan fails, so onPostExecute then
		 * leaves the current-network text as it was.
		 */
		TDevWifiInfor current = new TDevWifiInfor();

		@Override
		protected void onPreExecute() {
			showProgress.setMessage(R.string.wifi_searching);
			showProgress.show();
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> names = new ArrayList<String>();
			PlayerClient playerclient = appMain.getPlayerclient();
			String[] seen = node == null ? null : playerclient.CameraSearchWIFI(node.getDeviceId());
			// Both calls must succeed, and because of the short-circuit the settings are read only
			// when the search returned an array. A nonzero result from CameraGetWIFIConfig counts
			// as failure.
			if (seen == null || playerclient.CameraGetWIFIConfig(node.getDeviceId(), current) != 0) {
				current = null;
				return names;
			}
			for (String ssid : seen) {
				// Drops empty names and repeats, so ["home", "", "home", "office"] lists as
				// ["home", "office"].
				if (!TextUtils.isEmpty(ssid) && !names.contains(ssid)) {
					names.add(ssid);
				}
			}
			return names;
		}

		@Override
		protected void onPostExecute(List<String> names) {
			showProgress.dismiss();
			// The failure toast also shows when the device answered but saw no named network.
			if (names.isEmpty()) {
				Show.toast(AcWifiList.this, R.string.wifi_get_failre);
			}
			// The name is shown only when the enable flag is 1 and the SSID is non-empty;
			// otherwise the text says no network.
			if (current != null) {
				((TextView) findViewById(R.id.tv_wifi_current)).setText(current.bEnable == 1
						&& !TextUtils.isEmpty(current.sWifiSSID) ? getString(R.string.wifi_current, current.sWifiSSID)
						: getString(R.string.wifi_none));
			}
			adapter.clear();
			adapter.addAll(names);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String ssid = adapter.getItem(position);
		final EditText etPass = new EditText(this);
		etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPass.setHint(R.string.wifi_enter_pass);
		new AlertDialog.Builder(this).setTitle(ssid).setView(etPass)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pass = etPass.getText().toString();
						// AlertDialog buttons close the dialog, so after an empty password the
						// user must tap the row again.
						if (TextUtils.isEmpty(pass)) {
							Show.toast(AcWifiList.this, R.string.wifi_enter_pass);
						} else {
							new SetWifiTask(ssid, pass).execute();
						}
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	/**
	 * Sends one network name and password to the device, with Wi-Fi and DHCP switched on.
	 */
	class SetWifiTask extends AsyncTask<Void, Void, Boolean> {
		final String ssid, pass;

		SetWifiTask(String ssid, String pass) {
			this.ssid = ssid;
			this.pass = pass;
		}

		@Override
		protected void onPreExecute() {
			showProgress.setMessage(R.string.loadingText);
			showProgress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (node == null) {
				return false;
			}
			// Turns the node's device id and connection mode into connection details; null means
			// the device cannot be reached and counts as failure.
			TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
			if (info == null) {
				return false;
			}
			TDevWifiInfor wifiInfo = new TDevWifiInfor();
			wifiInfo.bEnable = 1;
			wifiInfo.bDhcpEnable = 1;
			wifiInfo.bFieldEnable_AuthType = 0;
			wifiInfo.sWifiSSID = ssid;
			wifiInfo.sWifiPwd = pass;
			PlayerClient playerclient = appMain.getPlayerclient();
			long ret;
			// A device added by address is reached at that address; any other one by its umid.
			if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
				ret = playerclient.CameraSetWIFIConfig(info.pAddress, info.devport, info.dwVendorId, info.pDevUser,
						info.pDevPwd, wifiInfo);
			} else {
				ret = playerclient.CameraSetWIFIConfig(info.pDevId, info.pDevUser, info.pDevPwd, wifiInfo);
			}
			Log.d("AcWifiList", "CameraSetWIFIConfig " + ssid + " returned " + ret);
			// Only a positive return counts as success; zero and negative values fail.
			return ret > 0;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			showProgress.dismiss();
			Show.toast(AcWifiList.this, ok ? R.string.wifi_set_success : R.string.wifi_set_fail);
			// On failure the page stays open so another network or password can be tried.
			if (ok) {
				finish();
			}
		}
	}
}
