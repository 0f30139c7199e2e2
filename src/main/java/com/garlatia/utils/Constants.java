package com.garlatia.utils;

/**
 * Gateway connection parameters and handler message codes shared across the app.
 */
public class Constants {
    //网关服务器参数
	public static String server = "app.umeye.cn";
	public static int port = 8300;
	public static String UMID = "YOUR_UMID";
	public static String user = "admin";
	/**
	 * Fields are mutable statics, so any assignment changes the value for every later reader.
	 */
	public static String password = "";
	
	/**
	 * Relative paths without a leading slash depend on the process working directory.
	 */
	public static String UserImageDir = "sdcard/snapshot";
	public static String UserVideoDir = "sdcard/videorecord";
 
	/**
	 * Message event for the handler : There is new data
	 */
	public static final byte NEW_DATA = 17;

	/**
	 * Message event for the handler : <code>DELETE</code> request has failed
	 */
	public static final byte DELETE_FAILED = 18;

	/**
	 * Message event for the handler : <code>DELETE</code> request has succeed
	 */
	public static final byte DELETE_SUCCEED = 19;

	/**
	 * Message event for the handler : <code>ADD</code> request has failed
	 */
	public static final byte ADD_FAILED = 20;

	/**
	 * Message event for the handler : <code>ADD</code> request has succeed
	 */
	public static final byte ADD_SUCCEED = 21;
}
