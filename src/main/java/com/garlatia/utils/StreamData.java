package com.garlatia.utils;

/**
 * Application state shared as statics: the cloud server and account in use, the phone id, the
 * app version and the paths of the saved config.
 */
public class StreamData {
	/** Host name of the cloud server the client talks to (config XML, change-server box) */
	public static String WebAddress = "";
	/** Customer flag sent to the cloud server */
	public static String CustomName = "";
	/** Server name the user's folders are named after (manifest meta-data defaultServerAddress) */
	public static String defaultServerAddress = Constants.server;
	/** Gateway address as "host:port" */
	public static String ServerAddress = Constants.server + ":" + Constants.port;
	/**
	 * ServerAddress and defaultServerAddress above are computed from Constants once, when the
	 * class loads.
	 */
	public static String UserName = "";
	public static String Password = "";
	/** Phone id sent to the server as the client id */
	public static String imsi = "";
	public static String Version = "";
	/** Remember the password on the login screen */
	public static boolean isRemenber = false;

	/** File names of the saved login config and device list, in the app's data directory */
	public static final String ConfigXmlname_1 = "config.xml";
	/**
	 * Only a bare file name, tied to no folder.
	 */
	public static final String NodelistXmlname_1 = "nodelist.xml";
	/** Full paths; AcLogo sets them from the package name */
	public static String ConfigXmlname = ConfigXmlname_1;
	/**
	 * Like ConfigXmlname, this stays the bare file name until it is set to the full path.
	 */
	public static String NodelistXmlname = NodelistXmlname_1;
}
