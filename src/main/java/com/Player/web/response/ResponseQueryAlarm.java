/*
 * Alarm query reply; its body holds the page of AlarmInfo records returned.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryAlarm {
	public Header h;
	public Body b;

	public static class Body {
		public AlarmInfo[] alarms;
	}
}
