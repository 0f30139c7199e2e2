/*
 * The view is built once and reused. The time-period list is loaded from one file that holds the
 * periods of all devices by device id, and the whole file is written back whenever the adapter
 * reports a change. The arming state is read from the device on a background thread; until it
 * arrives, alarmInfo stays null and the switch does nothing. Each thread reports to its own
 * Handler, which passes a code on to the fragment's handler; that handler closes the progress
 * dialog and then updates the switch or shows a toast.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Player.Source.TAlarmSetInfor;
import com.garlatia.AcAlertAddTime;
import com.garlatia.AppMain;
import com.garlatia.adapter.AlarmShowTimeAdapter;
import com.garlatia.entity.AlarmTimeListInfo;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CancelAlarmThread;
import com.garlatia.utils.GetAlarmSettingThread;
import com.garlatia.utils.SetAlarmThread;
import com.garlatia.utils.Utils;
import com.landaria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Alarm schedule page of one device (setDeviceId before it is shown; AcAlertSettings holds it).
 * It shows the arming switch and a list of time periods with a footer button for adding one.
 */
public class FgActionCheck extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	public AppMain appMain;
	private Activity con;
	private View view;
	ListView listView;
	/**
	 * Progress dialog shown while arming is read or written. It is created in initeView, so it
	 * exists before any switch change can use it.
	 */
	private ShowProgress pd;
	/**
	 * Arming state read from the device. It is null until the read succeeds, and it is updated in
	 * place when the switch is flipped.
	 */
	private TAlarmSetInfor alarmInfo;
	/**
	 * The same list the adapter shows and edits, so its changes are what onChanged saves.
	 */
	private List<AlarmTimeListInfo> nodeList;
	AlarmShowTimeAdapter adapter;
	ToggleButton toggleSwitch;
	String deviceId;
	Button btnAddTime;
	ShowProgress sp;
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Handler codes that sit beside 0 (read ok) and 1 (read failed), so all four share one switch.
	 */
	private final int SUMMIT_OK = 3, SUMMIT_FAIL = 4;
	 /**
	  * Request code for AcAlertAddTime, checked again in onActivityResult.
	  */
	 final int requestCode= 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// con and appMain must be set before onCreateView, since initeView and timesPath use them.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			initeView(inflater, container);
		}
		// A kept view may still sit in the container of an earlier onCreateView. A view can have
		// only one parent, so it is removed before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 初始化视图
	 * @param inflater
	 * @param container
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_action_check, container, false);
		listView = (ListView) this.view.findViewById(R.id.lvLive);

		// The list starts with the periods saved for the device, else with three default entries.
		nodeList = new ArrayList<AlarmTimeListInfo>();
		List<AlarmTimeListInfo> saved = Utils.readAlarmTimes(timesPath()).get(deviceId);
		if (saved != null) {
			nodeList.addAll(saved);
		} else {
			nodeList.add(AlarmTimeListInfo.createAlarmTimeListInfo());
			nodeList.add(AlarmTimeListInfo.createAlarmTimeListInfo());
			nodeList.add(AlarmTimeListInfo.createAlarmTimeListInfo());
		}

		adapter = new AlarmShowTimeAdapter(con, nodeList);
		// Every change of the periods (added here, removed by the adapter) is saved at once.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The file is read again so the periods of other devices are kept; only this
				// device's entry is replaced, with a copy of the list.
				HashMap<String, ArrayList<AlarmTimeListInfo>> times = Utils.readAlarmTimes(timesPath());
				times.put(deviceId, new ArrayList<AlarmTimeListInfo>(nodeList));
				Utils.writeAlarmTimes(times, timesPath());
			}
		});

		View footView = inflater.inflate(R.layout.layout_alarm_show_to_add_item, null);
		btnAddTime = (Button) footView.findViewById(R.id.add_time);
		btnAddTime.setOnClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The switch arms (SetAlarmThread) or disarms (CancelAlarmThread) the device as soon as it
		// differs from what was read; the threads' 2 (done) and 3 (failed) come as SUMMIT_OK/FAIL.
		toggleSwitch = (ToggleButton) view.findViewById(R.id.toggle_action_switch);
		toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This also absorbs the handler's setChecked after a read: the new state then
				// equals bIfSetAlarm, so nothing is sent back to the device.
				if (alarmInfo == null || isChecked == (alarmInfo.bIfSetAlarm == 1))
					return;
				alarmInfo.bIfSetAlarm = isChecked ? 1 : 0;
				pd.show();
				Handler result = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						handler.sendEmptyMessage(msg.what == 2 ? SUMMIT_OK : SUMMIT_FAIL);
					}
				};
				if (isChecked)
					new SetAlarmThread(con, appMain.getPlayerclient(), deviceId, "1,2,3,4,5,6,7", result).start();
				else
					new CancelAlarmThread(con, appMain.getPlayerclient(), deviceId, result).start();
			}
		});
		// The device's arming is read (GetAlarmSettingThread: 1 armed, 2 not, 3 failed) and shown by
		// case 0, or case 1 when it could not be read.
		pd = new ShowProgress(con);
		pd.show();
		new GetAlarmSettingThread(deviceId, appMain.getPlayerclient(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null msg.obj means the read failed, and it leads to case 1.
				alarmInfo = (TAlarmSetInfor) msg.obj;
				handler.sendEmptyMessage(alarmInfo == null ? 1 : 0);
			}
		}).start();
	}

	/** Where the time periods of every device are kept, by device id. */
	String timesPath() {
		return "//data//data//" + con.getPackageName() + "//AlarmTime.dat";
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_time:
			// The new period comes back through onActivityResult with this request code.
			startActivityForResult(new Intent(con,AcAlertAddTime.class), requestCode);
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * 添加数据
	 * @param info
	 */
	public void addData(AlarmTimeListInfo info){
		// Does nothing before the view is built. notifyDataSetChanged fires the observer, which
		// saves the list.
		if(nodeList!=null){
			nodeList.add(info);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode&& resultCode == Activity.RESULT_OK) {
			// The period is taken from AcAlertAddTime's static info field, not from the returned
			// Intent.
			addData(AcAlertAddTime.info);
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				toggleSwitch = (ToggleButton) view.findViewById(R.id.toggle_action_switch);
				if (alarmInfo.bIfSetAlarm == 1) {

					toggleSwitch.setChecked(true);

					String[] types = alarmInfo.sAlarmTypeTable.split(",");
					for (int j = 0; j < types.length; j++) {
						Log.e("AlarmInfo", "sAlarmTypeTable:"+types[j]);
						if (types[j].equals("1")) {

						} else if (types[j].equals("2")) {

						} else if (types[j].equals("3")) {

						} else if (types[j].equals("4")) {

						} else if (types[j].equals("5")) {

						}
					}
				} else {
					Log.e("AlarmInfo", "没有设置布防");
					toggleSwitch.setChecked(false);

				}
				break;
			// alarmInfo stays null here, so the switch keeps ignoring changes.
			case 1:
				pd.dismiss();
				Toast.makeText(con, R.string.alarm_get_failed, Toast.LENGTH_SHORT).show();
				break;
			case SUMMIT_OK:
				pd.dismiss();
				Toast.makeText(con, R.string.set_ok, Toast.LENGTH_SHORT).show();

				break;
			case SUMMIT_FAIL:
				pd.dismiss();
				Toast.makeText(con, R.string.set_fail, Toast.LENGTH_SHORT).show();

				break;
			}
			super.handleMessage(msg);
		}
	};

}
