package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryAlarmSettings {
	public Header h;
	public Body b;

	public static class Body {
		/**
		 * Null when absent; TAlarmSetInfor.toTAlarmSetInfor turns each entry into a
		 * TAlarmSetInfor.
		 */
		public DevAlarmSettings[] devs;
	}

	/**
	 * 本客户端对一个设备的报警推送设置
	 */
	public static class DevAlarmSettings {
		public String dev_id;
		/** 推送目标（手机推送token） */
		public String notify_param;
		/** 订阅的报警类型 0 所有 1 移动侦测 2 紧急报警 4 图像丢失 8 视频遮挡 */
		public int[] alarm_event;
		/** 0 推送开启 1 推送关闭 */
		public int disable_notify;
	}
}
