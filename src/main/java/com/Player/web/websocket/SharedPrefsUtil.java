/*
 * Stores SDK data in two private preference files. Login server records go in as fastjson text
 * under keys the caller gives, and device list strings are keyed by file path. Every write uses
 * commit, which writes synchronously and returns whether it succeeded.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.content.SharedPreferences;

import com.Player.web.response.ResponseServer1;
import com.Player.web.response.scs.ResponseServerSCS;
import com.alibaba.fastjson.JSON;

/**
 * SDK的本地保存：登录服务器记录(JSON)与设备列表(以文件路径为键)
 */
public class SharedPrefsUtil {
	private static final String LOGIN_INFO = "ClientCoreLoginInfo";
	private static final String DEVICE_LIST = "ClientCoreDeviceList";

	private static SharedPreferences login(Context context) {
		return context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * setLoginInfo and setLoginInfo1 write to the same file, so using one key for both types makes
	 * the later write replace the earlier record.
	 */
	public static boolean setLoginInfo(Context context, String key, ResponseServerSCS responseServer) {
		return login(context).edit().putString(key, JSON.toJSONString(responseServer)).commit();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public static ResponseServerSCS getLoginInfoSCS(Context context, String key) {
		String json = login(context).getString(key, null);
		return json == null ? null : JSON.parseObject(json, ResponseServerSCS.class);
	}

	public static boolean setLoginInfo1(Context context, String key, ResponseServer1 responseServer) {
		return login(context).edit().putString(key, JSON.toJSONString(responseServer)).commit();
	}

	public static ResponseServer1 getLoginInfo1(Context context, String key) {
		String json = login(context).getString(key, null);
		return json == null ? null : JSON.parseObject(json, ResponseServer1.class);
	}

	/**
	 * Removes every login record but leaves the device list file as it is.
	 */
	public static void clearLoginInfo(Context context) {
		login(context).edit().clear().commit();
	}

	public static boolean putDeviceValue(Context context, String path, String value) {
		return context.getSharedPreferences(DEVICE_LIST, Context.MODE_PRIVATE).edit().putString(path, value).commit();
	}

	/**
	 * Returns defValue when nothing is stored for the path.
	 */
	public static String getDeviceValue(Context context, String path, String defValue) {
		return context.getSharedPreferences(DEVICE_LIST, Context.MODE_PRIVATE).getString(path, defValue);
	}
}
