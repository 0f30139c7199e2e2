package com.Player.web.request;

/**
 * 获取云存信息请求
 */
public class RequestGetDeviceCloudStorageBody {

	/** 请求中的一个通道（调用方只整体传递，不读其中字段） */
	public static class camera {
	}
}
