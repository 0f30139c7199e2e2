/*
 * Starts push registration and checks the state of the running app: whether its process or its top
 * task is in the foreground, and which activities its manifest declares that load as Activity
 * subclasses. Every member is static, so the mutable fields isRecived and GETUI_CID act as
 * process-wide shared state. The two foreground checks read different sources, running processes
 * versus the top running task, so they can disagree.
 */
package com.qq.xgdemo.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.garlatia.entity.json.AlertOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmUtils {
	public static String SETTING_PATH = "/sdcard/KowaEye/setting.dat";
	public static boolean isRecived = true;
	public static String GETUI_CID="";
	public static void openPush(Context context) {
		// The SDK is initialized with its push service first, and only then is the intent service
		// that receives its messages registered.
		PushManager.getInstance().initialize(context, com.getui.demo.DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(context, com.getui.demo.DemoIntentService.class);
	}
	
	
    public static void initCustomPushNotificationBuilder(Context context, AlertOption option) {
        
    }
    
    public static boolean isAppProcessOnForeground(Context context) {
	    // Returns a list of application processes that are running on the
	    // device

	    ActivityManager activityManager = (ActivityManager) context
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // A null process list is treated as being in the background rather than as an error.
	    if (appProcesses == null) {
	    	Log.i("isBackground","处于后台");
	        return false;
	    }

	    // The process name must match the package name exactly, so a secondary process such as
	    // package:remote never counts, and only IMPORTANCE_FOREGROUND qualifies, so a merely
	    // visible process returns false.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance
	                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        	Log.i("isBackground","处于前台");
	            return true;
	        }
	    }
    	Log.i("isBackground","处于后台");
	    return false;
	}
    
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the most recent, and compares the package of its top activity
		// with this app's package; an empty list falls through to false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		boolean isAppOnForeground = false;
		if (tasks.size() > 0) {
			String topNameString = tasks.get(0).topActivity
					.getPackageName();
			Log.i("isAppOnForeground1", topNameString);
			// The top activity belongs to the app when its package is the app's.
			if (context.getPackageName().equals(topNameString)) {
				isAppOnForeground = true;
				Log.i("isBackground","处于前台");
				return isAppOnForeground;
			}
		}
		Log.i("isBackground","处于后台");
		Log.i("isAppOnForeground1", "isAppOnForeground1:" + isAppOnForeground);
		return isAppOnForeground;
	}
	
	
	/**
	 * Never returns null: an unknown package or a manifest with no activities gives an empty list,
	 * and a class that fails to load is logged and skipped, so three declared entries with one
	 * missing class yield at most two.
	 */
	public static List<Class> getActivitiesClass(Context context, String packageName) {
		List<Class> returnClassList = new ArrayList<Class>();
		try {
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (packageinfo.activities != null) {
				Log.d("getActivitiesClass","Found " + packageinfo.activities.length + " activity in the AndrodiManifest.xml");

				Class<Activity> activityClassType = Activity.class;//判断是否是Activity的类型标志
				Class activityClass = null;
				for (ActivityInfo ai : packageinfo.activities) {
					try {
						activityClass = Class.forName(ai.name);//类名字符串转换成类的对象
						// isAssignableFrom keeps Activity itself as well as any subclass of it.
						if (activityClassType.isAssignableFrom(activityClass)) {
							returnClassList.add(activityClass);//只取实现或者继承Activity的类
							Log.d("getActivitiesClass",ai.name + "...OK");
						}
					} catch (ClassNotFoundException e) {
						Log.d("getActivitiesClass","Class Not Found:" + ai.name);
					}
				}
				Log.d("getActivitiesClass","Filter out, left " + returnClassList.size() + " activity," + Arrays.toString(returnClassList.toArray()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return returnClassList;
	}
 	
}
