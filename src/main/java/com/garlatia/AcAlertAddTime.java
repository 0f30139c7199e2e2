package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garlatia.adapter.AlarmTimeAdapter;
import com.garlatia.entity.AlarmTimeInfo;
import com.garlatia.entity.AlarmTimeListInfo;
import com.garlatia.entity.Show;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one alarm schedule: up to five time ranges and the weekdays they apply to. On save the
 * schedule is left in the static info, which FgActionCheck reads after RESULT_OK.
 */
public class AcAlertAddTime extends Activity implements View.OnClickListener {

	/**
	 * The schedule saved last; replaced by every save.
	 */
	public static AlarmTimeListInfo info;

	private static final int[] WEEK_IDS = { R.id.ck_week_1, R.id.ck_week_2, R.id.ck_week_3, R.id.ck_week_4,
			R.id.ck_week_5, R.id.ck_week_6, R.id.ck_week_7 };

	/**
	 * The adapter edits this same list, so a save stores the ranges as they stand at that moment.
	 */
	private List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_add_time);
		// A new schedule starts with one range; the adapter adds and removes the others.
		timeList.add(AlarmTimeInfo.createMorningAlarmTimeInfo());
		((ListView) findViewById(R.id.lv_time)).setAdapter(new AlarmTimeAdapter(this, timeList));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_save:
			// weeks[i] is 1 when the i-th box in WEEK_IDS is checked and 0 otherwise. For example,
			// only ck_week_1 and ck_week_7 checked gives {1,0,0,0,0,0,1}.
			int[] weeks = new int[WEEK_IDS.length];
			boolean anyDay = false;
			for (int i = 0; i < WEEK_IDS.length; i++) {
				if (((CheckBox) findViewById(WEEK_IDS[i])).isChecked()) {
					weeks[i] = 1;
					anyDay = true;
				}
			}
			// With no day checked nothing is saved, and info keeps whatever the previous save left
			// there.
			if (!anyDay) {
				Show.toast(this, R.string.select_week);
				return;
			}
			info = new AlarmTimeListInfo(timeList, weeks);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
