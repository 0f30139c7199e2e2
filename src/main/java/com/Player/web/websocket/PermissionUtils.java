/*
 * Helpers that check or request runtime permissions for storage, camera, microphone and fine
 * location, plus a check that location services are on. Each check method returns whether one
 * permission is currently granted. Each verify method requests the permission only when it is
 * missing. The answer then arrives later, in the Activity's permission callback, under the request
 * code passed in.
 */
package com.Player.web.websocket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

@SuppressLint("InlinedApi")
public class PermissionUtils {
	
	/**
	 * Defaults to open and turns false only on the cases below.
	 */
	public static boolean checkGPSIsOpen(Context context) {
		boolean isOpen = true;
		// From KitKat on, the single LOCATION_MODE setting is read. If the setting cannot be
		// found, it counts as off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				int locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
				if(locationMode==Settings.Secure.LOCATION_MODE_OFF){
					isOpen = false;
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				isOpen = false;
			}
		} else {
			// Before KitKat, the comma-separated list of allowed providers is read, and an empty
			// or null list means location is off.
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (TextUtils.isEmpty(locationProviders)) {
				isOpen = false;
			}
		}
		return isOpen;
	}

	/**
	 * 检查存储权限
	 * @param activity
	 */
	public static boolean checkStoragePermission(Activity activity) {
		int permission = ActivityCompat
				.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 申请存储权限
	 * @param activity
	 * @param permsRequestCode
	 */
	public static void verifyStoragePermissions(Context activity, int permsRequestCode) {
		int permission = ActivityCompat
				.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// Both read and write are requested together, although only write was tested above.
			String PERMISSIONS_STORAGE[] = { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions((Activity) activity, PERMISSIONS_STORAGE,
					permsRequestCode);
		}
	}

	/**
	 * 检查相机权限
	 * @param activity
	 */
	public static boolean checkCameraPermission(Context activity) {
		int permission = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.CAMERA);
		// Logs the raw status, which is 0 when granted and -1 when denied.
		Log.d("permission","Manifest.permission.CAMERA="+permission);
		return permission==PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 申请相机权限
	 * @param activity
	 * @param permsRequestCode
	 */
	public static void verifyCameraPermissions(Context activity, int permsRequestCode) {
		int permission = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.CAMERA);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			String perms[] = { Manifest.permission.CAMERA };
			ActivityCompat.requestPermissions((Activity) activity, perms,
					permsRequestCode);
		}
	}

	/**
	 * 检查录音权限
	 * @param activity
	 */
	public static boolean checkRecordePermission(Context activity) {
		int permission = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 申请录音权限
	 * @param activity
	 * @param permsRequestCode
	 */
	public static void verifyRecordePermissions(Context activity, int permsRequestCode) {
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.RECORD_AUDIO);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			String perms[] = { Manifest.permission.RECORD_AUDIO };
			ActivityCompat.requestPermissions((Activity) activity, perms,
					permsRequestCode);
		}
	}

	/**
	 * 检查wifi权限（位置权限）
	 * @param activity
	 */
	public static boolean checkWifiPermission(Context activity) {
		int permission = ActivityCompat
				.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 申请Wifi权限（位置权限）
	 * @param activity
	 * @param permsRequestCode
	 */
	public static void verifyWifiPermissions(Context activity, int permsRequestCode) {
		int permission = ActivityCompat.checkSelfPermission(
				activity, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// Fine and coarse location are requested along with Wi-Fi state, so one dialog covers
			// all that a Wi-Fi scan needs.
			String perms[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_WIFI_STATE};
			ActivityCompat.requestPermissions((Activity) activity,
					perms, permsRequestCode);
		}
	}
	
}
