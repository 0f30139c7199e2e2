package com.garlatia.ui.component;

/**
 * Date-and-time picking: the callback through which a picker (see TimePickerView) reports the
 * chosen moment.
 */
public class MyDateTimePickerDialog {

	/**
	 * Called with the picked date and time; monthOfYear is 1-based (1 = January), hour 0-23.
	 */
	public interface OnDateTimeSetListener {
		/**
		 * Calendar and DatePicker count months from 0, so subtract 1 from monthOfYear before
		 * passing it to them.
		 */
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}
}
