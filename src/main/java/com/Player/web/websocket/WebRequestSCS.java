/*
 * Wraps the account, device, alarm, room and scene requests of a server client and reports every
 * outcome to a caller's Android Handler as a Message whose what is SERVER_RESPONSE_SUCCEED,
 * SERVER_CONNECT_FAILED, PARSE_DATA_FAILED, SERVER_IS_NULL or AUTH_SERVER_RESPONSE_SUCCEED.
 * setupHost must run first. Many requests are then made in two steps: a setter such as getNodeList
 * or queryAlarm stores parameters in instance fields, and excute(opcode) follows, whose
 * sendMessage builds the body from those fields. Each request goes either over a one-shot
 * WebSocketConnection, when ClientCoreSCS.isWebSocket is set, or as an HTTP POST on a background
 * thread through the static PostClientSCS. That client, the endpoint in ipAddress, userName and
 * ClientCoreSCS.SESSION_ID are static and shared by every instance, and login and logout replace
 * them, while login also saves the chosen server per user for the current day for readServerByUser
 * to restore.
 */
package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Source.LogOut;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.Player.web.response.ResponseAddNode;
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
import com.Player.web.response.ResponseResetPwd;
import com.Player.web.response.scs.ResponseLoginSCS;
import com.Player.web.response.scs.ResponseServerSCS;
import com.alibaba.fastjson.JSONException;
import com.tool.websocket.WebSocket;
import com.tool.websocket.WebSocketConnection;
import com.tool.websocket.WebSocketConnectionHandler;
import com.tool.websocket.WebSocketException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One instance carries the parameters of the request being prepared; each setter overwrites the
 * fields it names and leaves the rest as the last call set them.
 */
public class WebRequestSCS {
	/**
	 * Client type passed to isServerConnected and to most request bodies; setMobilePush and
	 * queryUserInfo pass the literal 3 instead of reading this field.
	 */
	public int aClientType = 3;
	/**
	 * An empty host makes login, excute, asyncSendRequest, resetUserPassword, setMobilePush,
	 * queryServerByUser and queryUserInfo report SERVER_IS_NULL without sending anything; the same
	 * name is resolved by getAddress and pinned when ClientCoreSCS.isAppointServer is set.
	 */
	public static String aHost;
	public static int aPort;
	/**
	 * Language id sent in the server list, registration, login, reset and push bodies;
	 * resetUserPassword(String,int) and setUserPush overwrite it, and because it is static the new
	 * value reaches every later request of every instance.
	 */
	public static int aLangId;
	public static String aClientId = "";
	public static String aCustomFlag = "";
	public static String aClientVer = "";
	public static String aClientTime = "";
	/**
	 * Passed together with aHost to every PostClientSCS this class creates.
	 */
	public static String sBackDoMainIp = "";
	private String old_passwd = "";
	private String new_passwd = "";
	private String ver_code = "";
	private String user_email = "";
	private String nickName = "";
	private String nick_name;
	private String user_phone = "";
	private String user_id_card = "";
	private String code;
	private String password = "";
	/**
	 * Static and sent only in the CLIENT_MESSAGE_REGIST body built by sendMessage; it is 0 until
	 * assigned from outside.
	 */
	public static int email_active;
	/**
	 * Push token sent in the logout and push-settings bodies and used as the default notify_param
	 * for alarm settings; written by setPushToken and, with its client_id argument, by
	 * setUserPush.
	 */
	public static String client_token = "";
	private String client_id;
	private int client_type;

	/**
	 * The negative what codes are local failures produced by this class; SERVER_RESPONSE_SUCCEED
	 * only means a reply arrived, and the server's own result code sits in the reply's h.e, which
	 * callers still have to check.
	 */
	public static final int SERVER_IS_NULL = -100;// 表示服务器的地址为空
	public static final int SERVER_CONNECT_FAILED = -101;// 表示连接服务器失败
	public static final int USER_NO_LOGIN = -102;// 表示未登入
	public static final int PARSE_DATA_FAILED = -103;// 表示数据解析错误.
	public static final int UMID_INVALID = -104;//该umid设备 未授权(过期)
	private int client_lang;
	private int active_type;
	private String var_code;

	public static final int LOCAL_DEV_CACHE_PATH_NULL = -102;// 表示未配置设备列表文件缓存路径.
	/**
	 * A Message what code only; the replies' own h.e == 200 check used for sessions and caching is
	 * a separate test on the parsed header.
	 */
	public static final int SERVER_RESPONSE_SUCCEED = 200;// 表示服务器响应成功

	/**
	 * Sent ahead of the main result with the authentication server's scs_ip string as obj, and
	 * only when ClientCoreSCS.isLoginHandlerBackServer is set.
	 */
	public static final int AUTH_SERVER_RESPONSE_SUCCEED = 201;// 表示认证服务器响应成功
	
	/**
	 * Opcodes are written into request bodies by TextRequest and select the cases of sendMessage
	 * and reciveMessage; an opcode with no case there is built by buildCommonRequest from
	 * requestData and its unparsed reply string is forwarded.
	 */
	public static final int CLIENT_MESSAGE_UPLOAD_IMG = 303;
	public static final int CLIENT_MESSAGE_ADD_REPORT = 302;
	public static final int CLIENT_MESSAGE_REGIST = 20201;
	public static final int CLIENT_MESSAGE_LOGIN = 20202;
	public static final int CLIENT_MESSAGE_RESET_PAWSSWORD = 20203;
	/**** 登陆注册*********/
	public static final int CLIENT_MESSAGE_GET_DEV_LIST = 231;
	public static final int CLIENT_MESSAGE_ADD_DEV = 232;
	public static final int CLIENT_MESSAGE_DELETE_DEV = 233;
	public static final int CLIENT_MESSAGE_MODIFY_DEV = 234;
	public static final int CLIENT_MESSAGE_QUERY_DEV_STATE = 235;
	public static final int CLIENT_MESSAGE_MODIFY_DEV_NUM = 238; // 修改dev_ch_num
	/*** 设备管理***/
	public static final int CLIENT_MESSAGE_QUERY_ALARM_LIST = 261;
	public static final int CLIENT_MESSAGE_DELETE_ALARM_LIST = 262;
	/*** 报警信息***/
	public static final int CLIENT_MESSAGE_ALARM_SETTINGS = 272;
	public static final int CLIENT_MESSAGE_QUERY_ALARM_SETTINGS = 271;
	public static final int CLIENT_MESSAGE_QUERY_DEV_STATE1 = 237;
	public static final int CLIENT_MESSAGE_PUSH_SETTINGS = 279;
	/*** 报警设置***/
	public static final int CLIENT_MESSAGE_QUERY_USER_INFO = 208;
	public static final int ClIENT_MESSAGE_SET_USER_INFO = 209;
	public static final int CLIENT_MESSAGE_QUERY_USER_RIGHT = 206;
	public static final int CLIENT_MESSAGE_GET_CLOUD_STORAGE = 280;
	public static final int CLIENT_MESSAGE_GET_HTML_MSG = 3008;
	public static final int CLIENT_MESSAGE_GET_PAY_MSG = 3014;
	/*** 用户管理***/
	public static final int CLIENT_MESSAGE_MODIFY_PAWSSWORD = 210;
	public static final int CLIENT_MESSAGE_RESET_PAWSSWORD1 = 212;
	public static final int CLIENT_MESSAGE_SEND_SMS = 213;
	/*** 用户密码***/
	public static final int CLIENT_MESSAGE_LAST_VERSON = 304;
	/***最新版本*/
	public static final int CLIENT_MESSAGE_GET_SHARE = 239;
	public static final int CLIENT_MESSAGE_ADD_SHARE = 240;
	/*** 分享**/
	public static final int CLIENT_MESSAGE_GET_SENCE_LIST = 241;
	public static final int CLIENT_MESSAGE_ADD_SENCE = 242;
	public static final int CLIENT_MESSAGE_DELETE_SENCE = 243;
	public static final int CLIENT_MESSAGE_EDIT_SENCE = 244;// 编辑情景
	public static final int CLIENT_MESSAGE_GET_ROOM_LIST = 245;
	public static final int CLIENT_MESSAGE_ADD_ROOM = 246;
	public static final int CLIENT_MESSAGE_DELETE_ROOM = 247;
	public static final int CLIENT_MESSAGE_EDIT_ROOM = 248; //编辑房间
	public static final int CLIENT_MESSAGE_QUERY_BANNER = 312;
	public static final int CLIENT_MESSAGE_QUERY_INFOMATION = 401;
	public static final int CLIENT_MESSAGE_QUERY_BABY_INFO = 402;
	public static final int CLIENT_MESSAGE_QUERY_COOKBOOK = 403;
	public static final int CLIENT_MESSAGE_QUERY_COURSES = 404;
	/*** 情景**/
	public static final int CLIENT_MESSAGE_GET_SERVER_LIST = 101;
	/**
	 * Besides explicit use, GetAddressHandler sends this opcode on its own before any other
	 * WebSocket request when no endpoint is known; a reply with code 200 then sets ipAddress.
	 */
	public static final int CLIENT_MESSAGE_GET_SERVER = 20101;
	public static final int CLIENT_MESSAGE_LOGOUT = 203;


