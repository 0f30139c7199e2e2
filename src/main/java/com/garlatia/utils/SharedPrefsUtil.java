/*
 * Every accessor opens the private preference file through prefs and handles one key; the writers
 * use commit, so they block until the value is stored and return whether it was.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (theme, display and traffic counters), kept in one preference file.
 */
public class SharedPrefsUtil {
	private static final String SETTINGS = "app_settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static boolean putValue(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLongValue(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	/**
	 * Overloads the int writer, so pass a long (such as 0L) for keys that are read back with
	 * getLongValue.
	 */
	public static boolean putValue(Context context, String key, long value) {
		return prefs(context).edit().putLong(key, value).commit();
	}
}
