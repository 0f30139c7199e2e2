/*
 * User info reply; its body gives the account's user name, email and phone number.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryUserInfo {
	public Header h;
	public Body b;

	public static class Body {
		public String user_name;
		public String email;
		public String user_phone;
	}
}