	/**
	 * All values are static, so every instance and every PostClientSCS created afterwards share
	 * this configuration; the appKye argument ends up in appKey, which login and the GET_SERVER
	 * body send.
	 */
	public static void setupHost(String aHost, int aPort, String aClientId,
			int aLangId, String aCustomFlag, String aClientVer,
			String aClientTime, String sBackDoMainIp, String appKye, String appId) {
		WebRequestSCS.aHost = aHost;
		WebRequestSCS.aPort = aPort;
		WebRequestSCS.aClientId = aClientId;
		WebRequestSCS.aLangId = aLangId;
		WebRequestSCS.aCustomFlag = aCustomFlag;
		WebRequestSCS.aClientVer = aClientVer;
		WebRequestSCS.aClientTime = aClientTime;
		WebRequestSCS.sBackDoMainIp = sBackDoMainIp;
		appKey = appKye;
		WebRequestSCS.appId = appId;
	}

	
	public static String HTTP = "http://";
	public static String HTTPS = "https://";
	public static int PORT = 28475;
	public static boolean USER_HTTPS = true;
	public static String ipAddress = "";
	/**
	 * Set only by the static alarmSettings(P2pConnectInfo[]) and attached to every
	 * CLIENT_MESSAGE_ALARM_SETTINGS body.
	 */
	private static P2pConnectInfo[] p2pConnectInfos;
	
	/**
	 * A null client or one with an empty serverUrl is replaced; otherwise the same client is kept
	 * with bestServerUrl and bestWSServer blanked, so the next isServerConnected has to obtain a
	 * server again unless readServerByUser restores one from the day's cache first.
	 */
	private void InitePostClient(){
		if (postClient == null) {
			postClient = new PostClientSCS(aHost,sBackDoMainIp);
		} else if (TextUtils.isEmpty(postClient.serverUrl)) {
			postClient = new PostClientSCS(aHost,sBackDoMainIp);
		}else {
			postClient.bestServerUrl = "";
			postClient.bestWSServer = "";
		}
	}

	/**
	 * Same as the no-argument form, except the best server URLs are blanked only when reset is
	 * true; every caller here passes false, so share, room, scene, user-info, version, pay,
	 * cloud-storage and HTML requests reuse the server chosen earlier.
	 */
	private void InitePostClient(boolean reset){
		if (postClient == null) {
			postClient = new PostClientSCS(aHost,sBackDoMainIp);
		} else if (TextUtils.isEmpty(postClient.serverUrl)) {
			postClient = new PostClientSCS(aHost,sBackDoMainIp);
		}else if(reset) {
			postClient.bestServerUrl = "";
			postClient.bestWSServer = "";
		}
	}

	/**
	 * Set by loginServerAtUserId; later excute, asyncSendRequest and resetUserPassword calls pass
	 * it to isServerConnected as 1 or 0, and the alarm bodies receive it directly.
	 */
	static boolean localLogin;
	ClientCoreSCS clientCore;
	/**
	 * When ClientCoreSCS.isAppointServer is set, sendSMS, registeredUser and login pin the
	 * authentication server to aHost on this port instead of letting PostClientSCS choose.
	 */
	public static int specifiedServerPort = 8888;
	public static int appointUstPort = 8300;
	/**
	 * Shared HTTP client. sendSMS, registeredUser, loginServerAtUserId, queryServerByUser and a
	 * logout reply always replace it with a fresh instance, dropping any chosen server; the other
	 * entry points reuse it when it has a serverUrl.
	 */
	public static PostClientSCS postClient;


	public WebRequestSCS(ClientCoreSCS clientCore) {
		this.clientCore = clientCore;
	}

	/**
	 * Static, so the last writer wins across instances: login, registration, the password and
	 * alarm setters and verifyRegist assign it, and a local login blanks it on its worker thread.
	 */
	public static String userName = "";
	
	/**
	 * Sent with login and GET_SERVER requests; set only through setupHost.
	 */
	public static String appKey = "";
	
	public static String appId = "";

	/**
	 *根据用户名来读取上次登录的服务器
	 */
	private  String readServerByUser(Context context,String userName,ResponseServerSCS responseServer){
		// The cache is keyed "userInfo-" + userName and counts only when its month and day equal
		// today's; otherwise clearLoginInfo is called. On a hit for the same user with a non-empty
		// scs_ip, the stored address is offered to postClient.setBestServerUrlFromLocal; if that
		// returns false the cache is cleared, else its h and b are copied into responseServer. The
		// key is returned so the caller can save a fresh answer under it. postClient and userName
		// must be non-null because both are dereferenced.
		String userSavekey = "userInfo-"+userName;
		boolean flag = false;
		ResponseServerSCS loginInfo = SharedPrefsUtil.getLoginInfoSCS(context,userSavekey);
		int currentMonth = 0;//当前月份
		int currentDay = 0;//当前天
		// On 7 March the "MM-dd" text is "03-07", which splits and parses to month 3 and day 7; a
		// cached entry stamped month 3, day 6 then fails the test below. Only month and day are
		// compared.
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");
		String currrentDate = sdf.format(new Date(System.currentTimeMillis()));
		String[] currentDate = currrentDate.split("-");
		if (currentDate != null && currentDate.length ==2) {
			currentMonth = Integer.parseInt(currentDate[0]);
			currentDay = Integer.parseInt(currentDate[1]);
		}
		if (loginInfo != null && currentMonth == loginInfo.month && currentDay == loginInfo.day) {
			flag = true;
		}else{
			SharedPrefsUtil.clearLoginInfo(context);
		}
		//读取上次登录的服务器缓存
		if (flag) {
			// The stored userName must match the requested one; for a local login both sides are
			// the empty string.
			if (loginInfo!= null && loginInfo.b!= null && !TextUtils.isEmpty(loginInfo.b.scs_ip) && userName.equals(loginInfo.userName)) {
				if (!postClient.setBestServerUrlFromLocal(loginInfo.b.scs_ip,loginInfo.b.scs_port)){
					SharedPrefsUtil.clearLoginInfo(context);
				}else {
					responseServer.h = loginInfo.h;
					responseServer.b = loginInfo.b;
				}
			}
		}
		return  userSavekey;
	}
	public static void setPushToken(String token){
		client_token = token;
	}
	
