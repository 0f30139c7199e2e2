/*
 * Thin wrappers over android.util.Log at info, debug, error and verbose levels, each gated by the
 * static DEBUG flag; every tag gets "->" appended, and the one-argument forms log under defaultTag
 * instead of a caller tag.
 */
package com.Player.Core.Utils;

import android.util.Log;

public class LogUtil {
	/**
	 * Public and non-final, so callers can switch off all output from this class at runtime.
	 */
	public static boolean DEBUG=true;
	public static String defaultTag="PlayClient";
	
	public static void LOGI(String tag,String content){
		if(DEBUG)
			Log.i(tag+"->", content);
	}
	public static void LOGD(String tag,String content){
		if(DEBUG)
			Log.d(tag+"->", content);
	}
	public static void LOGE(String tag,String content){
		if(DEBUG)
			Log.e(tag+"->", content);
	}
	public static void LOGV(String tag,String content){
		if(DEBUG)
			Log.v(tag+"->", content);
	}
	
	public static void LOGI(String content){
		if(DEBUG)
			Log.i(defaultTag+"->", content);
	}
	public static void LOGD(String content){
		if(DEBUG)
			Log.d(defaultTag+"->", content);
	}
	public static void LOGE(String content){
		if(DEBUG)
			Log.e(defaultTag+"->", content);
	}
	public static void LOGV(String content){
		if(DEBUG)
			Log.v(defaultTag+"->", content);
	}
	
	
}
