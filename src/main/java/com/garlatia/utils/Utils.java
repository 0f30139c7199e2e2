package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Source.TAlarmSetInfor;
import com.garlatia.entity.AlarmTimeListInfo;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.json.AlertOption;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Phone and app facts, and the objects the app keeps in files of its own.
 */
public class Utils {

	/**
	 * The phone's subscriber id; "" where it cannot be read (no SIM, no permission).
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getImsi(Context context) {
		String imsi = null;
		// Also catches the SecurityException thrown without the phone-state permission.
		// getSubscriberId may return null as well.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imsi = tm.getSubscriberId();
			}
		} catch (Exception e) {
			Log.w("Utils", "getImsi: " + e);
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * versionName of this app, "" if it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest gives none.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The alarm options saved at path; defaults (all off) when there is no readable file.
	 */
	public static AlertOption readAlertOption(String path) {
		Object option = readObject(path);
		// Defaults also come back when the saved class no longer matches AlertOption, since
		// reading then fails and readObject returns null.
		return option instanceof AlertOption ? (AlertOption) option : new AlertOption();
	}

	public static boolean writeAlertOption(AlertOption option, String path) {
		return writeObject(option, path);
	}

	/**
	 * The alarm time periods saved at path, by device id; empty when there is no readable file.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, ArrayList<AlarmTimeListInfo>> readAlarmTimes(String path) {
		Object times = readObject(path);
		// Only the map type is checked. Keys or values of other types surface later as
		// ClassCastException where they are used.
		return times instanceof HashMap ? (HashMap<String, ArrayList<AlarmTimeListInfo>>) times
				: new HashMap<String, ArrayList<AlarmTimeListInfo>>();
	}

	public static boolean writeAlarmTimes(HashMap<String, ArrayList<AlarmTimeListInfo>> times, String path) {
		return writeObject(times, path);
	}

	/**
	 * Saves the nodes that were playing, so they can be played again later.
	 */
	public static boolean writeNodeMemory(NodeMemory nodeMemory, String path) {
		return writeObject(nodeMemory, path);
	}

	/**
	 * Whether this phone gets the device's alarms: alarms are set on the device and they go to
	 * this phone's push id (or to no particular one).
	 */
	public static boolean showIfNotify(Context context, TAlarmSetInfor alarmInfo) {
		// The alarm flag must be exactly 1.
		if (alarmInfo == null || alarmInfo.bIfSetAlarm != 1)
			return false;
		if (TextUtils.isEmpty(alarmInfo.sNotifyParam))
			return true;
		String token = PushManager.getInstance().getClientid(context);
		// Also true while this phone has no push id yet.
		return TextUtils.isEmpty(token) || alarmInfo.sNotifyParam.equals(token);
	}

	private static Object readObject(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Any stored object comes back; the callers check its type.
			return in.readObject();
		} catch (Exception e) {
			Log.w("Utils", "read " + path + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean writeObject(Object object, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// The result of mkdirs is not checked. A missing folder shows up as the stream failure
		// below, which returns false.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			// Opening truncates the old file, so a failed write leaves it cut short, and the
			// readers then fall back to defaults.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			Log.w("Utils", "write " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
