package com.garlatia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;

import com.garlatia.AppMain;

import java.util.Calendar;
import java.util.Locale;

/**
 * Small helpers of the screens: language, permissions, file names, thumbnails and the traffic
 * totals.
 */
public class Utility {

	private static final int THUMB_SIZE = 240;

	public static boolean isZh(Context context) {
		// getLanguage gives the bare language code, so Chinese locales of every region match "zh".
		return "zh".equals(language(context));
	}

	public static boolean isDe(Context context) {
		return "de".equals(language(context));
	}

	private static String language(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null)
			locale = Locale.getDefault();
		return locale.getLanguage();
	}

	/**
	 * 1 when the permission is granted, 0 when it is not (and may be asked for).
	 */
	public static int PermissionCheck(Context context, String permission) {
		// An int, not a boolean, and it only tells whether the permission is granted now.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
	}

	/**
	 * A folder name for one server and account: the non-empty parts joined by "_", with the
	 * characters a file name cannot hold replaced by "_".
	 */
	public static String ToFileName(String server, String user, String password) {
		StringBuilder name = new StringBuilder();
		// Null and empty parts are skipped, so ("a", "", "b") and ("a", "b", "") both give "a_b".
		for (String part : new String[] { server, user, password }) {
			if (part != null && part.length() > 0) {
				if (name.length() > 0)
					name.append('_');
				name.append(part);
			}
		}
		// Each \ / : * ? " < > | or whitespace character becomes "_": "host:80" gives "host_80".
		// When all parts are empty the result is "".
		return name.toString().replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	/**
	 * A small bitmap of an image file, scaled down by a power of two to about THUMB_SIZE pixels;
	 * null if the file is not an image.
	 */
	public static Bitmap GetThumbImage(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the size. For a file that is no image, outWidth stays -1, the loop
		// does not run and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		int sample = 1;
		// Halves while both sides stay at least THUMB_SIZE: 4000x3000 gives sample 8, a 500x375
		// bitmap.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(fileName, options);
	}

	/**
	 * Run at login: adds the traffic of the last session to the day, month and history totals,
	 * then starts the day (month) total again when the day (month) has changed since the last
	 * start. Returns whether this is the first start of the day.
	 */
	public static boolean isDayOrMonthFirstStart(Context context) {
		long session = SharedPrefsUtil.getLongValue(context, AppMain.SESSION_DATA, 0L);
		if (session > 0) {
			SharedPrefsUtil.putValue(context, "day_data", SharedPrefsUtil.getLongValue(context, "day_data", 0L) + session);
			SharedPrefsUtil.putValue(context, "month_data", SharedPrefsUtil.getLongValue(context, "month_data", 0L) + session);
			SharedPrefsUtil.putValue(context, "history_data", SharedPrefsUtil.getLongValue(context, "history_data", 0L) + session);
			// Cleared so the same session is not added again at the next login.
			SharedPrefsUtil.putValue(context, AppMain.SESSION_DATA, 0L);
			// The session counted so far is in the totals now, so counting starts again.
			if (context.getApplicationContext() instanceof AppMain) {
				((AppMain) context.getApplicationContext()).setDataCount(0L);
			}
		}

		Calendar now = Calendar.getInstance();
		// year*1000 + day of year (at most 366) and year*100 + month are unique per day and per
		// month. MONTH is 0-based, hence the +1.
		int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
		int month = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
		// The default 0 matches no real day, so the very first start counts as a new day.
		boolean newDay = SharedPrefsUtil.getValue(context, "last_start_day", 0) != day;
		if (newDay) {
			// The last session was added above, so on a new day it is cleared with the old day's
			// total and remains only in the month and history totals.
			SharedPrefsUtil.putValue(context, "day_data", 0L);
			SharedPrefsUtil.putValue(context, "last_start_day", day);
		}
		if (SharedPrefsUtil.getValue(context, "last_start_month", 0) != month) {
			SharedPrefsUtil.putValue(context, "month_data", 0L);
			SharedPrefsUtil.putValue(context, "last_start_month", month);
		}
		return newDay;
	}
}
