/*
 * Lists the alarm messages held in appMain's alarm list in a pull-to-refresh list. Pulling runs
 * SearchMsgThread; when it reports its counts, the refresh ends and the list is handed to the
 * adapter again. A tap marks the alarm as read and saves the whole list to AlarmList.xml. A long
 * press offers deletion, which ClientCore carries out on the server before the local list is
 * changed. Server replies go to handler, which closes the progress dialog and shows the outcome.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.FgAlertEvent;
import com.garlatia.adapter.AlarmEventAdapter;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.PullListView;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.SaveRecord;
import com.garlatia.utils.SearchMsgThread;
import com.landaria.R;

import java.util.List;

public class FgAlarmEvent extends Fragment implements View.OnClickListener {

	private Activity con;
	private View view;
	public AppMain appMain;
	List<MessageInfo> nodeList;
	AlarmEventAdapter adapter;
	/**
	 * Created on the first deletion and reused. handler dismisses it, and handler only receives
	 * messages after deleteAlarm has shown it.
	 */
	ShowProgress progressDialog;
	PullListView listview;
	ShowProgress sp;

	/**
	 * Message codes posted to handler by the delete callbacks.
	 */
	protected static final int OK = 1;
	protected static final int ERROR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and kept. On later calls it is detached from its previous parent, since a
		// view can have only one.
		if (view == null) {
			initeView(inflater, container);
		}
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
		view = inflater.inflate(R.layout.fg_alarm_event, container, false);
		listview = (PullListView) this.view.findViewById(R.id.lvLive);
		adapter = new AlarmEventAdapter(con);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {
			public void onRefresh() {
				Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");
				new SearchMsgThread(con, new FgAlertEvent.ShowMsgNumberListener() {

					// The counts are only logged; the list is reloaded from appMain whatever they
					// are.
					public void showNumber(int msg, int alarm) {
						Log.i("showNumber", "msg:" + msg + ",   alarm=" + alarm);
						listview.onRefreshComplete();
						setListData();

					}
				}).execute();
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.w("onItemLongClick", "onItemLongClick:" + position + "删除报警");
				// List rows are offset by one from the alarm list, so row 1 is alarm 0. An empty
				// alarm id here opens the delete-all dialog.
				showDeleteDialog(appMain.getAlarmList().get(position - 1).getAlarmId());
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				appMain.getAlarmList().get(position - 1).setNew(false);
				// The static path on SearchMsgThread is set to this package's AlarmList.xml before
				// the whole list is saved. The adapter then gets the list again to redraw the row.
				SearchMsgThread.ALARM_FILE_PATH = "//data//data//" + con.getPackageName() + "//AlarmList.xml";
				SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
				adapter.setNodeList(appMain.getAlarmList());
			}
		});
	}

	public void setListData() {
		// adapter is null until the view is built, so earlier calls do nothing.
		if (adapter != null) {
			adapter.setNodeList(appMain.getAlarmList());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		case R.id.tvLeft:
			break;
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Dismissed before the switch, so both outcomes, and any other code, close it.
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				setListData();
				Show.toast(con, R.string.delete_success);
				break;
			case ERROR:
				Show.toast(con, R.string.delete_failed);
				break;
			}
		};
	};

	/**
	 * 显示删除AlertDialog
	 *
	 * @param alarmId
	 */
	public void showDeleteDialog(final String alarmId) {
		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		// TextUtils.isEmpty is true for both null and "", so either one gives the delete-all
		// wording, and deleteAlarm then deletes every alarm.
		if (TextUtils.isEmpty(alarmId)) {
			ab.setTitle(R.string.delete_all);
			ab.setMessage(getString(R.string.delete_all_tips));
		} else {
			ab.setTitle(R.string.delete);
			ab.setMessage(getString(R.string.delete_tips));
		}
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAlarm(alarmId);
			}
		});
		// A null listener lets the negative button simply close the dialog.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}

	void deleteAlarm(final String alarmId) {
		if (progressDialog == null)
			progressDialog = new ShowProgress(con);
		progressDialog.show();
		ClientCore clientCore = ClientCore.getInstance();
		if (TextUtils.isEmpty(alarmId)) {
			clientCore.deleteAllAlarm(new Handler() {
				public void handleMessage(android.os.Message msg) {
					ResponseCommon result = (ResponseCommon) msg.obj;
					// A missing reply or header counts as failure, and msg.what is logged as the
					// error.
					if (result != null && result.h != null) {
						// Only code 200 counts as success, and only then is the local list
						// cleared, so a failed request leaves it unchanged.
						if (result.h.e == 200) {
							appMain.getAlarmList().clear();
							handler.sendEmptyMessage(OK);
						} else {
							Log.e("deleteAllAlarm", "删除所有报警信息失败!code=" + result.h.e);
							handler.sendEmptyMessage(ERROR);
						}
					} else {
						Log.e("deleteAllAlarm", "删除所有报警信息失败!" + " error=" + msg.what);
						handler.sendEmptyMessage(ERROR);
					}
					super.handleMessage(msg);
				};
			});
		} else {
			clientCore.deleteAlarm(alarmId, new Handler() {
				public void handleMessage(android.os.Message msg) {
					ResponseCommon result = (ResponseCommon) msg.obj;
					if (result != null && result.h != null) {
						if (result.h.e == 200) {
							// Removes the first entry with this id and stops; if none matches, the
							// result is still OK.
							for (int i = 0; i < appMain.getAlarmList().size(); i++) {
								if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())) {
									appMain.getAlarmList().remove(i);
									break;
								}
							}
							handler.sendEmptyMessage(OK);
						} else {
							Log.e("deleteAllAlarm", "删除报警信息失败!code=" + result.h.e);
							handler.sendEmptyMessage(ERROR);
						}
					} else {
						Log.e("deleteAllAlarm", "删除报警信息失败!" + " error=" + msg.what);
						handler.sendEmptyMessage(ERROR);
					}
					super.handleMessage(msg);
				};
			});
		}
	}

}
