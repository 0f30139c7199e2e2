package com.garlatia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.garlatia.ui.wheelview.NumericWheelAdapter;
import com.garlatia.ui.wheelview.OnWheelChangedListener;
import com.garlatia.ui.wheelview.WheelView;

import java.util.Calendar;

/**
 * Inline date-and-time picker: five wheels for year, month, day, hour and minute, starting at
 * the current time. Each turn of a wheel reports the whole picked moment to the callback; the
 * day wheel follows the length of the picked month.
 */
public class TimePickerView extends LinearLayout {
	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2100;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView wvHour;
	private WheelView wvMinute;
	private MyDateTimePickerDialog.OnDateTimeSetListener mCallBack;

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		Calendar calendar = Calendar.getInstance();

		// The year wheel does not wrap and holds 101 items. Its weight of 3 against 2 for the
		// others gives four-digit years more width.
		wvYear = addWheel(context, new NumericWheelAdapter(START_YEAR, END_YEAR), false, textSize, 3);
		wvMonth = addWheel(context, new NumericWheelAdapter(1, 12, "%02d"), true, textSize, 2);
		// The day count starts from the current month, e.g. 29 in February of a leap year.
		wvDay = addWheel(context, new NumericWheelAdapter(1,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"), true, textSize, 2);
		wvHour = addWheel(context, new NumericWheelAdapter(0, 23, "%02d"), true, textSize, 2);
		wvMinute = addWheel(context, new NumericWheelAdapter(0, 59, "%02d"), true, textSize, 2);

		// Items are offsets from each wheel's first value: year 2024 is item 24 and day 15 is item
		// 14. Calendar.MONTH counts from 0, so it is already the month item. A year outside
		// 2000..2100 is ignored by the non-cyclic wheel, leaving 2000.
		wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));

		// The listener is added only after the start positions are set, so setting them reports
		// nothing.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == wvYear || wheel == wvMonth) {
					// Days are fitted before report, so a reported day always exists. From 31
					// March, turning to April makes the day wheel 30 items long and moves it to
					// day 30.
					updateDays();
				}
				report();
			}
		};
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);
		wvDay.addChangingListener(listener);
		wvHour.addChangingListener(listener);
		wvMinute.addChangingListener(listener);
	}

	private WheelView addWheel(Context context, NumericWheelAdapter adapter, boolean cyclic, int textSize,
			float weight) {
		WheelView wheel = new WheelView(context);
		wheel.TEXT_SIZE = textSize;
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	/** Fits the day wheel to the picked month, keeping the day where the month allows it. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields. The month is passed 0-based, as Calendar expects
		// and as the wheel item already is.
		calendar.clear();
		calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The adapter is replaced only when the month length differs, since setAdapter resets the
		// scroll and lays the wheel out again.
		if (wvDay.getAdapter().getItemsCount() != days) {
			wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		}
	}

	private void report() {
		if (mCallBack != null) {
			// Item indexes are turned back into values: month and day items add 1, while hour and
			// minute items equal their values.
			mCallBack.onDateTimeSet(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
					wvDay.getCurrentItem() + 1, wvHour.getCurrentItem(), wvMinute.getCurrentItem());
		}
	}

	public void setmCallBack(MyDateTimePickerDialog.OnDateTimeSetListener mCallBack) {
		this.mCallBack = mCallBack;
	}
}
