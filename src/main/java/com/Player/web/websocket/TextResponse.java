/*
 * Turns one reply text into a typed response object. Each static method hands the whole text to
 * fastjson's JSON.parseObject with its own target class and returns the result unchanged. The
 * methods keep no state and do not depend on one another, so they may be called in any order; the
 * caller picks the method that matches the request being answered. Text that is not valid JSON
 * makes fastjson throw its JSONException, and no method here catches it.
 */
package com.Player.web.websocket;

import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseBanner;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseDeviceHtmlMsg;
import com.Player.web.response.ResponseDeviceLastVersion;
import com.Player.web.response.ResponseGetBabyInfo;
import com.Player.web.response.ResponseGetCookbook;
import com.Player.web.response.ResponseGetCourses;
import com.Player.web.response.ResponseGetDeviceCloudStorageMsg;
import com.Player.web.response.ResponseGetDevicePayMsg;
import com.Player.web.response.ResponseGetInfomation;
import com.Player.web.response.ResponseGetRooms;
import com.Player.web.response.ResponseGetSences;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseGetShareDeviceList;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.Player.web.response.scs.ResponseLoginSCS;
import com.Player.web.response.scs.ResponseServerSCS;
import com.alibaba.fastjson.JSON;

/**
 * 应答文本：{"h":{"e":结果码,"s":会话},"b":{数据}}，按功能解析成对应的应答对象
 */
public class TextResponse {

	/**
	 * Parses into ResponseCommon, for a caller that needs only what that class holds; keys the
	 * class lacks are passed over by fastjson's default parsing rather than causing a failure.
	 */
	public static ResponseCommon responseWithNoData(String text) {
		return JSON.parseObject(text, ResponseCommon.class);
	}

	public static ResponseLoginSCS responseLoginSCS(String text) {
		return JSON.parseObject(text, ResponseLoginSCS.class);
	}

	public static ResponseServerSCS getServerSCS(int function, String text) {
		return JSON.parseObject(text, ResponseServerSCS.class);
	}

	public static ResponseServer1 getServer1(int function, String text) {
		return JSON.parseObject(text, ResponseServer1.class);
	}

	public static ResponseGetServerList getServerList(int function, String text) {
		return JSON.parseObject(text, ResponseGetServerList.class);
	}

	/**
	 * A key missing from the text leaves the matching field at whatever default its class gives
	 * it, so a caller must handle absent parts of the reply.
	 */
	public static ResponseDevList nodeList(int function, String text) {
		return JSON.parseObject(text, ResponseDevList.class);
	}

	/**
	 * No result code is checked here; whatever fastjson builds is returned, so the caller must
	 * test the code itself before using the rest.
	 */
	public static ResponseAddNode responseAddNode(String text) {
		return JSON.parseObject(text, ResponseAddNode.class);
	}

	public static ResponseDevState getDevState(int function, String text) {
		return JSON.parseObject(text, ResponseDevState.class);
	}

	public static ResponseQueryUserInfo queryUserInfo(String text) {
		return JSON.parseObject(text, ResponseQueryUserInfo.class);
	}

	public static ResponseQueryAlarm queryAlarm(int function, String text) {
		return JSON.parseObject(text, ResponseQueryAlarm.class);
	}

	public static ResponseQueryAlarmSettings queryAlarmSettings(int function, String text) {
		return JSON.parseObject(text, ResponseQueryAlarmSettings.class);
	}

	public static ResponseGetShareDeviceList getShareList(String text) {
		return JSON.parseObject(text, ResponseGetShareDeviceList.class);
	}

	public static ResponseGetRooms getRooms(String text) {
		return JSON.parseObject(text, ResponseGetRooms.class);
	}

	public static ResponseGetSences getSences(String text) {
		return JSON.parseObject(text, ResponseGetSences.class);
	}

	public static ResponseDeviceLastVersion getDeviceLastVersion(String text) {
		return JSON.parseObject(text, ResponseDeviceLastVersion.class);
	}

	public static ResponseGetDevicePayMsg getDevicePayMsg(String text) {
		return JSON.parseObject(text, ResponseGetDevicePayMsg.class);
	}

	public static ResponseGetDeviceCloudStorageMsg getDeviceCloudMsg(String text) {
		return JSON.parseObject(text, ResponseGetDeviceCloudStorageMsg.class);
	}

	public static ResponseDeviceHtmlMsg getDeviceHtmlMsg(String text) {
		return JSON.parseObject(text, ResponseDeviceHtmlMsg.class);
	}

	public static ResponseGetInfomation queryInfomation(int function, String text) {
		return JSON.parseObject(text, ResponseGetInfomation.class);
	}

	public static ResponseGetCookbook getCookbook(int function, String text) {
		return JSON.parseObject(text, ResponseGetCookbook.class);
	}

	public static ResponseGetBabyInfo getBabyInfo(int function, String text) {
		return JSON.parseObject(text, ResponseGetBabyInfo.class);
	}

	public static ResponseGetCourses getCoursesInfo(int function, String text) {
		return JSON.parseObject(text, ResponseGetCourses.class);
	}

	/**
	 * Like every method here, the text is parsed again on each call and nothing is kept between
	 * calls.
	 */
	public static ResponseBanner getBanner(int function, String text) {
		return JSON.parseObject(text, ResponseBanner.class);
	}
}
