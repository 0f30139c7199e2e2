package com.garlatia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the phone.
 */
public class ApplicationUtils {
	/** Result of the last netState check; true until a check says otherwise */
	public static boolean netOK = true;

	/**
	 * Whether the phone has a connected network; also kept in netOK.
	 */
	public static boolean netState(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// There is no active network when getActiveNetworkInfo returns null.
			connected = info != null && info.isConnected();
		}
		// Every check overwrites the shared flag; without a ConnectivityManager it becomes false.
		netOK = connected;
		return connected;
	}
}