	public void sendSMS(final int type,final String phone_num,final String phone_areacode, final Handler handler){
		// A fresh client every time, so any server picked by an earlier login is not reused here.
		postClient = new PostClientSCS(aHost,sBackDoMainIp);
		if (ClientCoreSCS.isAppointServer) {
			LogOut.d("isAppointServer","指定认证服务器连接："+aHost+":"+ specifiedServerPort);
			postClient.setBestServerUrl(aHost, specifiedServerPort);
		}
		new Thread() {
			@Override
			public void run() {
				// The connection check uses an empty user name and login flag 0, as no account is
				// signed in yet.
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					// The 201 message is posted before the SMS result, so the handler sees the
					// server address first.
					if (ClientCoreSCS.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {//通知上层当前所在的认证服务器
						String backupServer = postClient.responseServer.b.scs_ip;
						LogOut.d("isLoginHandlerBackServer",userName +"所在认证服务器连接："+backupServer);
						handler.sendMessage(Message.obtain(handler,AUTH_SERVER_RESPONSE_SUCCEED,backupServer));
					}
					ResponseCommon msg = postClient.sendSMS(type,phone_num,phone_areacode);
					// A reply with header code 200 and a non-empty s becomes
					// ClientCoreSCS.SESSION_ID; any other reply, including null, clears it. what
					// is SERVER_RESPONSE_SUCCEED either way, so the handler must read msg.h.e.
					if (msg != null && msg.h != null && msg.h.e == 200 && !TextUtils.isEmpty(msg.h.s) ) {
						ClientCoreSCS.SESSION_ID = msg.h.s;
					}else {
						ClientCoreSCS.SESSION_ID = null;//至空seesion,之后的请求步再携带。
					}
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					// When no server is reachable the caller still receives a ResponseCommon,
					// whose h.e carries postClient.returnState so the connection error can be told
					// apart.
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				// Thread.run of a thread created without a Runnable does nothing, so this call has
				// no effect.
				super.run();
			}
		}.start();
	}
	
	public void registeredUser(String client_id,int client_type,String user_id,
			String user_passwd,String user_email,String user_name,String user_phone,
			int client_lang,int active_type,String var_code,Handler handler){

		// The values are kept in fields (userName is the static one), but the request below takes
		// its arguments directly, with aCustomFlag and appId from the static configuration.
		this.userName = user_id;
		this.client_id = client_id;
		this.client_type = client_type;
		this.nick_name = user_name;
		this.password = user_passwd;
		this.user_email = user_email;
		this.client_lang = client_lang;
		this.active_type = active_type;
		this.user_phone = user_phone;
		this.var_code = var_code;
		
		postClient = new PostClientSCS(aHost,sBackDoMainIp);
		if (ClientCoreSCS.isAppointServer) {
			LogOut.d("isAppointServer","指定认证服务器连接："+aHost+":"+ specifiedServerPort);
			postClient.setBestServerUrl(aHost, specifiedServerPort);
		}
		new Thread(){
            @Override
            public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					if (ClientCoreSCS.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {//通知上层当前所在的认证服务器
						String backupServer = postClient.responseServer.b.scs_ip;
						LogOut.d("isLoginHandlerBackServer",userName +"所在认证服务器连接："+backupServer);
						handler.sendMessage(Message.obtain(handler,AUTH_SERVER_RESPONSE_SUCCEED,backupServer));
					}
					// The session id follows the same rule as in sendSMS: set from a 200 reply
					// with a non-empty s, cleared otherwise.
					ResponseCommon msg = postClient.regist(aCustomFlag,client_id,client_type,appId,user_id, user_passwd,user_email,user_name,user_phone,client_lang,active_type,var_code);
					if (msg != null && msg.h != null && msg.h.e == 200 && !TextUtils.isEmpty(msg.h.s) ) {
						ClientCoreSCS.SESSION_ID = msg.h.s;
					}else {
						ClientCoreSCS.SESSION_ID = null;//至空seesion,之后的请求步再携带。
					}
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	public void loginServerAtUserId(final Context context,boolean locallogin,String aUserId, String aPassword,
			final Handler handler){
		// With locallogin true no account login is sent and the handler always gets
		// SERVER_RESPONSE_SUCCEED with a ResponseLoginSCS marked isLocalLogin and h.e 200, even
		// when no server answers; otherwise a reachable server receives a real login and an
		// unreachable one yields SERVER_CONNECT_FAILED with returnState.
		if(TextUtils.isEmpty(aHost)){
			LogOut.e("loginServerAtUserId", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		this.userName = aUserId;
		this.password = aPassword;
		this.localLogin = locallogin;
		// A fresh client for every login, so the server is chosen from the cache, the pin or the
		// network below rather than carried over.
		postClient = new PostClientSCS(aHost,sBackDoMainIp);
	

                
		new Thread(){
            @Override
            public void run() {
				if (localLogin) {
					// A local login both queries and caches with an empty user name, so its cache
					// key is "userInfo-".
					userName = "";
				}
				ResponseServerSCS responseServer = new ResponseServerSCS();
				// The cache is read before the pin below and before isServerConnected, so a cached
				// server has already been handed to postClient, and the isAppointServer pin then
				// overrides it.
				String userSavekey = readServerByUser(context, userName,responseServer);//为null不能传进去
				if (ClientCoreSCS.isAppointServer) {
					LogOut.d("isAppointServer","指定认证服务器连接："+aHost+":"+ specifiedServerPort);
					postClient.setBestServerUrl(aHost, specifiedServerPort);
				}
				if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin?1:0)) {
					// Later WebSocket requests connect straight to this endpoint and skip name
					// resolution.
					ipAddress = postClient.bestWSServer;
					// A fresh answer with code 200 is tagged with the user name and stamped with
					// today's month and day before being saved, which is exactly what
					// readServerByUser compares next time; setCurrentBestServer receives its ust
					// address first.
					if (postClient.responseServer != null && postClient.responseServer.b != null && postClient.responseServer.h.e == 200) {//isServerConnected如果拿的是网络
                        postClient.responseServer.userName = userName;
                        clientCore.setCurrentBestServer(context,postClient.responseServer.b.ust_ip,postClient.responseServer.b.ust_port);
						SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");
						String currrentDate = sdf.format(new Date(System.currentTimeMillis()));
						String[] currentDate = currrentDate.split("-");
						if (currentDate != null && currentDate.length ==2) {
							postClient.responseServer.month = Integer.parseInt(currentDate[0]);
							postClient.responseServer.day = Integer.parseInt(currentDate[1]);
						}
						SharedPrefsUtil.setLoginInfo(context,userSavekey,postClient.responseServer);
					}else if (responseServer != null) { //上一次成功连接的，如果失败就拿本地数据进行赋值。
						postClient.responseServer = responseServer;
                    }
					if (!localLogin && ClientCoreSCS.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null) {//通知上层当前所在的认证服务器
						String backupServer = postClient.responseServer.b.scs_ip;
						LogOut.d("isLoginHandlerBackServer",userName +"所在认证服务器连接："+backupServer);
						handler.sendMessage(Message.obtain(handler,AUTH_SERVER_RESPONSE_SUCCEED,backupServer));
					}
					if(!ClientCoreSCS.isLoginHandlerBackServer && postClient.responseServer != null && postClient.responseServer.b != null){
						// checkConnect blocks this worker thread for up to about five seconds;
						// only when the P2P state never reaches 2 is the client core restarted on
						// the chosen server's ust address, which is also recorded in
						// ClientCoreSCS.ustServerAddress and ustServerPort.
						if (!checkConnect()) {//P2P服务器未连上时重新连接ust服务器
							clientCore.CLTStopClient();
							clientCore.CLTStartClient(postClient.responseServer.b.ust_ip, postClient.responseServer.b.ust_port);
							ClientCoreSCS.ustServerAddress = postClient.responseServer.b.ust_ip;
							ClientCoreSCS.ustServerPort = postClient.responseServer.b.ust_port;
						}
					}
					ResponseLoginSCS msg = null;
					// A local login builds its answer here and leaves ClientCoreSCS.SESSION_ID
					// untouched.
					if (localLogin) {
						msg = new ResponseLoginSCS();
						msg.h = new Header();
						msg.isLocalLogin = true;
						msg.h.e = 200;
					}else {
						msg = postClient.login(userName, password, aCustomFlag, aClientType, aClientId, aClientVer, appId, aLangId, appKey);
						// The account login sets or clears the session id exactly as sendSMS does.
						if (msg != null && msg.h != null && msg.h.e == 200 && !TextUtils.isEmpty(msg.h.s) ) {
							ClientCoreSCS.SESSION_ID = msg.h.s;
						}else {
							ClientCoreSCS.SESSION_ID = null;//至空seesion,之后的请求步再携带。
						}
					}
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					// A local login reports success even when no server could be reached.
					if (localLogin) {
						ResponseLoginSCS msg = new ResponseLoginSCS();
						msg.h = new Header();
						msg.isLocalLogin = true;
						msg.h.e = 200;
						handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
					}else {
						ResponseLoginSCS msg = new ResponseLoginSCS();
						msg.h = new Header();
						msg.h.e = postClient.returnState;
						handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
					}
					
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Only stores values for a later excute(CLIENT_MESSAGE_MODIFY_PAWSSWORD). This form keeps the
	 * previous userName and ver_code, since the fields hold their values until another setter
	 * overwrites them.
	 */
	public void modifyUserPassword(String old_pwd, String new_pwd){
		this.old_passwd = old_pwd;
		this.new_passwd = new_pwd;
	}
	public void modifyUserPassword(String user_id, String old_pwd, String new_pwd){
		this.userName = user_id;
		this.old_passwd = old_pwd;
		this.new_passwd = new_pwd;
	}
	public void modifyUserPassword(String user_id, String old_pwd,String ver_code, String new_pwd){
		this.userName = user_id;
		this.old_passwd = old_pwd;
		this.ver_code = ver_code;
		this.new_passwd = new_pwd;
	}
	
	/**
	 * Stores values for excute(CLIENT_MESSAGE_RESET_PAWSSWORD); the language id goes into the
	 * static aLangId, so every later request that sends aLangId uses it too.
	 */
	public void resetUserPassword(String aUserId, int email_code_lang_id){
		this.userName = aUserId;
		this.aLangId = email_code_lang_id;
	}


	public void resetUserPassword(final int function, final String app_id, final String client_id, final String user_id,
			final int client_type, final String user_passwd, final String var_code, final Handler handler){
		// Needs aHost; on the WebSocket path the call behaves like excute with
		// CLIENT_MESSAGE_RESET_PAWSSWORD, while the HTTP path posts a resetPwdSCS body to
		// bestServerUrl after isServerConnected with the current userName and localLogin.
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("ClientCore_error", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		if (ClientCoreSCS.isWebSocket) {
			final WebSocket webSocket = new WebSocketConnection();
			if (TextUtils.isEmpty(ipAddress)) {
				getAddress(aHost, new GetAddressHandler(CLIENT_MESSAGE_RESET_PAWSSWORD, webSocket, handler));
			}else {
				LogOut.d("excuteHost", ""+ipAddress);
				try {
		            webSocket.connect(ipAddress, new MyHandler(CLIENT_MESSAGE_RESET_PAWSSWORD, webSocket,handler));
		        } catch (WebSocketException e) {
		        	LogOut.e("ClientCore_error", "WebSocket连接异常");
		        	handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
		            e.printStackTrace();
		        }	
			}
		}else{
			// Unlike InitePostClient, an existing client with a serverUrl is kept as it is,
			// including its best server URLs.
			if (postClient == null) {
				postClient = new PostClientSCS(aHost,sBackDoMainIp);
			}else if (TextUtils.isEmpty(postClient.serverUrl)) {
				postClient = new PostClientSCS(aHost,sBackDoMainIp);
			}
			new Thread() {
				@Override
				public void run() {
					if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin?1:0)) {
						String jString = "";
						try {
							jString = TextRequest.resetPwdSCS(function,app_id,client_id,user_id,client_type,user_passwd,var_code);
							String dataJsonString = postClient.httpPost(postClient.bestServerUrl, jString);
							// An empty reply ends the request with SERVER_CONNECT_FAILED and null
							// obj, and a JSONException gives PARSE_DATA_FAILED with null obj; only
							// an unreachable server yields a ResponseResetPwd carrying
							// returnState.
							if (TextUtils.isEmpty(dataJsonString)) {
								handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
								return;
							}
							ResponseCommon res = TextResponse.responseWithNoData(dataJsonString);
							handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED, res));
						} catch (JSONException e) {
							handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
						}
					} else {
						ResponseResetPwd msg = new ResponseResetPwd();
						msg.h = new Header();
						msg.h.e = postClient.returnState;
						handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
					}
					super.run();
				}
			}.start();
		}
	}

	/**
	 * Stores the flag for the logout body; excute(CLIENT_MESSAGE_LOGOUT) sends it, and its reply
	 * clears SESSION_ID and replaces postClient.
	 */
	public void logoutServer(int disableAlarm) {
		this.disableAlarm = disableAlarm;
	}

	public void excute(final int opcode, final Handler handler){
		// Sends the body that sendMessage builds for opcode from the fields an earlier setter
		// filled, and delivers the reply through reciveMessage. Over WebSocket each call opens its
		// own connection, either straight to ipAddress or, when that is empty, after getAddress
		// resolves aHost and GetAddressHandler precedes the request with GET_SERVER. Creating
		// GetAddressHandler needs a Looper on the calling thread, as the Handler constructor
		// requires one.
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("ClientCore_error", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		if (ClientCoreSCS.isWebSocket) {
			final WebSocket webSocket = new WebSocketConnection();
			if (TextUtils.isEmpty(ipAddress)) {
				getAddress(aHost, new GetAddressHandler(opcode, webSocket, handler));
			}else {
				LogOut.d("excuteHost", ""+ipAddress);
				try {
		            // A WebSocketException here reports a failure to start connecting; failures
		            // after that arrive through MyHandler.onClose.
		            webSocket.connect(ipAddress, new MyHandler(opcode, webSocket,handler));
		        } catch (WebSocketException e) {
		        	LogOut.e("ClientCore_error", "WebSocket连接异常");
		        	handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
		            e.printStackTrace();
		        }	
			}
		}else{
			if (postClient == null) {
				postClient = new PostClientSCS(aHost,sBackDoMainIp);
			}else if (TextUtils.isEmpty(postClient.serverUrl)) {
				postClient = new PostClientSCS(aHost,sBackDoMainIp);
			}
			new Thread() {
				@Override
				public void run() {
					// On this HTTP path every local failure (unreachable server, empty reply,
					// parse error) is sent with a null obj, unlike the entry points that pass
					// returnState.
					if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin?1:0)) {
						String jString = "";
						try {
							jString = sendMessage(opcode);
							String dataJsonString = postClient.httpPost(postClient.bestServerUrl, jString);
							if (TextUtils.isEmpty(dataJsonString)) {
								handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
							}else {
								// reciveMessage runs on this worker thread, so side effects such
								// as SESSION_ID, ipAddress and the device-list cache happen here,
								// while the caller's handler code runs later on its own Looper.
								reciveMessage(opcode, dataJsonString, handler);
							}
						} catch (JSONException e) {
							handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
						}
					} else {
						handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
					}
					super.run();
				}
			}.start();
		}
	}

	/**
	 * For function codes that sendMessage handles in a case of its own, the WebSocket path builds
	 * the body from the setter fields and ignores data; only other codes use requestData. The HTTP
	 * path always builds buildCommonRequest(function, data) and delivers the raw JSON string,
	 * never parsed.
	 */
	public void asyncSendRequest(final int function, final Object data, final Handler handler){
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("ClientCore_error", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		if (ClientCoreSCS.isWebSocket) {
			// requestData is read only when the socket opens and onOpen calls sendMessage, so
			// another asyncSendRequest on this instance before then replaces it.
			requestData = data;
			final WebSocket webSocket = new WebSocketConnection();
			if (TextUtils.isEmpty(ipAddress)) {
				getAddress(aHost, new GetAddressHandler(function, webSocket, handler));
			}else {
				LogOut.d("excuteHost", ""+ipAddress);
				try {
					webSocket.connect(ipAddress, new MyHandler(function, webSocket,handler));
				} catch (WebSocketException e) {
					LogOut.e("ClientCore_error", "WebSocket连接异常");
					handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
					e.printStackTrace();
				}
			}
		}else{
			if (postClient == null) {
				postClient = new PostClientSCS(aHost,sBackDoMainIp);
			}else if (TextUtils.isEmpty(postClient.serverUrl)) {
				postClient = new PostClientSCS(aHost,sBackDoMainIp);
			}
			new Thread() {
				@Override
				public void run() {
					if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, localLogin?1:0)) {
						String jString = "";
						try {
							jString = TextRequest.buildCommonRequest(function,data);
							String dataJsonString = postClient.httpPost(postClient.bestServerUrl, jString);
							if (TextUtils.isEmpty(dataJsonString)) {
								handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
								return;
							}
							handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED, dataJsonString));
						} catch (JSONException e) {
							handler.sendMessage(Message.obtain(handler, PARSE_DATA_FAILED, null));
						}
					} else {
						handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
					}
					super.run();
				}
			}.start();
		}
	}

	/**
	 * Written by the resolver thread in getAllByName and read by the handler in getAddress; reset
	 * to null at the start of each lookup.
	 */
	InetAddress[] inetAddresses = null;
	
	/**
	 * The handler gets message 0 twice: once when resolution finishes or fails, and once from the
	 * 5000 ms timer posted before resolution starts. When resolution takes longer than 5 s the
	 * timer delivery finds inetAddresses still null; a failed lookup leaves it null, so no probes
	 * start.
	 */
	void getAllByName(final String server, final Handler handler) {
		inetAddresses = null;
		new Thread() {
			public void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 5000);
				try {
					inetAddresses = InetAddress.getAllByName(server);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
				super.run();
			};
		}.start();

	}
	
