/*
 * Holds fixed storage paths, file extensions and update settings as constants. It also holds three
 * per-account directories that stay empty until InitUserDir fills them.
 */
package com.garlatia.entity;

import com.garlatia.utils.Utility;

public class Config {

	private static final String IMAGE_DIR = "/sdcard/KowaEye/Snap/";
	private static final String VIDEO_DIR = "/sdcard/KowaEye/Video/";
	private static final String THUMB_DIR = "/sdcard/KowaEye/thumb/";
	
	public static final String MEMORY_PATH = "/sdcard/KowaEye/";
	public static final String LOG_PATH = "/sdcard/com.KowaEye/device/";
	public static final String SETTING_PATH = "/sdcard/KowaEye/setting.dat";
	
	public static final String IAMGE_EX = "jpeg";
	public static final String VIDEO_EX = "mp4";
	
	public static final String UPDATE_URL =
			"http://update.example/liveupdate.aspx?p=APP_ID";
	public static final String UPDATE_APK_PATH = "/sdcard/NewMEye/UpdateAPK/";
	public static final String UPDATE_APK_NAME = "update.apk";
	
	/**
	 * These are global mutable state: every reader sees whatever the most recent InitUserDir call
	 * set.
	 */
	public static String UserImageDir = "";
	public static String ThumbDir = "";
	public static String UserVideoDir = "";
	
	/**
	 * Appends the same Utility.ToFileName result for the given server, user and password, plus a
	 * trailing slash, to each base directory. This gives each account its own subfolder for
	 * snapshots, videos and thumbnails.
	 */
	public static void InitUserDir(String Server,String User,String Password){
		UserImageDir = IMAGE_DIR + Utility.ToFileName(Server, User, Password) +"/";
		UserVideoDir = VIDEO_DIR + Utility.ToFileName(Server, User, Password) +"/";
		ThumbDir = THUMB_DIR + Utility.ToFileName(Server, User, Password) +"/";
	}
	
}
