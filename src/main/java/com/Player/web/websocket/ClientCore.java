/*
 * App-facing client built on ClientCoreSCS. It adds shorter overloads that fill in default
 * arguments, plus a method that updates the saved server record.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.Player.web.response.scs.ResponseServerSCS;

/**
 * 应用使用的客户端：即 ClientCoreSCS，另加应用调用的几种参数形式
 */
public class ClientCore extends ClientCoreSCS {

	/**
	 * Creates the shared instance lazily in the inherited clientCore field; the cast requires that
	 * field to hold a ClientCore.
	 */
	public static ClientCore getInstance() {
		if (clientCore == null) {
			clientCore = new ClientCore();
		}
		return (ClientCore) clientCore;
	}

	/**
	 * Passes empty strings for the two trailing parameters of the longer setupHost.
	 */
	public void setupHost(Context context, String aHost, int aPort, String aClientId, int aLangId, String aCustomFlag,
			String aClientVer, String aClientTime, String sBackDoMainIp) {
		setupHost(context, aHost, aPort, aClientId, aLangId, aCustomFlag, aClientVer, aClientTime, sBackDoMainIp, "", "");
	}

	/**
	 * 保存当前服务器记录(穿透服务器、认证服务器、用户名、是否选中)
	 */
	public boolean setCurrentBestServer(Context con, String ust_ip, int ust_port, String scs_ip, int scs_port,
			String userName, int isSelect) {
		// The three-argument parent method runs first. The record stored under "loginInfo" is then
		// read back, so a record with a body must already exist, because getLoginInfoSCS returns
		// null when none is stored.
		setCurrentBestServer(con, ust_ip, ust_port);
		ResponseServerSCS responseServer = SharedPrefsUtil.getLoginInfoSCS(con, "loginInfo");
		responseServer.b.scs_ip = scs_ip;
		responseServer.b.scs_port = scs_port;
		responseServer.userName = userName;
		// Any nonzero isSelect counts as selected; the method returns the result of the preference
		// commit.
		responseServer.isSelect = isSelect != 0;
		return SharedPrefsUtil.setLoginInfo(con, "loginInfo", responseServer);
	}

	public void setUserPush(int enable_push, int client_lang, String client_token, int disable_push_other_users,
			int unread_count, Handler handler) {
		// Passes null for the extra parameter of the longer setUserPush.
		setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, null, handler);
	}

	public void resetUserPassword(String user_id, int email_code_lang_id, Handler handler) {
		// Builds the reset request on a fresh WebRequestSCS and sends it with the caller's
		// handler.
		WebRequestSCS webRequst = new WebRequestSCS(this);
		webRequst.resetUserPassword(user_id, email_code_lang_id);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_RESET_PAWSSWORD, handler);
	}

	public void registeredUser(String user_id, String user_passwd, String user_email, String user_name,
			String user_phone, String user_id_card, Handler handler) {
		// The client id and language come from WebRequestSCS statics; 3, 0 and "" fill the
		// remaining fixed arguments.
		registeredUser(WebRequestSCS.aClientId, 3, user_id, user_passwd, user_email, user_name, user_phone,
				WebRequestSCS.aLangId, 0, "", handler);
	}

	/**
	 * 当前服务器：{认证服务器, 穿透服务器}，未设置服务器时为null
	 */
	public String[] getCurrentServer() {
		if (TextUtils.isEmpty(WebRequestSCS.aHost)) {
			return null;
		}
		// The first entry is WebRequestSCS.aHost and the second is the inherited ustServerAddress.
		return new String[] { WebRequestSCS.aHost, ustServerAddress };
	}
}