	@SuppressLint("HandlerLeak")
	void getAddress(String doman, final Handler handler){
		// Each delivery probes every resolved address on port 28475 at /v1/c; with two addresses
		// and two deliveries up to four probe threads run, and the first reachable one to find
		// ipAddress empty wins.
		getAllByName(doman, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (inetAddresses != null) {
					for(int i=0;i< inetAddresses.length;i++)
					{
						excute("http://" + inetAddresses[i].getHostAddress() + ":28475/v1/c");
					}
				}
				super.handleMessage(msg);
			}
		});
		
		// Waits in 100 ms steps until a probe sets ipAddress or ClientCoreSCS.TIME_OUT / 100 steps
		// pass (a TIME_OUT of 3000 would allow 30 steps, about 3 s), then sends message 1 in both
		// cases so GetAddressHandler judges whatever ipAddress holds.
		new Thread(){
			@Override
			public void run() {
				int i = 0;
				try {
					while (TextUtils.isEmpty(ipAddress) && i < ClientCoreSCS.TIME_OUT / 100) {
						i = i + 1;
						Thread.sleep(100);
					} 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	/**
	 * Checks one candidate URL on its own thread with WebSocketConnection.isAvailable and keeps it
	 * only when no endpoint has been set yet; unreachable candidates are dropped without any
	 * report.
	 */
	private void excute(final String ipadress) {
		try {
			new Thread() {
				@Override
				public void run() {
					WebSocket webSocket = new WebSocketConnection();
					boolean isAvailable = webSocket.isAvailable(ipadress);
					if (isAvailable && TextUtils.isEmpty(ipAddress)) {
						ipAddress = ipadress;
						LogOut.d("getAddress",
								"快速解析域名，查找能连接的服务器ip:" + ipAddress);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logout flag stored by logoutServer and read only by the CLIENT_MESSAGE_LOGOUT case of
	 * sendMessage.
	 */
	private int disableAlarm;
	/**
	 * Both transports use this builder: it reads the static configuration and the setter fields,
	 * and since fields keep earlier values, any field the last setter left alone is sent with its
	 * previous or default value.
	 */
	String sendMessage(int opcode){
		String jString ="";
		switch (opcode) {
		case CLIENT_MESSAGE_GET_SERVER_LIST:
			jString = TextRequest.getServerList(opcode,aCustomFlag,aLangId);
			break;
		case CLIENT_MESSAGE_LOGOUT:
			jString = TextRequest.logout(opcode,aCustomFlag,aClientType,aClientId,client_token,disableAlarm);
			break;
		case CLIENT_MESSAGE_MODIFY_PAWSSWORD:
			jString = TextRequest.modifyPassword(opcode,userName,aCustomFlag,aClientType,aClientId,old_passwd,ver_code,new_passwd);
			break;
		case CLIENT_MESSAGE_GET_DEV_LIST:
			jString = TextRequest.nodeList(opcode,parent_node_id,page_index,page_size);
			break;
		case CLIENT_MESSAGE_ADD_DEV:
			jString = TextRequest.addNodeInfo(opcode,parent_node_id,node_type,node_name,conn_mode,vendor_id,dev_umid,dev_addr,dev_port,dev_user,dev_passwd,
					dev_ch_num,dev_ch_no,dev_stream_no,dev_type,sub_names,only_umid,limit_appid);
			break;
		case CLIENT_MESSAGE_DELETE_DEV:
			// The multi-id body is chosen whenever node_ids holds at least one id, as set by
			// deleteNodeInfoExs or deleteNodeInfos.
			if(node_ids!= null && node_ids.length>0){
				jString = TextRequest.deleteNodeInfos(opcode,node_ids,node_type,id_type,dev_type,from_user,to_user);			
			}else{
				jString = TextRequest.deleteNodeInfo(opcode,node_id,node_type,id_type,dev_type,from_user,to_user);
			}
			break;
		case CLIENT_MESSAGE_MODIFY_DEV:
			jString = TextRequest.modifyNodeInfo(opcode, node_id, node_name, node_type, id_type, vendor_id, dev_umid, dev_addr, dev_port, dev_user, 
					dev_passwd, dev_ch_no, dev_stream_no, custom_param, update_channelname);
			break;
		case CLIENT_MESSAGE_QUERY_DEV_STATE:
			jString = TextRequest.getDevState(opcode,aCustomFlag,need_arm_state,devsUmid);
			break;
		case CLIENT_MESSAGE_QUERY_DEV_STATE1:
			jString = TextRequest.getDevState(opcode,aCustomFlag,need_arm_state,deviceids);
			break;
		case CLIENT_MESSAGE_MODIFY_DEV_NUM:
			jString = TextRequest.modifyNodeNum(opcode,node_id,dev_id,dev_ch_num);
			break;
		case CLIENT_MESSAGE_QUERY_ALARM_LIST:
			jString = TextRequest.queryAlarm(opcode,page_index,page_size,sort,userName,dev_id,alarm_events,start_time,end_time,aCustomFlag,aClientType,aClientId,localLogin);
			break;
		case CLIENT_MESSAGE_DELETE_ALARM_LIST:
			jString = TextRequest.deleteAlarm(opcode,alarm_id,alarm_ids,userName,dev_id,alarm_events,start_time,end_time,aCustomFlag,aClientType,aClientId,localLogin);
			break;
		case CLIENT_MESSAGE_QUERY_ALARM_SETTINGS:
			jString = TextRequest.queryAlarmSettings(opcode,aClientId,aClientType,dev_ids,aCustomFlag,localLogin);
			break;
		case CLIENT_MESSAGE_ALARM_SETTINGS:
			// An empty notify_param is replaced by the push token, and the replacement stays in
			// the field for later alarm settings; this.opcode below is the mode passed to
			// alarmSettings, not the message opcode.
			if (TextUtils.isEmpty(notify_param)) {
				notify_param = client_token;
			}
			jString = TextRequest.alarmSettings(opcode,this.opcode,aClientId,aClientType,1, notify_param,alarm_event, disable_notify,aCustomFlag,localLogin,
					WebRequestSCS.p2pConnectInfos,devs);
			break;
		case CLIENT_MESSAGE_PUSH_SETTINGS:
			jString = TextRequest.setUserPush(opcode,enable_push,aClientId,aClientType,aLangId,client_token,aCustomFlag,disable_push_other_users,unread_count,localLogin,param_type,param_content,platform_flag);
			break;
		case CLIENT_MESSAGE_QUERY_INFOMATION:
			// The four content queries share one builder whose body carries only the opcode.
			jString = TextRequest.commonRequest(opcode);
			break;
		case CLIENT_MESSAGE_QUERY_BABY_INFO:
			jString = TextRequest.commonRequest(opcode);
			break;
		case CLIENT_MESSAGE_QUERY_COOKBOOK:
			jString = TextRequest.commonRequest(opcode);
			break;
		case CLIENT_MESSAGE_QUERY_COURSES:
			jString = TextRequest.commonRequest(opcode);
			break;
		case CLIENT_MESSAGE_GET_SERVER:
			jString = TextRequest.getServerSCS(opcode,userName,aCustomFlag,aClientId,aClientType,0,appKey,appId);
			break;
		case CLIENT_MESSAGE_REGIST:
			jString = TextRequest.regist(opcode,userName,password,aCustomFlag,aClientType,aClientId,user_email,nickName,user_phone,user_id_card,email_active,aLangId,code);
			break;
		case CLIENT_MESSAGE_LOGIN:
			jString = TextRequest.login(opcode,userName,password,aCustomFlag,aClientType,aClientId,aClientVer);
			break;
		case CLIENT_MESSAGE_RESET_PAWSSWORD:
			jString = TextRequest.resetUserPassword(opcode,userName,aLangId);
			break;
		case CLIENT_MESSAGE_QUERY_BANNER:
			jString = TextRequest.getBanner(opcode, aClientId, aClientType, aCustomFlag);
			break;
		default:
			// Any opcode without its own case is built from requestData, which only
			// asyncSendRequest sets.
			jString = TextRequest.buildCommonRequest(opcode, requestData);
			break;
		}
		LogOut.d("ConnectServer", "sendTextMessage:"+opcode);
		return jString;
	}

	/**
	 * Called from MyHandler.onOpen. An empty body is only logged and nothing is sent, so the
	 * caller hears about this request only when the connection closes.
	 */
	public void onOpenToSendMessage(int opcode, WebSocket webSocket) {
		String jString = sendMessage(opcode);
		if (!TextUtils.isEmpty(jString)) {
			webSocket.sendTextMessage(jString);
		}else {
			LogOut.e("Error", "请求文本为空");
		}
	}
	

	void reciveMessage(int opcode,String message, final Handler handler) throws JSONException {
		// Every "{}" in the reply becomes "[]" before parsing, so an empty object such as "b":{}
		// reaches the parsers as "b":[]; the default case still forwards the unmodified message.
		String jString = message.replace("{}", "[]");
		LogOut.d("ConnectServer", "onTextMessage:"+opcode);
		switch (opcode) {
		case CLIENT_MESSAGE_GET_SERVER_LIST:
			ResponseGetServerList response = TextResponse.getServerList(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,response));
			break;
		case CLIENT_MESSAGE_GET_SERVER:
			ResponseServerSCS responseServer = TextResponse.getServerSCS(opcode, jString);
			if (responseServer != null && responseServer.b != null && responseServer.h.e== 200) {
				ipAddress = "http://"  + responseServer.b.scs_ip + ":" + responseServer.b.scs_port + "/v1/c";
			}
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseServer));
			break;
		case CLIENT_MESSAGE_REGIST:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_LOGIN:
			ResponseCommon responseLogin = TextResponse.responseWithNoData(jString);
			// Same session rule as the HTTP login: a 200 reply with non-empty s sets SESSION_ID,
			// anything else clears it.
			if (responseLogin != null && responseLogin.h != null && responseLogin.h.e == 200 && !TextUtils.isEmpty(responseLogin.h.s) ) {
				ClientCoreSCS.SESSION_ID = responseLogin.h.s;
			}else {
				ClientCoreSCS.SESSION_ID = null;//至空seesion,之后的请求步再携带。
			}
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseLogin));
			break;
		case CLIENT_MESSAGE_LOGOUT:
			// The reply is delivered first; then the session becomes the empty string and the
			// shared client is replaced, so the next request has to obtain a server again.
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			ClientCoreSCS.SESSION_ID = "";
			postClient = new PostClientSCS(aHost,sBackDoMainIp);
			break;
		case CLIENT_MESSAGE_RESET_PAWSSWORD:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_MODIFY_PAWSSWORD:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_ADD_DEV:
			ResponseAddNode responseAddNode = TextResponse.responseAddNode(jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseAddNode));
			break;
		case CLIENT_MESSAGE_GET_DEV_LIST:
			// The field of the same name keeps the last parsed list; it is marked as the root when
			// parent_node_id is empty or "0".
			ResponseDevList = TextResponse.nodeList(opcode, jString);
			if (ResponseDevList != null && (TextUtils.isEmpty(parent_node_id) || parent_node_id.equals("0"))) {
				ResponseDevList.isRootDir = true;
			}
			// The list is written to the local cache only when caching is on with a path set,
			// nodes is non-null and page_size is 0, that is, for an unpaged request.
			if (ResponseDevList != null && ResponseDevList.b != null
					&& ResponseDevList.b.nodes != null
					&& !TextUtils.isEmpty(clientCore.cacheListPath)&& clientCore.isDevListCache && page_size == 0) {
				clientCore.writeLocalNodeList(clientCore.cacheListPath, ResponseDevList.b.nodes);
			}
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,ResponseDevList));
			break;
		case CLIENT_MESSAGE_MODIFY_DEV:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_DELETE_DEV:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_QUERY_DEV_STATE:
			ResponseDevState responseDevState = TextResponse.getDevState(opcode,jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseDevState));
			break;
		case CLIENT_MESSAGE_QUERY_DEV_STATE1:
            handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.getDevState(opcode,jString)));
            break;
		case CLIENT_MESSAGE_MODIFY_DEV_NUM:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_QUERY_ALARM_LIST:
			ResponseQueryAlarm responseQueryAlarm = TextResponse.queryAlarm(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseQueryAlarm));
			break;
		case CLIENT_MESSAGE_DELETE_ALARM_LIST:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_QUERY_ALARM_SETTINGS:
			ResponseQueryAlarmSettings responseQueryAlarmSettings = TextResponse.queryAlarmSettings(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseQueryAlarmSettings));
			break;
		case CLIENT_MESSAGE_ALARM_SETTINGS:
            ResponseCommon responseCommon = TextResponse.responseWithNoData(jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseCommon));
			break;
		case CLIENT_MESSAGE_PUSH_SETTINGS:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.responseWithNoData(jString)));
			break;
		case CLIENT_MESSAGE_QUERY_INFOMATION:
			ResponseGetInfomation queryInfomation = TextResponse.queryInfomation(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,queryInfomation));
			break;
		case CLIENT_MESSAGE_QUERY_COOKBOOK:
			ResponseGetCookbook getCookbook = TextResponse.getCookbook(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,getCookbook));
			break;
		case CLIENT_MESSAGE_QUERY_BABY_INFO:
			ResponseGetBabyInfo getBabyInfo = TextResponse.getBabyInfo(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,getBabyInfo));
			break;
		case CLIENT_MESSAGE_QUERY_COURSES:
			ResponseGetCourses ReponseGetCourses = TextResponse.getCoursesInfo(opcode, jString);
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,ReponseGetCourses));
			break;
		case CLIENT_MESSAGE_QUERY_BANNER:
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,TextResponse.getBanner(opcode, jString)));
			break;
		default:
			// Unknown opcodes get the original text, not the "{}"-rewritten copy.
			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,message));
			break;
		}
	}

	/**
	 * The socket is closed only after reciveMessage returns; a JSONException skips the disconnect
	 * and reaches MyHandler.onTextMessage, which reports PARSE_DATA_FAILED.
	 */
	public void dealMessage(int opcode,String message,WebSocket webSocket, final Handler handler) throws JSONException {
		reciveMessage(opcode, message, handler);
		webSocket.disconnect();
	}

	/**
	 * Runs on the Looper of the thread that created it, after getAddress's wait ends. With no
	 * endpoint found it reports SERVER_CONNECT_FAILED; otherwise it sends GET_SERVER on one
	 * connection, starts the client core from the answer, and then opens a second connection for
	 * the requested function.
	 */
	class GetAddressHandler extends Handler{
		int function;
		Handler handler;
		public GetAddressHandler(int function,WebSocket webSocket, Handler handler){
			this.function = function;
			this.handler = handler;
		}
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			LogOut.d("ipAddress", "GetAddressHandler:"+ipAddress);
			if (TextUtils.isEmpty(ipAddress)) {
				handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
			}else {
				try {
					WebSocket webSocket = new WebSocketConnection();
		            // This inner handler reacts to any message it gets: obj is cast to
		            // ResponseServerSCS, and the failure messages from MyHandler carry a null obj,
		            // which leads to CLTStartClient with the fixed fallback address and port.
		            webSocket.connect(ipAddress, new MyHandler(CLIENT_MESSAGE_GET_SERVER, webSocket,new Handler(){
		            	@Override
		            	public void handleMessage(Message msg) {
		            		ResponseServerSCS responseServerSCS = (ResponseServerSCS) msg.obj;
		            		if (responseServerSCS != null && responseServerSCS.b != null ) {
		            			clientCore.CLTStartClient(responseServerSCS);
		            		}else {
		            			clientCore.CLTStartClient("8.8.8.8", 8300);
		            		}
		            		// When the caller itself asked for GET_SERVER, the answer already at
		            		// hand is delivered and no second connection is made.
		            		if (function == CLIENT_MESSAGE_GET_SERVER) {
		            			handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED,responseServerSCS));
		            		}else {
		    					// The second connection reads ipAddress again, which reciveMessage
		    					// has just pointed at the scs server if the GET_SERVER reply had
		    					// code 200.
		    					WebSocket webSocket = new WebSocketConnection();
		                		try {
									webSocket.connect(ipAddress, new MyHandler(function, webSocket,handler));
								} catch (WebSocketException e) {
									LogOut.e("ClientCore_error", "WebSocket连接异常");
						        	handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
						            e.printStackTrace();
								}
		            		}
		            	}
		            }));
		        } catch (WebSocketException e) {
		        	LogOut.e("ClientCore_error", "WebSocket连接异常");
		        	handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
		            e.printStackTrace();
		        }
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Ties one request to one connection: onOpen sends the body for function, the first text
	 * message is parsed, delivered to handler and closes the socket, and a close with a code other
	 * than 1 reports SERVER_CONNECT_FAILED with arg1 and arg2 0 and a null obj.
	 */
	class MyHandler extends WebSocketConnectionHandler {
		Handler handler;
		private WebSocket webSocket;
		private int function;
		
		public MyHandler(int function,WebSocket websocket,Handler handler) {
			this.handler = handler;
			this.function = function;
			this.webSocket = websocket;
		} 

		@Override
		public void onBinaryMessage(byte[] payload) {
			super.onBinaryMessage(payload);
		}

		@Override
		public void onRawTextMessage(byte[] payload) {
			super.onRawTextMessage(payload);
		}

		@Override
		public void onClose(int code, String reason) {
			if(code!=1){
				LogOut.e("onClose", "onClose code="+code+",reason="+reason);
				handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED,0,0,null));
			}
			
			super.onClose(code, reason);
		}

		@Override
		public void onOpen() {
			onOpenToSendMessage(function, webSocket);
			super.onOpen();
		}

		@Override
		public void onTextMessage(String payload) {
			try {
				dealMessage(function, payload, webSocket, handler);
			} catch (JSONException e) {
				handler.sendEmptyMessage(PARSE_DATA_FAILED);
				e.printStackTrace();
			}
			super.onTextMessage(payload);
		}
	}

	/*****节点请求相关的字段*/
	private String parent_node_id;
	/**
	 * These request fields are filled by the setters below and read only by sendMessage and
	 * reciveMessage; they are per instance and keep their values between requests.
	 */
	private int page_index,page_size;
	private String node_id;
	private String[] node_ids;
	private int conn_mode;
	private String dev_umid;
	private String dev_addr;
	private int dev_port;
	private String dev_user;
	private String dev_passwd;
	private int dev_ch_num;
	private int dev_ch_no;
	private int dev_stream_no;
	
	private String from_user;
	private String to_user;
	
	private int node_type;
	private String node_name;
	private int vendor_id;
	
	private int id_type;
	private int dev_type;
	private List<String> sub_names;
	private int only_umid;
	private int limit_appid;
	private String dev_id;
	
	private String[] devs;
	private int disable_notify;
	private int opcode;
	private int need_arm_state;
	private List<String> devsUmid;
	private List<String> deviceids;
	/**
	 * Last device list parsed by reciveMessage; the field shares its name with its type.
	 */
	private ResponseDevList ResponseDevList;
	private String custom_param;
	private int update_channelname;
	private int disable_push_other_users;
	private int unread_count;
	private String param_type;
	private String param_content;
	private int enable_push;
	private String platform_flag;
	private int[] alarm_events;
	private String alarm_id;
	private int[] alarm_event;
	private String[] dev_ids;
	private String[] alarm_ids;
	/**
	 * Payload for opcodes without a case in sendMessage, stored by asyncSendRequest on its
	 * WebSocket path.
	 */
	private Object requestData;
	
	/**
	 * Stores values for excute(CLIENT_MESSAGE_GET_DEV_LIST). A page_size of 0 is the only case in
	 * which the reply is written to the local cache, and an empty or "0" parent_node_id marks the
	 * reply as the root list.
	 */
	public void getNodeList(String parent_node_id,int page_index,int page_size){
		this.parent_node_id = parent_node_id;
		this.page_index = page_index;
		this.page_size = page_size;
	}

	/**
	 * Stores every value for excute(CLIENT_MESSAGE_ADD_DEV); the sub_names list is kept by
	 * reference, so changing it before the request is built changes what is sent.
	 */
	public void addNodeInfo(String node_name,String parent_node_id,int node_type,int conn_mode,int vendor_id,
			String dev_umid,String dev_addr,int dev_port,String dev_user,String dev_passwd,
			int dev_ch_num,int dev_ch_no,int dev_stream_no,int dev_type,
			List<String> sub_names,int only_umid,int limit_appid ){
		this.parent_node_id = parent_node_id;
		this.node_type = node_type;
		this.node_name = node_name;
		this.conn_mode = conn_mode;
		this.vendor_id = vendor_id;
		this.dev_umid = dev_umid;
		this.dev_addr = dev_addr;
		this.dev_port = dev_port;
		this.dev_user = dev_user;
		this.dev_passwd = dev_passwd;
		this.dev_ch_num = dev_ch_num;
		this.dev_ch_no = dev_ch_no;
		this.dev_stream_no = dev_stream_no;
		this.dev_type = dev_type;
		this.sub_names = sub_names;
		this.only_umid = only_umid;
		this.limit_appid = limit_appid;
	}
	
	/**
	 * Stores values for excute(CLIENT_MESSAGE_MODIFY_DEV); dev_ch_num is not part of this body,
	 * which CLIENT_MESSAGE_MODIFY_DEV_NUM sets through modifyDevNum.
	 */
	public void modifyNodeInfo(String node_id,String node_name,int node_type,int id_type,
			int vendor_id,String dev_umid,String dev_addr,int dev_port,
			String dev_user,String dev_passwd,int dev_ch_no,int dev_stream_no,String custom_param,int update_channelname){
		this.node_id = node_id;
		this.node_name = node_name;
		this.node_type = node_type;
		this.id_type = id_type;
		this.vendor_id = vendor_id;
		this.dev_umid = dev_umid;
		this.dev_addr = dev_addr;
		this.dev_port = dev_port;
		this.dev_user = dev_user;
		this.dev_passwd = dev_passwd;
		this.dev_ch_no = dev_ch_no;
		this.dev_stream_no = dev_stream_no;
		this.custom_param = custom_param;
		this.update_channelname = update_channelname;
	}
	
	/**
	 * Single-node delete with explicit from and to users, sent by
	 * excute(CLIENT_MESSAGE_DELETE_DEV).
	 */
	public void deleteNodeInfoEx(String node_id,int node_type,int id_type,int dev_type ,String fromUser,String toUser){
		
		this.node_id = node_id;
		this.node_type =node_type;
		this.id_type =id_type;
		this.dev_type = dev_type;
		from_user = fromUser;
		to_user = toUser;
	}
	
	/**
	 * Single-node delete that blanks from_user and to_user, so no user pair from an earlier delete
	 * is sent.
	 */
	public void deleteNodeInfo(String node_id,int node_type,int id_type,int dev_type ){
		
		this.node_id = node_id;
		this.node_type =node_type;
		this.id_type =id_type;
		this.dev_type = dev_type;
		from_user = "";
		to_user = "";
	}
	/**
	 * Multi-node form; any non-empty node_ids makes sendMessage use deleteNodeInfos for
	 * CLIENT_MESSAGE_DELETE_DEV.
	 */
	public void deleteNodeInfoExs(String[] node_ids,int node_type,int id_type,int dev_type ,String fromUser,String toUser){
		
		this.node_ids = node_ids;
		this.node_type =node_type;
		this.id_type =id_type;
		this.dev_type = dev_type;
		from_user = fromUser;
		to_user = toUser;
	}
	
	/**
	 * Multi-node form with the user pair blanked, as in deleteNodeInfo.
	 */
	public void deleteNodeInfos(String[] node_ids,int node_type,int id_type,int dev_type ){
		
		this.node_ids = node_ids;
		this.node_type =node_type;
		this.id_type =id_type;
		this.dev_type = dev_type;
		from_user = "";
		to_user = "";
	}
	
	/**
	 * Stores values for excute(CLIENT_MESSAGE_MODIFY_DEV_NUM), which sends node_id, dev_id and the
	 * new channel count.
	 */
	public void modifyDevNum(String node_id, String dev_id, int dev_ch_num){
		this.node_id = node_id;
		this.dev_id = dev_id;
		this.dev_ch_num = dev_ch_num;
	}
	/**报警信息*/
	
	private String start_time,end_time,sort;
	
	/**
	 * Stores values for excute(CLIENT_MESSAGE_QUERY_ALARM_LIST). A null user_id keeps the current
	 * userName; a non-null one overwrites the static userName, which later isServerConnected calls
	 * also send.
	 */
	public void queryAlarm(int page_index ,int page_size ,String sort,String user_id,
			String dev_id,int[] alarm_events,String start_time,String end_time){
		this.page_index = page_index;
		this.page_size = page_size;
		this.sort = sort;
		if (user_id != null)
			userName = user_id;
		this.dev_id = dev_id;
		this.alarm_events = alarm_events;
		this.start_time = start_time;
		this.end_time = end_time;
	}
	
	/**
	 * Stores values for excute(CLIENT_MESSAGE_DELETE_ALARM_LIST); both alarm_id and alarm_ids go
	 * to the body builder, and user_id follows the same null rule as queryAlarm.
	 */
	public void deleteAlarm(String alarm_id,String[] alarm_ids,String user_id,
			String dev_id,int[] alarm_events,String start_time,String end_time){
		this.alarm_id = alarm_id;
		this.alarm_ids = alarm_ids;
		if (user_id != null)
			userName = user_id;
		this.dev_id = dev_id;
		this.alarm_events = alarm_events;
		this.start_time = start_time;
		this.end_time = end_time;
	}
	/**报警设置*/
	
	
	public void queryAlarmSettings(String dev_id){
		// A single id is wrapped into a one-element array, so both overloads feed the same dev_ids
		// field.
		this.dev_ids = new String[] { dev_id };
	}
	public void queryAlarmSettings(String[] dev_ids){
		this.dev_ids = dev_ids;
	}
	/**
	 * The opcode argument is a mode kept in this.opcode, not a message opcode: mode 1 gives
	 * disable_notify 0 and any other value gives 1, so 1 yields 0 and 2 yields 1. With no devs the
	 * varargs array is empty; the request is sent by excute(CLIENT_MESSAGE_ALARM_SETTINGS).
	 */
	public void alarmSettings(int opcode ,String notify_param,int[] alarm_event,String...devs){
		this.opcode = opcode;
		this.notify_param = notify_param;
		this.alarm_event = alarm_event;
		this.devs = devs;
		if (this.opcode == 1) {
			disable_notify = 0;
		}else {
			disable_notify = 1;
		}
	}
	/**
	 * Same as alarmSettings except disable_notify is taken as given instead of being derived from
	 * the mode.
	 */
	public void alarmSettingsEx(int opcode ,String notify_param,int[] alarm_event,int disable_notify,String...devs){
		this.opcode = opcode;
		this.notify_param = notify_param;
		this.alarm_event = alarm_event;
		this.devs = devs;
		this.disable_notify = disable_notify;
	}
	/**
	 * Static, so the P2P connection list is shared by every instance and attached to all later
	 * alarm settings requests.
	 */
	public static void  alarmSettings(P2pConnectInfo[] p2pinfo){
		WebRequestSCS.p2pConnectInfos = p2pinfo;
	}

	private String notify_param;
	/**
	 * Stores values for excute(CLIENT_MESSAGE_PUSH_SETTINGS); client_id is written into the static
	 * client_token and client_lang into the static aLangId, so logout and alarm settings also pick
	 * them up.
	 */
	public void setUserPush(int enable_push,int client_lang,String client_id,
			int disable_push_other_users,int unread_count,String param_type,String param_content,String platform_flag){
		this.enable_push = enable_push;
		this.platform_flag = platform_flag;
		this.aLangId = client_lang;
		this.client_token = client_id;
		this.disable_push_other_users = disable_push_other_users;
		this.unread_count = unread_count;
		this.param_type = param_type;
		this.param_content = param_content;
	}
	
	/**
	 * Stores values for CLIENT_MESSAGE_QUERY_DEV_STATE with need_arm_state forced to 0; the
	 * two-argument form feeds CLIENT_MESSAGE_QUERY_DEV_STATE1 from a separate list.
	 */
	public void getDevState(List<String> devsUmid){
		need_arm_state = 0;
		this.devsUmid = devsUmid;
	}
	public void getDevState(int need_arm_state,List<String> deviceids){
		this.need_arm_state = need_arm_state;
		this.deviceids = deviceids;
	}
	
	public ClientCoreSCS getClientCoreSCS() {
		return clientCore;
	}
	/**
	 * The core replaced here is the one later logins restart, the device-list cache writes to, and
	 * GetAddressHandler starts.
	 */
	public void setClientCoreSCS(ClientCoreSCS clientCore) {
		this.clientCore = clientCore;
	}

	/**
	 * 设置用户推送
	 */
	public void setMobilePush(final Context context,final String userName,final String token,final int enable,final String platform_flag,final Handler handler){
		// The userName argument shadows the static one, so the day's cache lookup and the
		// connection check use the given account; the request itself passes client type 3
		// directly.
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("setMobilePush", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		enable_push = enable;
		// Blanking the best server first lets readServerByUser's cache hit, or else
		// isServerConnected, decide the server for this call.
		InitePostClient();
		new Thread(){
			@Override
			public void run() {
				readServerByUser(context,userName,new ResponseServerSCS());//为null不能传进去
				if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.setMobilePush(enable, aCustomFlag, 3, aClientId,0,token,platform_flag);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	public void queryServerByUser(final Context context,final String userName,final Handler handler){
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("queryServerByUser", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}
		// A fresh client with no cache lookup; on success the handler receives
		// postClient.responseServer itself, the server answer that isServerConnected left there.
		postClient = new PostClientSCS(aHost,sBackDoMainIp);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,postClient.responseServer));
				} else {
					ResponseServerSCS msg = new ResponseServerSCS();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Same flow as setMobilePush: day cache for the given user, connection check, then the query
	 * with client type 3.
	 */
	public void queryUserInfo(final Context context,final String userName,final Handler handler){
		if (TextUtils.isEmpty(aHost)) {
			LogOut.e("queryUserInfo", "服务器地址为空");
			handler.sendEmptyMessage(SERVER_IS_NULL);
			return;
		}

		InitePostClient();
		new Thread(){
			@Override
			public void run() {
				readServerByUser(context,userName,new ResponseServerSCS());//为null不能传进去
				if (postClient.isServerConnected(userName, aCustomFlag, aClientId, aClientType, 0)) {
					ResponseQueryUserInfo msg = postClient.queryUserInfo(userName,aCustomFlag, 3, aClientId);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseQueryUserInfo msg = new ResponseQueryUserInfo();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Treats state 2 as connected and polls up to five more times with a one-second sleep after
	 * each poll. An initial state of 2 returns true at once; a state that never reaches 2 takes
	 * six queries and about five seconds and returns false.
	 */
	protected boolean checkConnect() {
		int checkState = clientCore.QueryP2pServerConnState();
		Log.d("QueryP2pServerConnState", "QueryP2pServerConnState:"+checkState);
		int i = 0;
		while(checkState != 2 && i< 5){
			checkState = clientCore.QueryP2pServerConnState();
			Log.d("QueryP2pServerConnState", "QueryP2pServerConnState:"+checkState);
			i++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        return checkState == 2;
    }
	/**
	 * The share, room, scene, user-info, version, pay, cloud-storage and HTML requests below all
	 * follow one pattern: keep the current server, check the connection with an empty user name,
	 * send on a worker thread, and return returnState in a fresh response object on failure.
	 */
	public void addShareDevice(final Handler handler,final int optCode,final int fromUserType,final List<String> deviceIds,final String toUserAcc,final List<Integer> permissions) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.addShareDevice(CLIENT_MESSAGE_ADD_SHARE, optCode,fromUserType,deviceIds,toUserAcc,permissions);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	/**
	 * type is passed unchanged to getShareDeviceList with CLIENT_MESSAGE_GET_SHARE; a failure is
	 * reported as a plain ResponseCommon.
	 */
	public void getShareDeviceList(final Handler handler,final int type) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseGetShareDeviceList msg = postClient.getShareDeviceList(CLIENT_MESSAGE_GET_SHARE,type);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	/**
	 * Sends the report text and contact details with CLIENT_MESSAGE_ADD_REPORT.
	 */
	public void addReport(final Handler handler,final String content,final String contactWay) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.addReport(CLIENT_MESSAGE_ADD_REPORT, content,contactWay);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Creates a room with its device id list under CLIENT_MESSAGE_ADD_ROOM.
	 */
	public void addRoom(final Handler handler,final String roomName,final String roomIcon,final List<String> devices) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.addRoom(CLIENT_MESSAGE_ADD_ROOM, roomName, roomIcon,devices);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * A success delivers a ResponseGetRooms, a failure a ResponseCommon, so the handler should
	 * check the obj type.
	 */
	public void getRoomList(final Handler handler) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseGetRooms msg = postClient.getRooms(CLIENT_MESSAGE_GET_ROOM_LIST);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Deletes every room id in the list with one CLIENT_MESSAGE_DELETE_ROOM request.
	 */
	public void deleteRoomList(final Handler handler,final List<String> ids) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.deleteRooms(CLIENT_MESSAGE_DELETE_ROOM,ids);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Replaces the name, icon and device list of roomId with CLIENT_MESSAGE_EDIT_ROOM.
	 */
	public void editRoom(final Handler handler,final String roomId,final String roomName,final String roomIcon,final List<String> devIds) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseCommon msg = postClient.editRoom(CLIENT_MESSAGE_EDIT_ROOM,roomId,roomName,roomIcon,devIds);

					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Scenes hold SenceRoom entries rather than plain device ids; sent with
	 * CLIENT_MESSAGE_ADD_SENCE.
	 */
	public void addSence(final Handler handler,final String senceName,final String senceIcon,final List<SenceRoom> rooms) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.addSence(CLIENT_MESSAGE_ADD_SENCE, senceName, senceIcon,rooms);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * As with rooms, success gives ResponseGetSences and failure gives ResponseCommon.
	 */
	public void getSenceList(final Handler handler) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseGetSences msg = postClient.getSences(CLIENT_MESSAGE_GET_SENCE_LIST);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Deletes all listed scene ids in one CLIENT_MESSAGE_DELETE_SENCE request.
	 */
	public void deleteSenceList(final Handler handler,final List<String> ids) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType, 0)) {
					ResponseCommon msg = postClient.deleteSences(CLIENT_MESSAGE_DELETE_SENCE,ids);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Edits the scene with the given id under CLIENT_MESSAGE_EDIT_SENCE.
	 */
	public void editSence(final Handler handler,final String id,final String senceName,final String senceIcon,final List<SenceRoom> rooms) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseCommon msg = postClient.editSence(CLIENT_MESSAGE_EDIT_SENCE,id,senceName,senceIcon,rooms);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Sends the profile values as strings together with the static client id, type and custom flag
	 * under ClIENT_MESSAGE_SET_USER_INFO.
	 */
	public void editUserInfo(final Handler handler, final String user_email, final String user_name, final String user_phone,
							 final String img, final String telephone, final String sex, final String address, final String birth_time, final String online_duration) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseCommon msg = postClient.editUserInfo(ClIENT_MESSAGE_SET_USER_INFO,aClientId,aClientType,aCustomFlag,user_email,user_name,user_phone,img,telephone,sex,address,birth_time,online_duration);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseCommon msg = new ResponseCommon();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Asks for the latest version for the given enterprise id, oem and language with
	 * CLIENT_MESSAGE_LAST_VERSON.
	 */
	public void getDeviceLastVersion(final Handler handler,final String enterpriose_id, final String oem,final int clientLang) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseDeviceLastVersion msg = postClient.getDeviceLastVersion(CLIENT_MESSAGE_LAST_VERSON, enterpriose_id,oem,clientLang);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseDeviceLastVersion msg = new ResponseDeviceLastVersion();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Pay data for every listed device comes back in one ResponseGetDevicePayMsg.
	 */
	public void getDevicePayMessage(final Handler handler,final List<String> devsId) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseGetDevicePayMsg msg = postClient.getDevicePayMessage(CLIENT_MESSAGE_GET_PAY_MSG,devsId);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseGetDevicePayMsg msg = new ResponseGetDevicePayMsg();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Pages and filters by creation mode, alarm event and time range; the cameras list is captured
	 * by the thread and read when the request is built.
	 */
	public void getDeviceCloudStorage(final Handler handler, List<RequestGetDeviceCloudStorageBody.camera> cameras, final int pageIndex, final int pageSize,
								   final int createMode, final int alarmEvent, final String startTime, final String endTime) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseGetDeviceCloudStorageMsg msg = postClient.getDeviceCloudStorageMessage(CLIENT_MESSAGE_GET_CLOUD_STORAGE,cameras,pageIndex,pageSize,
							createMode,alarmEvent,startTime,endTime);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseGetDeviceCloudStorageMsg msg = new ResponseGetDeviceCloudStorageMsg();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Device credentials, channel, expiry and stream are sent together with
	 * CLIENT_MESSAGE_GET_HTML_MSG.
	 */
	public void getDeviceHtml5Msg(final Handler handler,final String key,final String umid,final String userId,
								  final String userPass,final int channel,final int expire_time,final int stream) {
		InitePostClient(false);
		new Thread(){
			@Override
			public void run() {
				if (postClient.isServerConnected("", aCustomFlag, aClientId, aClientType,0)) {
					ResponseDeviceHtmlMsg msg = postClient.getDeviceHtmlMessage(CLIENT_MESSAGE_GET_HTML_MSG,key,umid,userId,userPass,channel,expire_time,stream);
					handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED,msg));
				} else {
					ResponseDeviceHtmlMsg msg = new ResponseDeviceHtmlMsg();
					msg.h = new Header();
					msg.h.e = postClient.returnState;
					handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, msg));
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Only stores the user id in the static userName; nothing is sent.
	 */
	public void verifyRegist(String aUserId) {
		userName = aUserId;
	}
}
