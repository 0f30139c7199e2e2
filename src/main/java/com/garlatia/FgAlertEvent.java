/*
 * Hosts an alarm event list and a system event list, switched by two check boxes, and shows an
 * unread-count badge on each. onCreateView inflates the layout only once and then starts a
 * SearchMsgThread; its callback fills the badges and only then attaches the check-box listener, so
 * switching lists is not possible until the counts arrive. fragmentTransaction swaps the chosen
 * child into R.id.fragment_content and records it in currentFragment. onCheckedChanged and onClick
 * read currentFragment to decide what to do. The optional sliding menu must be set through setSm
 * before the view is created, or its button is hidden.
 */
package com.garlatia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgAlarmEvent;
import com.garlatia.fragment.FgSystemEvent;
import com.garlatia.utils.SearchMsgThread;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

public class FgAlertEvent extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private View view;
	TextView titleName; // the title name
	TextView tvAlarm, tvMsg;
	CheckBox ckAlarm, ckMsg;

	private FragmentActivity con;
	FgAlarmEvent alarmEvent;
	FgSystemEvent systemEvent;
	private Fragment currentFragment;
	private SlidingMenu sm;

	AppMain appMain;

	PlayNode modifyNode;
	boolean isModify;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	private ProgressDialog progressDialog;
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;

	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}

	};

	public interface ShowMsgNumberListener {
		public void showNumber(int msg, int alarm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both are taken before super.onCreate, because the rest of the fragment relies on them
		// being set.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls; later calls skip inflation and only refresh the alarm
		// list.
		if (view == null) {
			initeView(inflater, container);
			
			
			new SearchMsgThread(con, new ShowMsgNumberListener() {
				@Override
				public void showNumber(int msg, int alarm) {
					Log.i("showNumber", "msg:" + msg + ",   alarm=" + alarm);
					ckAlarm.setOnCheckedChangeListener(FgAlertEvent.this);
					ckMsg.setOnCheckedChangeListener(FgAlertEvent.this);

					if (msg == 0)
						tvMsg.setVisibility(View.GONE);
					else {
						tvMsg.setVisibility(View.VISIBLE);
						tvMsg.setText(String.valueOf(msg));
					}

					if (alarm == 0)
						tvAlarm.setVisibility(View.GONE);
					else {
						tvAlarm.setVisibility(View.VISIBLE);
						tvAlarm.setText(String.valueOf(alarm));
					}
					// Refreshes the alarm list once the new counts are known.
					alarmEvent.setListData();
				}

			}).execute();

		}
		alarmEvent.setListData();
		// The cached view may still be attached to its previous container, so it is detached
		// before being returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * set click listener
	 * 
	 * @param inflater
	 * @param container
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_alert_event, container, false);
		view.findViewById(R.id.menu_btn1).setOnClickListener(this);
		if (sm != null)
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		else
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		titleName = (TextView) view.findViewById(R.id.title_name);
		tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
		tvMsg = (TextView) view.findViewById(R.id.tv_system);
		ckAlarm = (CheckBox) view.findViewById(R.id.rb_alarm);
		ckMsg = (CheckBox) view.findViewById(R.id.rb_system);

		alarmEvent = new FgAlarmEvent();
		systemEvent = new FgSystemEvent();

		fragmentTransaction(alarmEvent);
	}

	public void fragmentTransaction(Fragment f) {
		currentFragment = f;
		FragmentTransaction ft = con.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.fragment_content, currentFragment);
		ft.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking a box does anything; unchecking the other box inside this method calls
		// back here with isChecked false, and that call is ignored.
		if (buttonView.getId() == R.id.rb_alarm) {
			if (isChecked) {
				titleName.setText(getString(R.string.event_alarm));
				// Fragment equality is identity, so this is true only for the instance created in
				// initeView; checking the list already shown just keeps its box checked.
				if (currentFragment.equals(alarmEvent))
					ckAlarm.setChecked(true);
				else {
					// Opening the alarm list hides its badge, resets its count to 0 and shows
					// menu_btn1, which is only meaningful for alarms.
					tvAlarm.setVisibility(View.GONE);
					view.findViewById(R.id.menu_btn1).setVisibility(
							View.VISIBLE);
					tvAlarm.setText(String.valueOf(0));
					fragmentTransaction(alarmEvent);
					ckMsg.setChecked(false);

				}
			}
		} else {
			if (isChecked) {
				titleName.setText(getString(R.string.event_system));
				if (currentFragment.equals(systemEvent))
					ckMsg.setChecked(true);
				else {
					view.findViewById(R.id.menu_btn1).setVisibility(View.GONE);
					tvMsg.setVisibility(View.GONE);
					tvMsg.setText(String.valueOf(0));
					fragmentTransaction(systemEvent);
					ckAlarm.setChecked(false);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null)
				sm.showMenu();
			break;
		case R.id.menu_btn1:
			// The delete dialog is offered only while the alarm list is showing.
			if (currentFragment.equals(alarmEvent))
				alarmEvent.showDeleteDialog("");
			break;
		}

	}

}
