/*
 * Inflates the general-config layout once per entry in chooseList and wires the date-format
 * spinner on each row. A touch on the spinner sets the static isTouch flag. The next selection
 * callback reads that flag and then resets it, so a selection that follows a user touch can be
 * told apart from one made in code or during layout.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

import java.util.List;

public class GeneralConfigAdapter extends BaseAdapter {
	private Context con;
	private List<String> chooseList;
	/**
	 * Static, so the flag is shared by every instance and row; a touch on any spinner affects the
	 * next selection seen by any of them.
	 */
	private static boolean isTouch = false;

	public GeneralConfigAdapter(Context con,List<String> chooses) {
		this.con = con;
		this.chooseList = chooses;
	}

	@Override
	public int getCount() {
		return chooseList.size();
	}

	@Override
	public Object getItem(int position) {
		return chooseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(con);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ac_dev_general_config,
					null);
		}
		// The holder is built anew and not stored as a tag, so the spinner is looked up and both
		// listeners are replaced on every bind.
		ViewHolder holder = new ViewHolder();
		holder.sp_date_format = (Spinner) convertView
				.findViewById(R.id.sp_date_format);
		holder.sp_date_format.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouch = true;
				// Returning false leaves the touch unconsumed, so the spinner still handles it and
				// opens its choices.
				return false;
			}
		});
		holder.sp_date_format
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View view,
							int selectedPosition, long id) {
						if (isTouch) {

						}
						isTouch = false;

					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});

		return convertView;
	}

	/**
	 * Of these fields, only sp_date_format is assigned in this class.
	 */
	static class ViewHolder {
		public ShowProgress pd;
		private Button btn_dstSet;
		private Spinner sp_date_format;
		private Spinner sp_date_separator;
		private Spinner sp_time_format;
		private Spinner sp_video_type;
		private Spinner sp_while_full;
		private Spinner sp_language_choose;
		private DigitalClock dc_time;
		private EditText ed_date;
		private TimePicker tp_time;
		private CheckBox ck_isDst;
		private DatePicker dp_date;
	}
}
