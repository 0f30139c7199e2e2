/*
 * Acts as a facade over the request layer: most methods check a few inputs, build a WebRequestSCS
 * bound to this instance, and pass it a message code and an Android Handler that later receives
 * the result. Two modes share one flag, isLocalList. Remote calls go through WebRequestSCS. In
 * local mode, device nodes are read, edited and written back as a JSON list stored under the
 * localFilePath key, and the result is a ResponseCommon built here with header code 200. A
 * NewAllStreamParser instance owns the stream client. createClient starts it and remembers the
 * last address, so a connected client at the same address is reused. Server discovery picks the
 * stream server from an appointed host, a same-day cached record that passes a reachability probe,
 * or a fresh lookup, then starts the client. setupHost, or at least setContext, must run first,
 * because local storage, encryptDevId and the request host read what it stores.
 */
package com.Player.web.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Core.Utils.CommenUtil;
import com.Player.Source.LogOut;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.request.ConnectInfo;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevListBody;
import com.Player.web.response.scs.ResponseServerBodySCS;
import com.Player.web.response.scs.ResponseServerSCS;
import com.alibaba.fastjson.JSON;
import com.stream.NewAllStreamParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SCS类
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ClientCoreSCS {
	
	
	/**请求超时 如需自己设置请求超时，要在 startClient接口调用之前调用*/
	public static int TIME_OUT = 8000;
	public final static int LUNCH_FAILED = -1;
	// Message code sent to a handler when a push, alarm or cloud storage call is refused because
	// the list is local and local push is not supported.
	public static final int CLIENT_UNSUPPORT_LOCAL_PUSH = 4;
	// Together with isLocalList this gates the alarm, push and cloud storage methods and the local
	// login shortcut; queryAlarm with explicit filters and alarmSettings with a P2pConnectInfo
	// array do not check it.
	public static boolean isSuportLocalAlarmPush = false;
	public final static String ERROR = "ClientCore_error";
	/**
	 * 内部调试用，标识是否使用Websocket方式
	 */
	public static boolean isWebSocket = false;
	/**
	 * 是否需要对设备ID做keda偏移处理
	 */
	public static boolean isKeDaDev = false;
	// Each instance builds its own stream parser up front, and also sets the static saveModeisRun
	// flag on NewAllStreamParser, so creating any instance changes that class-wide flag.
	public ClientCoreSCS()
	{	
		Newstreamparser = new NewAllStreamParser();
		NewAllStreamParser.saveModeisRun = true;
	}
	
	// Shared instance handed out by getInstance; it stays null until the first getInstance call.
	static ClientCoreSCS clientCore;
	
	// Stream client wrapper used by every CLT* method and by the state and timeout queries. Those
	// methods return -1 or an empty string when it is null, and createClient recreates it when
	// needed.
	NewAllStreamParser Newstreamparser = null;
	
	// Creates the shared instance on the first call and returns that same object on every later
	// call.
	public static ClientCoreSCS getInstance()
	{
		if(clientCore == null)
		{
			 clientCore = new ClientCore();
			 
		}
		return clientCore;
	}
	
	/** 网络访问异常*/
	public final static String WebSdkApi_Error =  "WebSdkApi_Error";
	/** 客户端版本*/
	public static final int CLIENT_MESSAGE_VERSION = 2;
	// Session token shared across the process: IsLogin reports logged in exactly when it is
	// non-empty, and RelaseClient clears it back to empty.
	public static String SESSION_ID = "";
	
	int no_login_mode;
	/**
	 * 设置服务器的参数
	 */
	String aHost; //服务器地址
	int aPort ;  //服务器端口
	// aClientId and aCustomFlag feed encryptDevId and aLangId feeds getDeviceLastVersion; all stay
	// null or 0 until setupHost runs.
	String aClientId;  //客户端ID
	int aLangId;
	String aCustomFlag;
	String aClientVer;
	String aClientTime;
	// Address and port of the last stream client that createClient actually created. CLTRestart
	// replays them, and createClient compares against them to decide whether to reuse the running
	// client.
	private String lastUstIp = "";
	private int lastUstPort = 0;
	
	
	// Calls setContext, which also resets localFilePath, stores the connection parameters on this
	// instance, and forwards the same values plus appId to WebRequestSCS. It must run before
	// encryptDevId, getDeviceLastVersion or any local-list operation, since those read aClientId,
	// aCustomFlag, aLangId or the context set here. appId is only forwarded, not kept on this
	// object.
	public void setupHost(Context context,String aHost, int aPort, String aClientId, int aLangId, String aCustomFlag, String aClientVer,
	   		     String aClientTime, String sBackDoMainIp, String appKey, String appId)
	{
		    setContext(context);
	   		this.aHost = aHost;
	   		this.aPort = aPort;
	   		this.aClientId = aClientId;
	   		this.aLangId = aLangId;
	   		this.aCustomFlag = aCustomFlag;
	   		this.aClientVer = aClientVer;
	   		this.aClientTime = aClientTime;
	   		this.sBackDoMainIp = sBackDoMainIp;
	   		this.appKey = appKey;

	   		//设置请求的HOST
	   		WebRequestSCS.setupHost(aHost, aPort, aClientId, aLangId, aCustomFlag, aClientVer, aClientTime, sBackDoMainIp, appKey, appId);
	        
	        // The host is compared with two fixed host strings. Only an exact match changes the
	        // stream parser's vendor settings; any other host leaves them as they were.
	        final String hztsVendorFlag = "vendor-one.example";
	        final String tdksVendorFlag = "vendor-two.example";
	        
	        LogOut.d("setupHost", "setupHost:" + aHost);
	        
	        if (hztsVendorFlag.equals(aHost)) {
	            LogOut.d("sDevVendorFlag", "sDevVendorFlag: hzts");
	        
	        	NewAllStreamParser.sDevVendorFlag = "hzts";
	        } else if (tdksVendorFlag.equals(aHost)) {
	        	LogOut.d("sDevVendorFlag", "sDevVendorFlag: tdks");
	        
	        	NewAllStreamParser.SetVendorClientFlag("tdks", "tiandikuanshi");
	        }

		
	}
	
	// Writes straight into static NewAllStreamParser fields, so it affects the parser class as a
	// whole and needs no ClientCoreSCS object.
	public static void setClientCustomFlag(String customflag, int flagNums)
	{
		NewAllStreamParser.CustomFlag = customflag;
		NewAllStreamParser.clientFlagNum = flagNums;
	}
	
	
	// Upper bound on the device id length checked by both add-node methods. A longer id is
	// rejected with message code -104 before anything is stored or sent.
	public static int UMID_MAX_LENGTH = 32;								 
	
	// When set, getCurrentBestServer skips discovery and connects to aHost on
	// WebRequestSCS.appointUstPort.
	public static boolean isAppointServer = false;
	
	// Stream server address and port last chosen by the discovery flow. restartClientCore reuses
	// them and falls back to a full lookup while the address is still empty.
	public static String ustServerAddress = "";
	public static int ustServerPort = 8300;
	
	public static boolean isAppointAuthServer = false;
	public static String AppointAuthServer = "";
	
	public static boolean needEncryp = false;
	
	public static boolean isLoginHandlerBackServer = false;
	
	/**
	 * 设置客户端Token用于推送等信息
	 *
	 */
	public void setPushToken(String client_token) {
		// Handed to a static WebRequestSCS setter rather than kept on this instance.
		WebRequestSCS.setPushToken(client_token);
	}
	
	/**
	 * 获取认证UST服务器(返回需要连接的服务器地址)
	 * 
	 */
	public void authUstServerAtUserId(String aUserId, String aIp, Handler handler) {
		// The lookup is sent with the CLIENT_MESSAGE_GET_SERVER code. authUstServer reads the
		// answer as a ResponseServerSCS from msg.obj.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_GET_SERVER, handler);
	}
	/**
	 * 客户端根据返回的ust服务器地址启动连接
	 * @return handle 
	 * <P/>-1:没有可用的ust服务器地址
	 */
	public long CLTStartClient(ResponseServerSCS responseServer)
	{
		// Returns -1 without touching the running client when the response has no body or an empty
		// stream server address. Otherwise the handle comes from createClient, so an identical,
		// connected address reuses the current handle. responseServer itself must not be null.
		if(responseServer.b!=null){
			if(!TextUtils.isEmpty(responseServer.b.ust_ip)){
				return createClient(responseServer.b.ust_ip, responseServer.b.ust_port);
			}
		}
		return -1;
		
	}
	/**
	 * 客户端根据传入的ust服务器地址启动连接
	 * @return handle 
	 */

	public long CLTStartClient(String ust_ip,int ust_port)
	{
		// Same reuse rule as the response overload: a different address or port stops the running
		// client first.
		return createClient(ust_ip, ust_port);
	}
	
	// The handle from createClient is not passed back to the caller; use CLTStartClient when the
	// handle is needed.
	public  void CLTRestart()
	{
		// Replays the last address and port passed to createClient. Before any start these are ""
		// and 0. The running client is stopped first, else createClient would keep it.
		CLTStopClient();
		createClient(lastUstIp, lastUstPort);
	}

	
	// Synchronized so that starts from the discovery callbacks, restartClientCore's thread and the
	// public start methods cannot interleave on the same parser. Reuse needs all of these: a
	// parser, the same port and address as the last create, and connection state 2. Any miss
	// destroys the old client and creates a new one.
	private synchronized long createClient(String ust_ip,int ust_port)
	{	
		long lret =0 ;
		
		// lastUstIp starts as "" and lastUstPort as 0, so the first call always falls through to a
		// fresh create unless the caller passes exactly those values.
		if (Newstreamparser != null && lastUstPort == ust_port && lastUstIp.equals(ust_ip) && (QueryP2pServerConnState() == 2))
		{
			// Reuse returns the static hMonClient handle kept by NewAllStreamParser instead of
			// calling into the parser.
			lret=NewAllStreamParser.hMonClient;
		}else{
			// The old client is destroyed even when the address is unchanged, for example when the
			// connection state is not 2.
			CLTStopClient();
			if (Newstreamparser == null) {
				Newstreamparser = new NewAllStreamParser();
			}
			lret=Newstreamparser.RTS_CreateClient(ust_ip, ust_port);
			// The address is recorded whatever RTS_CreateClient returned, so a failed create still
			// becomes the target of CLTRestart and of the next reuse check.
			lastUstPort = ust_port;
			lastUstIp = ust_ip;
		}
		return lret;
	}
	
	
	//删除客户端数据
	public int CLTStopClient()
	{
		// Returns the parser's own destroy result, or -1 when there is no parser.
		if(Newstreamparser != null)
			return Newstreamparser.RTS_DestroyClient();
		return -1;
	}
	
	
	public String CLTLogData(int timeOut)
	{
		// Returns an empty string when no parser exists; otherwise timeOut goes to the parser's
		// log fetch.
		if(Newstreamparser == null)
			return "";
		return Newstreamparser.CLTGetLogData(timeOut);
		
	}
	/**
	 * 客户端注册
	 * 
	 * @param client_id
	 *            客户端注册ID
	 * @param client_type
	 *            客户端类型
	 * @param user_id
	 *            用户名
	 * @param user_passwd
	 *            用户密码
	 * @param user_email
	 *            用户邮箱
	 * @param user_name
	 *            用户名称
	 * @param user_phone
	 *            用户电话
	 * @param client_lang
	 *            客户端所需语言
	 * @param active_type
	 *            激活类型
	 * @param var_code
	 *            验证码
	 */
	public void registeredUser(String client_id, int client_type,
			String user_id, String user_passwd, String user_email,
			String user_name, String user_phone, int client_lang,
			int active_type, String var_code, Handler handler) {
		// Checks the user id, password and email in that order and stops at the first empty one,
		// reporting it as message code 0 with no object. The other fields, including name, phone
		// and verification code, are passed on unchecked.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if(TextUtils.isEmpty(user_id)){
			LogOut.e(ERROR, "用户名为空");
			handler.sendEmptyMessage(0);
			return;
		}else if(TextUtils.isEmpty(user_passwd)){
			LogOut.e(ERROR, "密码为空");
			handler.sendEmptyMessage(0);
			return;
		}else if(TextUtils.isEmpty(user_email)){
			LogOut.e(ERROR, "邮箱为空");
			handler.sendEmptyMessage(0);
			return;
		}
		webRequst.registeredUser(client_id, client_type, user_id, user_passwd,
				user_email, user_name, user_phone, client_lang, active_type,
				var_code, handler);
	}

	// Context used by every local storage read and write. setContext sets it, and
	// loginServerAtUserId also assigns it directly without refreshing localFilePath.
	private Context context;
	
	/**
	 * 重新获取UST ，并启动客户端
	 */
	public void getCurrentBestServer(Context con,final Handler handler){
		// Appointed mode connects to aHost without discovery and reports success with an empty
		// ResponseServerSCS whose body is not filled in. The start result is ignored.
		if(isAppointServer)
		{
			LogOut.d("isAppointServer", "指定穿透服务器连接：" + aHost + ":" + WebRequestSCS.appointUstPort);
			ustServerAddress = aHost;
			ustServerPort = WebRequestSCS.appointUstPort;
			CLTStartClient(aHost, WebRequestSCS.appointUstPort);
			handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,
					new ResponseServerSCS()));
			return;
		}
		// Without an appointed server this runs the discovery flow with an empty user name.
		getCurrentBestServer(con, "", handler);
	}
	
	// One worker per instance, so the reachability probes queued by getCurrentBestServer run one
	// after another in call order.
	ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * 通过user获取认证服务器，并启动快速连接
	 * @param con
	 * @param userName
	 * @param handler
	 */
	public void getCurrentBestServer(final Context con, final String userName,final Handler handler){
		// Sets the context first so the cached record is read with it. Two questions decide the
		// path: is there a cached record, and does the network check report a connection (what 0
		// means none). No cache and no network starts the fixed fallback address. No cache with
		// network runs authUstServer. A cache without network starts the cached server. A cache
		// with network either probes the cached server or rediscovers.
		setContext(con);
		final ResponseServerSCS responseServer = SharedPrefsUtil.getLoginInfoSCS(con, "loginInfo");
		if(responseServer == null){
			// The network check answers on this anonymous Handler, which binds to the looper of
			// the thread that called this method, so the branches below run there.
			NetTool.isNetWorkAvailable(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 0){
                        LogOut.e(WebSdkApi_Error,"客户端没有检测到外网！启动局域网模式");
            			// Reported as success with a null object, because no cached record exists
            			// on this path; the address and port are fixed literals.
            			CLTStartClient("8.8.8.8", 8300);
            			handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,
            					responseServer));
                    }else{
                        authUstServer(con, userName, handler);
                    }
                }
            });
		}else{
		    NetTool.isNetWorkAvailable(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 0){
                        LogOut.e(WebSdkApi_Error,"客户端没有检测到外网！启动缓存服务器局域网模式");
                        // With no network the cached server is started without probing. If the
                        // record has no body, CLTStartClient returns -1 but success is still sent.
                        CLTStartClient(responseServer);
                        handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,
                                responseServer));
                    }else{
                        int currentMonth = 0;
                        int currentDay = 0;
                        
                        // The cached record is trusted only on the day it was saved. MM-dd becomes
                        // two ints, for example 03-07 gives month 3 and day 7, and both must equal
                        // the stored month and day. If the split does not give two parts, both
                        // values stay 0.
                        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                        String currentDate = format.format(new Date(System.currentTimeMillis()));
                        String[] dates = currentDate.split("-");
                        
                        if(dates != null && dates.length == 2){
                            currentMonth = Integer.parseInt(dates[0]);
                            currentDay = Integer.parseInt(dates[1]);
                        }
                        // The record must also have been saved for the current aHost, so a changed
                        // host always forces a new lookup.
                        if(currentMonth == responseServer.month &&currentDay == responseServer.day&&!TextUtils.isEmpty(aHost)&&aHost.equals(responseServer.host)){
                                // 当天保存的记录，先检测该服务器是否可连接
                                singleThreadExecutor.execute(new HostConnectableRunable(responseServer.b.ust_ip, responseServer.b.ust_port, new Handler(){
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // The probe reports a reachable server as what 1. Any
                                        // other value counts as unreachable and falls back to
                                        // authUstServer.
                                        if(msg.what == 1){
                                            LogOut.i("getCurrentBestServer", "读取到" + responseServer.month + "-" + responseServer.day + "号保存记录：" + responseServer.b.ust_ip);
                                            ustServerAddress = responseServer.b.ust_ip;
                                            // A zero handle counts as a failed start and is
                                            // reported as SERVER_CONNECT_FAILED; -1 from an empty
                                            // address counts as success on this path.
                                            if(CLTStartClient(responseServer) != 0){
                                                handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,
                                                        responseServer));
                                            }else{
                                                handler.sendEmptyMessage(WebRequestSCS.SERVER_CONNECT_FAILED);
                                                LogOut.e(WebSdkApi_Error, "启动客户端失败");
                                            }
                                        }else{
                                            LogOut.e("getCurrentBestServer", "读取到保存记录：" + responseServer.b.ust_ip + ",该服务器无法连接，正在重新获取ust服务器");
                                            authUstServer(con, userName, handler);
                                        }
                                        super.handleMessage(msg);
                                    }
                                }));
                        }else{
                            // Reached when the date or host test fails. The fresh lookup replaces
                            // the cached record through setCurrentBestServer.
                            LogOut.i("getCurrentBestServer", "读取到" + responseServer.month + "-" + responseServer.day + "号保存记录：" + responseServer.b.ust_ip + ",保存记录超过一天，重新获取ust服务器");
                            authUstServer(con, userName, handler);
                        }
                        
                    }
                }
            });
			
		}
	}
	
	/**
	 * 通过USER获取认证服务器
	 * @param con
	 * @param userName
	 * @param handler
	 */
	private void authUstServer(final Context con,final String userName,final Handler handler){
		// A usable response is saved as today's server, published in the static ustServer fields,
		// and started. Otherwise the cached record is tried. Only when that is also missing does
		// this start the fixed fallback address and report SERVER_CONNECT_FAILED.
		WebRequestSCS.ipAddress = "";
		authUstServerAtUserId(userName, "", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseServerSCS responseServer = (ResponseServerSCS) msg.obj;
				if(responseServer!=null&&responseServer.b!=null){
					ustServerAddress = responseServer.b.ust_ip;
					ustServerPort = responseServer.b.ust_port;
					// Saving here is what lets getCurrentBestServer skip discovery for the rest of
					// the day on the same host.
					setCurrentBestServer(con,responseServer.b.ust_ip,responseServer.b.ust_port);
					long client_handle = CLTStartClient(responseServer);
					LogOut.i("getCurrentBestServer", "获取到新的UST服务器：" + responseServer.b.ust_ip + ",启动客户端：" + client_handle);
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,responseServer));
				}else{
					// A failed lookup still reports success when a cached record with a body
					// exists, so the message code does not tell a fresh server from a cached one.
					responseServer = SharedPrefsUtil.getLoginInfoSCS(con, "loginInfo");
					if(responseServer!=null&&responseServer.b!=null){
						ustServerAddress = responseServer.b.ust_ip;
						ustServerPort = responseServer.b.ust_port;
						CLTStartClient(responseServer);
						handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,responseServer));
					}else{
						// Only the port is reset here; ustServerAddress keeps its previous value.
						ustServerPort = 8300;
						LogOut.e("getCurrentBestServer", "获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
						CLTStartClient("8.8.8.8", 8300);
						handler.sendEmptyMessage(WebRequestSCS.SERVER_CONNECT_FAILED);
					}
				}
				super.handleMessage(msg);
			}

		});
	}
	
	// Updates the cached login record, or creates a minimal one with header 200, an empty control
	// address, isSelect true and an empty user name. It then stamps the record with aHost and
	// today's month and day for the same-day test in getCurrentBestServer. Returns the result of
	// SharedPrefsUtil.setLoginInfo.
	public boolean setCurrentBestServer(Context con, String ust_ip, int ust_port){
		ResponseServerSCS 	responseServer= SharedPrefsUtil.getLoginInfoSCS(con, "loginInfo");
		if(responseServer == null){
			responseServer = new ResponseServerSCS();
			Header header = new Header();
			header.e = 200;
			responseServer.h = header;
			ResponseServerBodySCS responseServerBody = new ResponseServerBodySCS();
			responseServerBody.ust_ip = ust_ip;
			responseServerBody.ust_port = ust_port;
			responseServerBody.scs_ip = "";
			responseServerBody.scs_port = 0;
			responseServer.b = responseServerBody;
			responseServer.isSelect = true;
			responseServer.userName = "";
			responseServer.host = aHost;
		}else{
			responseServer.b.ust_ip = ust_ip;
			responseServer.b.ust_port = ust_port;
			responseServer.host = aHost;
		}
		
		// Same MM-dd parsing as the reader; for example 11-30 stores month 11 and day 30. Only
		// month and day are kept, not the year.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		String currentDate = format.format(new Date(System.currentTimeMillis()));
		String[] dates = currentDate.split("-");
        if(dates != null && dates.length == 2){
            responseServer.month = Integer.parseInt(dates[0]);
            responseServer.day = Integer.parseInt(dates[1]);
        }
        
		return  SharedPrefsUtil.setLoginInfo(con, "loginInfo", responseServer);
	}
	
	
	/**
	 * 发送验证码短信
	 * @param type 申请短信的类型	1用户注册  2用户忘记密码	3绑定手机
	 * @param phone_num 用户手机号码（必填）
	 * @param phone_areacode 国家手机编码（必填）
	 * @param handler 接口返回结果
	 */
	public void sendSMS(int type, String phone_num, String phone_areacode, Handler handler){
		// The phone number is checked before the area code. If either is empty, message code 0 is
		// sent and nothing is requested. type is forwarded as given.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if(TextUtils.isEmpty(phone_num)){
			LogOut.e(ERROR, "手机号为空");
			handler.sendEmptyMessage(0);
		}else if(TextUtils.isEmpty(phone_areacode)){
			LogOut.e(ERROR, "国家手机编码为空");
			handler.sendEmptyMessage(0);
		}else{
			webRequst.sendSMS(type, phone_num, phone_areacode, handler);
		}
	}
	
	/**
	 * 通过用户名登陆
	 * 
	 * @param context
	 *            上下文环境
	 * @param user_id
	 *            用户名
	 * @param user_passwd
	 *            密码
	 */
	public void loginServerAtUserId(Context context, String user_id,
			String user_passwd, Handler handler) {
		// When the list is local and local push is unsupported, no request is made: a
		// ResponseCommon with header 200 and isLocalLogin set is sent as success. Otherwise the
		// login is sent and cacheListPath is built for the device list cache. For example, package
		// a.b, host h and user u give //data//data//a.b//devlisthu.data.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		this.context = context;
		if (!isSuportLocalAlarmPush && isLocalList) {
				ResponseCommon responseCommon = new ResponseCommon();
				responseCommon.h = new Header();
				responseCommon.isLocalLogin = true;
				responseCommon.h.e = 200;
				handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, responseCommon));
		} else {
			webRequst.loginServerAtUserId(context, isLocalList, user_id, user_passwd, handler);
			cacheListPath = "//data//data//" + context.getPackageName() + "//devlist"+aHost+user_id + ".data";
		}
	}
	
	
	/**
	 * 登出服务器
	 * @param disableAlarm 是否取消掉推送报警功能  0表示关闭  1表示开启
	 */
	public void logoutServer(int disableAlarm, Handler handler){
		// Local mode answers success at once and switches back to remote mode, so the next method
		// that checks isLocalList talks to the server. In remote mode disableAlarm is set on the
		// request before it is sent with the logout code.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if(isLocalList){
			ResponseCommon responseCommon = new ResponseCommon();
			responseCommon.h = new Header();
			responseCommon.h.e = 200;
			handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, responseCommon));
			isLocalList = false;
		}else{
			webRequst.logoutServer(disableAlarm);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_LOGOUT, handler);
		}
	}
	/**
	 * 设置本地设备列表文件路径
	 */
	public String localFilePath = "";
	
	// When set, remote getNodeList first sends the list cached at cacheListPath, then makes the
	// server request. cacheListPath is filled in by loginServerAtUserId.
	public boolean isDevListCache = false;
	public String cacheListPath = "";
	/**
	 * 获取节点
	 * 
	 * @param parent_node_id
	 *            获取父节点的ID
	 * @param page_index
	 *            当前页面
	 * @param page_size
	 *            分页数
	 */
	public void getNodeList(final boolean isLocalList, final String parent_node_id,
			final int page_index, final int page_size, final Handler handler) {
		// The flag passed here becomes the mode for every later call, since the add, modify,
		// delete and alarm methods all branch on this same field.
		this.isLocalList = isLocalList;
		if(isLocalList){
			new Thread() {
				public void run() {
					// Locks on whichever String object localFilePath holds at this moment.
					// setContext replaces that object, so a lock taken before a setContext call
					// and one taken after it do not exclude each other.
					synchronized(localFilePath) {
						ResponseDevList responseDevList = readLocalNodeList(localFilePath);
						
						if(responseDevList!=null){
							// An empty or 0 parent id marks the result as the root level.
							if(TextUtils.isEmpty(parent_node_id)||parent_node_id.equals("0")){
								responseDevList.isRootDir = true;
							}
						}
					
						// Sent from the worker thread; the handler delivers it on its own looper.
						handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,responseDevList));
					}
					
					super.run();
				};
			}.start();
			
		}else{
			// With caching on, one call can give the handler two success messages: the cached list
			// marked isDevListCache first, then the server reply.
			if(isDevListCache){
				ResponseDevList cachedDevList = readLocalNodeList(cacheListPath);
				// Nothing is sent from the cache when the body's node list is null.
				if(cachedDevList!=null&&cachedDevList.b.nodes!=null){
					cachedDevList.isDevListCache = true;
					if(TextUtils.isEmpty(parent_node_id)||parent_node_id.equals("0")){
						cachedDevList.isRootDir = true;
					}
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED,cachedDevList));
				}
			}
			WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
			webRequst.getNodeList(parent_node_id, page_index, page_size);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_GET_DEV_LIST, handler);
		}
	
	}
	
	// Keeps the current local or remote mode instead of setting it.
	public void getNodeList(String parent_node_id,
			int page_index, int page_size, Handler handler) {
		getNodeList(isLocalList, parent_node_id, page_index, page_size, handler);
	}
	
	
	/**
	 * 修改用户密码
	 * 
	 * @param aOldPassword
	 *            旧密码
	 * @param aNewPassword
	 *            新密码
	 */
	public void modifyUserPassword(String aOldPassword, String aNewPassword,
			Handler handler) {
		// The three password overloads fill different fields on the request, but all send
		// CLIENT_MESSAGE_MODIFY_PAWSSWORD.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.modifyUserPassword(aOldPassword, aNewPassword);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_MODIFY_PAWSSWORD, handler);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param userName
	 *            用户名
	 * @param aOldPassword
	 *            旧密码
	 * @param aNewPassword
	 *            新密码
	 * @param handler
	 */
	public void modifyUserPassword(String userName, String aOldPassword,
			String aNewPassword, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.modifyUserPassword(userName, aOldPassword, aNewPassword);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_MODIFY_PAWSSWORD, handler);
	}
	
	/**
	 * 修改用户密码
	 * @param userName 用户名
	 * @param aOldPassword 旧密码
	 * @param ver_code 手机验证码
	 * @param aNewPassword 新密码
	 * @param handler
	 */
	public void modifyUserPassword(String userName, String aOldPassword,
			String ver_code, String aNewPassword, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.modifyUserPassword(userName, aOldPassword, ver_code,
				aNewPassword);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_MODIFY_PAWSSWORD, handler);
	}
	
	/**
	 * 重置用户密码
	 * @param app_id
	 * @param client_id
	 * @param user_id
	 * @param client_type
	 * @param user_passwd 新密码
	 * @param var_code  验证码
	 * @param handler
	 */
	public void resetUserPassword(String app_id, String client_id, String user_id,
			int client_type, String user_passwd, String var_code, Handler handler)
	{	
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// The message code and the handler both go into resetUserPassword; no separate excute call
		// follows here.
		webRequst.resetUserPassword(WebRequestSCS.CLIENT_MESSAGE_RESET_PAWSSWORD, app_id, client_id, user_id, client_type, user_passwd, var_code, handler);
	}
	
	/**
	 * 增加设备节点
	 * @param node_name 节点名称
	 * @param parent_node_id 父节点ID
	 * @param node_type 节点类型 1设备 2设备通道
	 * @param conn_mode 连接模式 0：IP 1：域名（已取消） 2：UMID
	 * @param vendor_id 厂商ID
	 * @param dev_umid 设备umid
	 * @param dev_addr 设备地址
	 * @param dev_port 设备端口
	 * @param dev_user 设备用户名
	 * @param dev_passwd 设备密码
	 * @param dev_ch_num 设备通道数量
	 * @param dev_ch_no 设备通道号码
	 * @param dev_stream_no 设备流号码
	 * @param handler
	 */
	public void addNodeInfo(String node_name, String parent_node_id, int node_type,
			int conn_mode, int vendor_id, String dev_umid, String dev_addr,
			int dev_port, String dev_user, String dev_passwd, int dev_ch_num,
			int dev_ch_no, int dev_stream_no,int only_umid,int limit_appid, Handler handler) {
			// Only a non-empty id longer than UMID_MAX_LENGTH is rejected, with code -104 and no
			// object; an id of exactly 32 characters passes.
			if(!TextUtils.isEmpty(dev_umid) && dev_umid.length() > UMID_MAX_LENGTH) { 
				handler.sendEmptyMessage(-104);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
				return;
			}
			// Blank characters are stripped before storage or sending, so the newline test below
			// only logs when replaceBlank left one in place.
			dev_umid = CommenUtil.replaceBlank(dev_umid);
			if (dev_umid.contains("\n") || dev_umid.contains("\r\n")){
				Log.i("dev_umid", "存在换行符");
			}
			WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
			// Local mode builds the records and writes them here. Remote mode sends every
			// parameter, with DEVICE_DVR for node type 1 and DEVICE_CAMREA otherwise.
			if(isLocalList){
				if(TextUtils.isEmpty(localFilePath)){
					handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
					LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
				}else{
					List<DevItemInfo> devItemInfos = readList(localFilePath);
					if(TextUtils.isEmpty(dev_addr)){
						dev_addr = "";
					}
					if(TextUtils.isEmpty(dev_umid)){
						dev_umid = "";
					}
					// Ids come from the clock. nodeId is the current millisecond count modulo
					// Integer.MAX_VALUE, and each record adds the list size at the moment it is
					// built. For example, with nodeId 1000 and 5 stored records, the device gets
					// 1005, then its channels get 1006, 1007 and so on as the list grows.
					int nodeId = (int) (System.currentTimeMillis()%Integer.MAX_VALUE) ;
					DevItemInfo devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type,
							conn_mode, vendor_id, (devItemInfos.size() + nodeId) + "", dev_umid,
							dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no,
							dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA,null);
					// The device's signature uses its channel count, while each channel below uses
					// its own index. Node types other than 1 and 2 get no dev_id.
					if (node_type == 1) {
						devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
					} else if (node_type == 2) {
						devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
					}
					devItemInfos.add(devItemInfo);
					if(node_type == 1){
						// Channel records carry a 1-based suffix in their names but 0-based
						// channel numbers: with dev_ch_num 2 and name Cam, they are Cam 1 on
						// channel 0 and Cam 2 on channel 1.
						for (int i = 0; i < dev_ch_num; i++) {
							DevItemInfo channelItem = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i+1), devItemInfo.node_id, 2, conn_mode,
								vendor_id, (devItemInfos.size() + nodeId) + "", dev_umid,
								dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no,
								DeviceTypeDef.DEVICE_CAMREA,null);
							channelItem.dev_id = encryptDevId(String.valueOf(channelItem.node_id), dev_umid, i);
							devItemInfos.add(channelItem);
						}
					}
					
					// A failed write is still reported with the SUCCEED code but without an
					// object, so callers tell real success by the attached ResponseCommon.
					if(writeLocalNodeList(localFilePath, devItemInfos)){
						ResponseCommon commonSocketText = new ResponseCommon();
						Header header = new Header();
						header.e = 200;
						commonSocketText.h = header;
						handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
					}else{
						handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
					}
				}
			}else{
				webRequst.addNodeInfo(node_name, parent_node_id, node_type, conn_mode,
						vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd,
						dev_ch_num, dev_ch_no, dev_stream_no, node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA,null,only_umid,limit_appid);
				webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_ADD_DEV, handler);
			}
	}
	
	// Same flow as addNodeInfo, but the caller supplies dev_type and optional channel names, and
	// dev_type is sent as given rather than derived from node_type.
	public void addNodeInfoEx(String node_name, String parent_node_id, int node_type,
			int conn_mode, int vendor_id, String dev_umid, String dev_addr,
			int dev_port, String dev_user, String dev_passwd, int dev_ch_num,
			int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names,int only_umid,int limit_appid, Handler handler) {
			if(!TextUtils.isEmpty(dev_umid) && dev_umid.length() > UMID_MAX_LENGTH) { 
				handler.sendEmptyMessage(-104);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
				return;
			}
			dev_umid = CommenUtil.replaceBlank(dev_umid);
			WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
			if(isLocalList){
				if(TextUtils.isEmpty(localFilePath)){
					handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
					LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
				}else{
					List<DevItemInfo> devItemInfos = readList(localFilePath);
					if(TextUtils.isEmpty(dev_addr)){
						dev_addr = "";
					}
					if(TextUtils.isEmpty(dev_umid)){
						dev_umid = "";
					}
					int nodeId = (int) (System.currentTimeMillis()%Integer.MAX_VALUE) ;
					DevItemInfo devItemInfo = FileUtils.toDevItemInfo(node_name, parent_node_id, node_type, conn_mode,
							vendor_id, (devItemInfos.size() + nodeId) + "", dev_umid, dev_addr, dev_port, dev_user, dev_passwd,
							dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names);
					if (node_type == 1) {
						devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
					} else if (node_type == 2) {
						devItemInfo.dev_id = encryptDevId(String.valueOf(devItemInfo.node_id), dev_umid, dev_ch_num);
					}
					devItemInfos.add(devItemInfo);
					if (node_type == 1) {
						// 设备通道
						DevItemInfo channelItem = null;
						for (int i = 0; i < dev_ch_num; i++) {
							// A non-empty name at index i is used as is and typed DEVICE_CAMREA. A
							// missing or empty name falls back to the numbered device name and
							// takes the caller's dev_type. sub_names must not be null when a local
							// device with channels is added, because its size is read on every
							// pass.
							if (sub_names.size() > i && !TextUtils.isEmpty(sub_names.get(i))) {
								channelItem = FileUtils.toDevItemInfo(sub_names.get(i), devItemInfo.node_id, 2, conn_mode,
										vendor_id, (devItemInfos.size() + nodeId) + "", dev_umid, dev_addr, dev_port,
										dev_user, dev_passwd, i, i, dev_stream_no, DeviceTypeDef.DEVICE_CAMREA, null);
							} else {
								channelItem = FileUtils.toDevItemInfo(node_name + " " + String.valueOf(i + 1),
										devItemInfo.node_id, 2, conn_mode, vendor_id, (devItemInfos.size() + nodeId) + "",
										dev_umid, dev_addr, dev_port, dev_user, dev_passwd, i, i, dev_stream_no, dev_type,
										null);
							}
							channelItem.dev_id = encryptDevId(String.valueOf(channelItem.node_id), dev_umid, i);
							devItemInfos.add(channelItem);
						}
					}
					
					if(writeLocalNodeList(localFilePath, devItemInfos)){
						ResponseCommon commonSocketText = new ResponseCommon();
						Header header = new Header();
						header.e = 200;
						commonSocketText.h = header;
						handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
					}else{
						handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
					}
				}
			}else{
				webRequst.addNodeInfo(node_name, parent_node_id, node_type, conn_mode,
						vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd,
						dev_ch_num, dev_ch_no, dev_stream_no, dev_type, sub_names,only_umid,limit_appid);
				webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_ADD_DEV, handler);
			}
	}
	
	
	
	/**
	 * 修改设备节点信息
	 * @param node_id 节点ID
	 * @param node_name 节点名称
	 * @param node_type 节点类型
	 * @param id_type 设备ID类型	 目前用于修改UMID
	 * @param vendor_id 厂商ID
	 * @param dev_umid 设备ID
	 * @param dev_addr 设备地址
	 * @param dev_port 设备端口
	 * @param dev_user 设备用户名
	 * @param dev_passwd 设备密码
	 * @param dev_ch_no 设备通道号
	 * @param dev_stream_no 设备流ID
	 * @param custom_param
	 * @param update_channelname
	 * @param handler
	 */
	public void modifyNodeInfo(String node_id, String node_name, int node_type,
			int id_type, int vendor_id, String dev_umid, String dev_addr,
			int dev_port, String dev_user, String dev_passwd, int dev_ch_no,
			int dev_stream_no, String custom_param, int update_channelname, Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if(isLocalList){
			if(TextUtils.isEmpty(localFilePath)){
				handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			}else{
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				// Local mode rewrites the matching node's name and connection parameters and
				// copies the new parameters to its direct children. Each child keeps its own
				// channel number, parsed from its old conn_params. node_type, id_type,
				// custom_param and update_channelname are sent only in remote mode.
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if(String.valueOf(devItemInfo.node_id).equals(node_id)){
						devItemInfo.node_name = node_name;
						// dev_ch_no is given for both channel arguments of toConnectParams.
						devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user,dev_passwd, dev_ch_no, dev_ch_no, dev_stream_no);
					}else if(String.valueOf(devItemInfo.parent_node_id).equals(node_id)){
						ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
						devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user,dev_passwd, connectInfo.DevChNo, connectInfo.DevChNo, dev_stream_no);
					}
				}
				
				boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
				
				if(isSuccess){
					ResponseCommon commonSocketText = new ResponseCommon();
					Header header = new Header();
					header.e = 200;
					commonSocketText.h = header;
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
				}else{
					handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
				}
				
			}
		}else{
			webRequst.modifyNodeInfo(node_id, node_name, node_type, id_type, vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_no, dev_stream_no, custom_param, update_channelname);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_MODIFY_DEV, handler);
		}
	}
	
	/**
	 * 删除设备节点信息
	 * 
	 * @param node_id
	 *            节点ID
	 * @param node_type
	 *            节点类型
	 * @param id_type
	 */
	public void deleteNodeInfoEx(String node_id, int node_type, int id_type, int dev_type, String from_user, String to_user,
			Handler handler) {
		// Local deletion goes one level deep: the node itself plus the records whose parent is
		// that node. For example, deleting device 10 with channels 11 and 12 removes all three;
		// deeper descendants are not followed.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (isLocalList) {
			if (TextUtils.isEmpty(localFilePath)) {
				handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			} else {
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
				List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
						deleteItems.add(devItemInfo);
						// A matched node goes to the alarm cleanup only if it is itself a camera
						// node; its direct children always do.
						if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE) {
							deleteChildItems.add(devItemInfo);
						}
					} else {
						if (String.valueOf(devItemInfo.parent_node_id).equals(node_id)) {
							deleteItems.add(devItemInfo);
							deleteChildItems.add(devItemInfo);
						}
					}
				}
				int[] alarm_event = new int[0];
				P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems.size()];
				for (int i = 0; i < p2pConnectInfos.length; i++) {
					DevItemInfo devItemInfo = deleteChildItems.get(i);
					P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
					p2pConnectInfo.umid = devItemInfo.umid;
					p2pConnectInfo.user = devItemInfo.dev_user;
					p2pConnectInfo.passwd = devItemInfo.dev_passaword;
					p2pConnectInfo.dev_name = devItemInfo.node_name;
					p2pConnectInfo.dev_id = devItemInfo.dev_id;
					p2pConnectInfo.channel = devItemInfo.dev_ch_no;
					p2pConnectInfos[i] = p2pConnectInfo;
				}
				// Push entries for the deleted channels go to the static batch call. Then a
				// settings request with opcode 2, an empty event list and one empty device id is
				// sent to a new Handler whose reply is not read. In local mode without local push
				// support, that Handler just receives CLIENT_UNSUPPORT_LOCAL_PUSH.
				alarmSettings(p2pConnectInfos);
				alarmSettings(2, "", alarm_event, new Handler(), "");
				// Records are removed only after both alarm calls; the write result decides which
				// form of success is sent.
				devItemInfos.removeAll(deleteItems);
				boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
				if (isSuccess) {
					ResponseCommon commonSocketText = new ResponseCommon();
					Header header = new Header();
					header.e = 200;
					commonSocketText.h = header;
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
				} else {
					handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
				}
			}
		} else {
			webRequst.deleteNodeInfoEx(node_id, node_type, id_type, dev_type, from_user, to_user);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_DEV, handler);
		}
	
	}
	
	// Same local deletion as deleteNodeInfoEx; the remote request derives the device type from
	// node_type instead of taking it as a parameter.
	public void deleteNodeInfo(String node_id, int node_type, int id_type, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (isLocalList) {
			if (TextUtils.isEmpty(localFilePath)) {
				handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			} else {
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
				List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if (String.valueOf(devItemInfo.node_id).equals(node_id)) {
						deleteItems.add(devItemInfo);
						if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE) {
							deleteChildItems.add(devItemInfo);
						}
					} else {
						if (String.valueOf(devItemInfo.parent_node_id).equals(node_id)) {
							deleteItems.add(devItemInfo);
							deleteChildItems.add(devItemInfo);
						}
					}
				}
				int[] alarm_event = new int[0];
				P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems.size()];
				for (int i = 0; i < p2pConnectInfos.length; i++) {
					DevItemInfo devItemInfo = deleteChildItems.get(i);
					P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
					p2pConnectInfo.umid = devItemInfo.umid;
					p2pConnectInfo.user = devItemInfo.dev_user;
					p2pConnectInfo.passwd = devItemInfo.dev_passaword;
					p2pConnectInfo.dev_name = devItemInfo.node_name;
					p2pConnectInfo.dev_id = devItemInfo.dev_id;
					p2pConnectInfo.channel = devItemInfo.dev_ch_no;
					p2pConnectInfos[i] = p2pConnectInfo;
				}
				alarmSettings(p2pConnectInfos);
				alarmSettings(2, "", alarm_event, new Handler(), "");
				devItemInfos.removeAll(deleteItems);
				if (writeLocalNodeList(localFilePath, devItemInfos)) {
					ResponseCommon commonSocketText = new ResponseCommon();
					Header header = new Header();
					header.e = 200;
					commonSocketText.h = header;
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
				} else {
					handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
				}
			}
		} else {
			webRequst.deleteNodeInfo(node_id, node_type, id_type, 
					node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_DEV, handler);
		}
	}
	
	// Batch form: a record is deleted when its own id or its parent id appears in node_ids. The
	// comparison is between strings, so 007 does not match node 7.
	public void deleteNodeInfoExs(String[] node_ids, int node_type, int id_type, int dev_type, String from_user, String to_user,
			Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (isLocalList) {
			if (TextUtils.isEmpty(localFilePath)) {
				handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			} else {
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
				List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
				List<String> nodes = Arrays.asList(node_ids);
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if (nodes.contains(String.valueOf(devItemInfo.node_id))) {
						deleteItems.add(devItemInfo);
						if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE) {
							deleteChildItems.add(devItemInfo);
						}
					} else {
						if (nodes.contains(String.valueOf(devItemInfo.parent_node_id))) {
							deleteItems.add(devItemInfo);
							deleteChildItems.add(devItemInfo);
						}
					}
				}
				int[] alarm_event = new int[0];
				P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems.size()];
				for (int i = 0; i < p2pConnectInfos.length; i++) {
					DevItemInfo devItemInfo = deleteChildItems.get(i);
					P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
					p2pConnectInfo.umid = devItemInfo.umid;
					p2pConnectInfo.user = devItemInfo.dev_user;
					p2pConnectInfo.passwd = devItemInfo.dev_passaword;
					p2pConnectInfo.dev_name = devItemInfo.node_name;
					p2pConnectInfo.dev_id = devItemInfo.dev_id;
					p2pConnectInfo.channel = devItemInfo.dev_ch_no;
					p2pConnectInfos[i] = p2pConnectInfo;
				}
				alarmSettings(p2pConnectInfos);
				alarmSettings(2, "", alarm_event, new Handler(), "");
				devItemInfos.removeAll(deleteItems);
				boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
				if (isSuccess) {
					ResponseCommon commonSocketText = new ResponseCommon();
					Header header = new Header();
					header.e = 200;
					commonSocketText.h = header;
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
				} else {
					handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
				}
			}
		} else {
			webRequst.deleteNodeInfoExs(node_ids, node_type, id_type, dev_type, from_user, to_user);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_DEV, handler);
		}
	
	}
	
	// Batch counterpart of deleteNodeInfo, with the same one-level, string-based matching as
	// deleteNodeInfoExs.
	public void deleteNodeInfos(String[] node_ids, int node_type, int id_type, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (isLocalList) {
			if (TextUtils.isEmpty(localFilePath)) {
				handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			} else {
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				List<DevItemInfo> deleteItems = new ArrayList<DevItemInfo>();
				List<DevItemInfo> deleteChildItems = new ArrayList<DevItemInfo>();
				List<String> nodes = Arrays.asList(node_ids);
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if (nodes.contains(String.valueOf(devItemInfo.node_id))) {
						deleteItems.add(devItemInfo);
						if (devItemInfo.node_type == NodeTypeDef.CAMREA_NODE) {
							deleteChildItems.add(devItemInfo);
						}
					} else {
						if (nodes.contains(String.valueOf(devItemInfo.parent_node_id))) {
							deleteItems.add(devItemInfo);
							deleteChildItems.add(devItemInfo);
						}
					}
				}
				int[] alarm_event = new int[0];
				P2pConnectInfo[] p2pConnectInfos = new P2pConnectInfo[deleteChildItems.size()];
				for (int i = 0; i < p2pConnectInfos.length; i++) {
					DevItemInfo devItemInfo = deleteChildItems.get(i);
					P2pConnectInfo p2pConnectInfo = new P2pConnectInfo();
					p2pConnectInfo.umid = devItemInfo.umid;
					p2pConnectInfo.user = devItemInfo.dev_user;
					p2pConnectInfo.passwd = devItemInfo.dev_passaword;
					p2pConnectInfo.dev_name = devItemInfo.node_name;
					p2pConnectInfo.dev_id = devItemInfo.dev_id;
					p2pConnectInfo.channel = devItemInfo.dev_ch_no;
					p2pConnectInfos[i] = p2pConnectInfo;
				}
				alarmSettings(p2pConnectInfos);
				alarmSettings(2, "", alarm_event, new Handler(), "");
				devItemInfos.removeAll(deleteItems);
				if (writeLocalNodeList(localFilePath, devItemInfos)) {
					ResponseCommon commonSocketText = new ResponseCommon();
					Header header = new Header();
					header.e = 200;
					commonSocketText.h = header;
					handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
				} else {
					handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
				}
			}
		} else {
			webRequst.deleteNodeInfos(node_ids, node_type, id_type, 
					node_type == 1 ? DeviceTypeDef.DEVICE_DVR : DeviceTypeDef.DEVICE_CAMREA);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_DEV, handler);
		}
	}
	
	/**
	 * 设置当前被点击的为选中项
	 * @param node_id
	 * @return
	 */
	public boolean setPlayHistory(String node_id){
		// Marks only the record whose id matches as the one to play, clears the flag on all
		// others, and saves the list. Returns true only in local mode with a non-empty list and a
		// successful write; remote mode always returns false.
		boolean result = false;
		if(isLocalList){
			if(TextUtils.isEmpty(localFilePath)){
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			}else{
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if(String.valueOf(devItemInfo.node_id).equals(node_id)){
						devItemInfo.isSelectToPlay = true;
					}else{
						devItemInfo.isSelectToPlay = false;
					}
				}
				if(!devItemInfos.isEmpty()){
					boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
					if(isSuccess){
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取己连通认证服务器列表
	 */
	public void getServerList(Handler handler) {
		new WebRequestSCS(ClientCoreSCS.this).excute(
				WebRequestSCS.CLIENT_MESSAGE_GET_SERVER_LIST, handler);
	}

	/**
	 * 查询报警
	 * @param page_index
	 * @param page_size
	 * @param user_id 用户ID
	 * @param dev_id 设备ID
	 * @param alarm_events
	 * @param start_time
	 * @param end_time
	 */
	public void queryAlarm(int page_index, int page_size,
			String user_id, String dev_id, int[] alarm_events,
			String start_time, String end_time, Handler handler) {
		// Every query uses the fixed field name alarm_time; the other filters are passed as given,
		// with no local-mode check.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.queryAlarm(page_index, page_size,
				"alarm_time", user_id, dev_id, alarm_events, start_time, end_time);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
	}
	
	// Unfiltered form: page 0, size 0 and null for every filter. When local push is unsupported
	// and the list is local, it answers CLIENT_UNSUPPORT_LOCAL_PUSH and sends nothing.
	public void queryAlarmList(Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.queryAlarm(0, 0, "alarm_time", null, null, null, null, null);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
		}
	}
	
	// Same as the unfiltered query, but limited to one dev_id.
	public void queryAlarmList(String dev_id,Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.queryAlarm(0, 0, "alarm_time", null, dev_id, null, null, null);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_ALARM_LIST, handler);
		}
	}
	
	/**
	 * 删除单条/多条报警
	 * @param alarm_id
	 */
	public void deleteAlarm(String alarm_id, Handler handler){
		// The single id goes in the first slot and the array form in the second, leaving the other
		// filters null.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.deleteAlarm(alarm_id, null, null, null, null, null, null);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
		}
	}
	
	/**
	 * 删除单条/多条报警
	 * @param alarm_ids
	 */
	public void deleteAlarm(String[] alarm_ids, Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.deleteAlarm(null, alarm_ids, null, null, null, null, null);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
		}
	}
	
	/**
	 * 删除符合条件的报警
	 * @param alarm_id
	 * @param user_id
	 * @param dev_id
	 * @param alarm_events
	 * @param start_time
	 * @param end_time
	 */
	public void deleteAllAlarm(String alarm_id, String user_id, String dev_id, int[] alarm_events,
			String start_time, String end_time, Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.deleteAlarm(alarm_id, null, user_id, dev_id, alarm_events, start_time, end_time);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
		}
	}
	
	/**
	 * 删除所有报警
	 * 
	 * @param handler
	 */
	public void deleteAllAlarm(Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.deleteAlarm(null, null, null, null, null, null, null);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_DELETE_ALARM_LIST, handler);
		}
	}
	
	/**
	 * 查询设备报警设置信息
	 * @param dev_id 设备ID
	 */
	public void queryAlarmSettings(String dev_id, Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		} else {
			webRequst.queryAlarmSettings(dev_id);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_ALARM_SETTINGS, handler);
		}
	}
	
	
	/**
	 * 获取新闻资讯
	 * 
	 */
	public void queryInfomation(Handler handler) {
		new WebRequestSCS(ClientCoreSCS.this).excute(
				WebRequestSCS.CLIENT_MESSAGE_QUERY_INFOMATION, handler);
	}

	/**
	 * 获取宝宝信息
	 * 
	 */
	public void getBabyInfo(Handler handler) {
		new WebRequestSCS(ClientCoreSCS.this).excute(
				WebRequestSCS.CLIENT_MESSAGE_QUERY_BABY_INFO, handler);
	}

	/**
	 * 获取菜谱
	 * 
	 */
	public void getCookbook(Handler handler) {
		new WebRequestSCS(ClientCoreSCS.this).excute(
				WebRequestSCS.CLIENT_MESSAGE_QUERY_COOKBOOK, handler);
	}

	/**
	 * 获取课程资讯列表
	 */
	public void getCoursesInfo(Handler handler) {
		new WebRequestSCS(ClientCoreSCS.this).excute(
				WebRequestSCS.CLIENT_MESSAGE_QUERY_COURSES, handler);
	}
	
	/**
	 * 查询登陆状态
	 * @return true:已登陆 false:未登录	
	 */
	public boolean IsLogin() { 
		// Only checks the static SESSION_ID; no request is made.
		return !TextUtils.isEmpty(SESSION_ID)? true : false;
	}
	
	/**
	 * 释放SDK本地资源
	 */
	public void RelaseClient(){
		// Stops the stream client, leaves local mode, and clears the static request state and the
		// session. The parser object and the discovery fields ustServerAddress and ustServerPort
		// are kept, so restartClientCore can still use them.
		CLTStopClient();
		isLocalList = false;
		WebRequestSCS.ipAddress = "";
		WebRequestSCS.postClient = null;
		SESSION_ID = "";
	}

	/**
	 * 设置告警信息，如已经设置则修改
	 * @param notify_param 设置告警的移动设备穿透ID
	 * @param opcode 0代表删除该条记录 1代表新增记录
	 * @param alarm_event 0 所有告警  1 移动侦测 2 紧急报警 4 图像丢失  8 视频遮挡   注：1 2 4  8 可以通过 并集方式传入多个
	 * @param handler 
	 * @param devs 设备ID
	 */
	public void alarmSettings(int opcode, String notify_param, int[] alarm_event, Handler handler, String ... devs){
		
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// Same gate as the other alarm methods: no request when local push is unsupported and the
		// list is local.
		if(!isSuportLocalAlarmPush && isLocalList){
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		}else{
			webRequst.alarmSettings(opcode, notify_param, alarm_event, devs);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_ALARM_SETTINGS, handler);
		}
	
	}
	
	// Adds disable_notify to the same settings request, sent under the same message code.
	public void alarmSettingsEx(int opcode, String notify_param, int[] alarm_event, int disable_notify,Handler handler, String ... devs){
		
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if(!isSuportLocalAlarmPush && isLocalList){
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		}else{
			webRequst.alarmSettingsEx(opcode, notify_param, alarm_event, disable_notify, devs);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_ALARM_SETTINGS, handler);
		}
	
	}
	
	/**
	 * 批量添加穿透设备上的推送
	 * @param p2pConnectInfos 待添加的设备信息
	 */
	public void alarmSettings(P2pConnectInfo[] p2pConnectInfos) {
		// A static call, so it ignores local mode and the gate above; the local delete paths use
		// it for cleanup.
		WebRequestSCS.alarmSettings(p2pConnectInfos);
	}

	/**
	 * 设置用户获取推送消息的状态
	 * @param enable_push 是否允许推送
	 * @param client_lang 客户端语言
	 * @param client_token 客户端TOKEN
	 * @param disable_push_other_users//是否取消其他账号的推送
	 * @param unread_count//未读消息数量
	 * @param param_type//消息读取状态请求参数类型  1:单条 2：指定时间之前 3：全部
	 * @param param_content
	 * @param platform_flag 传入Constants.MOBILE或Constants.PAD
	 * @param handler //回调函数对象
	 */
	public void setUserPush(int enable_push, int client_lang,
			String client_token, int disable_push_other_users, int unread_count,String param_type, String param_content, String platform_flag, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// Unlike the other gated methods, the refusal carries a ResponseCommon whose header code 4
		// equals CLIENT_UNSUPPORT_LOCAL_PUSH, sent under that same message code.
		if(!isSuportLocalAlarmPush && isLocalList){
			ResponseCommon responseCommon = new ResponseCommon();
			responseCommon.h = new Header();
			responseCommon.h.e = 4;
			handler.sendMessage(Message.obtain(handler, CLIENT_UNSUPPORT_LOCAL_PUSH, responseCommon));
		}else{
			webRequst.setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count, param_type, param_content, platform_flag);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_PUSH_SETTINGS, handler);
		}
		
	}
	
	// Short form with both read-state parameters passed as null.
	public void setUserPush(int enable_push, int client_lang,
			String client_token, int disable_push_other_users, int unread_count,String platform_flag, Handler handler) {
		setUserPush(enable_push, client_lang, client_token, disable_push_other_users, unread_count,null,null,platform_flag, handler);
	}
	
	// Resets localFilePath to the package's default path on every call, so a custom path put in
	// the public field must be set again after setupHost, getCurrentBestServer or this call. For
	// example, package a.b gives //data//data//a.b//localFile.data. The context must not be null,
	// since its package name is read.
	public void setContext(Context context){
		this.context = context;
		localFilePath = "//data//data//" + context.getPackageName() + "//localFile.data";
	}
	
	// Always returns a response object: the list from readList is wrapped with header 200 even
	// when the stored data could not be read.
	public ResponseDevList readLocalNodeList(String localFilePath){
		ResponseDevList responseDevList = new ResponseDevList();
		Header header = new Header();
		header.e = 200;
		ResponseDevListBody responseDevListBody = new ResponseDevListBody();
		responseDevListBody.nodes = readList(localFilePath);
		responseDevList.b = responseDevListBody;
		responseDevList.h = header;
		return responseDevList;
	}
	
	// The path serves both as the path of an older file and as the key of the stored value.
	private List<DevItemInfo> readList(String localFilePath){
	   // 旧版本保存在文件中的列表，转存到加密存储后删除文件
	   try {
	        File localFile = new File(localFilePath);
	        // An existing file is moved into storage once. Its text is stored encrypted, or as
	        // plain text if encryption throws, and the file is deleted even when it was empty.
	        if (localFile.exists()) {
	            String readOldNodeList = FileUtils.readFile(localFilePath);
	            if (!TextUtils.isEmpty(readOldNodeList)) {
	                LogOut.i("local", "读取到之前设备列表，转存中");
	                try {
	                    LogOut.i("local", "存在文件数据，转写加密数据");
	                    SharedPrefsUtil.putDeviceValue(context, localFilePath, RSAUtils.localDataEncryptWithRSA(readOldNodeList));
	                } catch (Exception e) {
	                    LogOut.i("local", "存在文件数据，转写失败写入原始数据");
	                    SharedPrefsUtil.putDeviceValue(context, localFilePath, readOldNodeList);
	                }
	            }
	            localFile.delete();
	        } else {
	            LogOut.i("local", "未采用本地文件保存，文件查找失败");
	        }
	           
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	   // Missing data reads as []. Text that starts with [ and ends with ] is taken as plain JSON,
	   // which is also how writeLocalNodeList's plain fallback reads back. Anything else is
	   // decrypted, and a failed decryption gives an empty list.
	   String readNodeList = SharedPrefsUtil.getDeviceValue(context, localFilePath, "[]");
	   if (readNodeList.startsWith("[")&&readNodeList.endsWith("]")) {
	       LogOut.i("local", "读取未加密数据，使用原始数据");
	    } else {
	        try {
	            LogOut.i("local", "读取加密数据，开始解密");
	            readNodeList = RSAUtils.localDataDecryptWithRSA(readNodeList);
            } catch (Exception e) {
                LogOut.i("local", "解密失败，数据置空");
                readNodeList = "[]";
                e.printStackTrace();
            }
	    }
	   List<DevItemInfo> devItemInfos = new ArrayList<DevItemInfo>();
	   if(!TextUtils.isEmpty(readNodeList)){
		   // fastjson fills the DevItemInfo objects. umid is then taken from conn_params for
		   // conn_mode 2 and ip for conn_mode 0; other modes are left as parsed. The context field
		   // must already be set for the storage calls above.
		   devItemInfos = JSON.parseArray(readNodeList, DevItemInfo.class);
			if(devItemInfos!=null){
				LogOut.d("DevItemInfo", "DevItemInfo size:" + devItemInfos.size());
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo devItemInfo = devItemInfos.get(i);
					if(TextUtils.isEmpty(devItemInfo.conn_params)){
						LogOut.w("conn_params", devItemInfo.node_name + ", conn_params is NULL，devItemInfo.node_type:" + devItemInfo.node_type);
					}else{
						ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
						if(devItemInfo.conn_mode == 2){
							devItemInfo.umid = connectInfo.DevId;
						}else if(devItemInfo.conn_mode == 0){
							devItemInfo.ip = connectInfo.DevIp;
						}
					}
				}
			}else{
				LogOut.e("readLocalNodeList", "读取记录出错");
			}
	   }
	   return devItemInfos;
	}
	
	// Returns false for a null list or an empty JSON string and writes nothing. Otherwise the list
	// is stored encrypted under the path key, or as plain JSON if encryption throws, and the
	// storage result is returned.
	public boolean writeLocalNodeList(String localFilePath, List<DevItemInfo> devItemInfos){
		boolean result = false;
		if(devItemInfos == null){
			LogOut.e("writeLocalNodeList", "写入记录出错，设备列表为null");
		}else{
			String jsonString = JSON.toJSONString(devItemInfos);
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					LogOut.e("writeLocalNodeList", "写入加密数据");
	                result = SharedPrefsUtil.putDeviceValue(context, localFilePath, RSAUtils.localDataEncryptWithRSA(jsonString));
                } catch (Exception e) {
                    LogOut.e("writeLocalNodeList", "写入加密数据失败，写入原始数据");
                    result = SharedPrefsUtil.putDeviceValue(context, localFilePath, jsonString);
                }
			}else{
				LogOut.e("writeLocalNodeList", "写入记录出错，设备列表json串为null");
			}
		}
		return result;
	}
	
	// Chooses local storage or server requests for most device and alarm methods. It starts false,
	// is set by getNodeList and setLocalList, and is cleared by RelaseClient and by logoutServer
	// in local mode.
	private boolean isLocalList = false;
	
	public boolean isLocalList() {
		return isLocalList;
	}

	public void setLocalList(boolean isLocalList) {
		this.isLocalList = isLocalList;
	}

	/**
	 * 获取设备是否在线，根据返回的map的key获取对应的值，值为1：在线 0：离线
	 */
	public void getDevState(List<String> devs, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// With the keda option set, the request is built with each id passed through kedaOffset.
		if(isKeDaDev && devs != null){
			List<String> offsetDevs = new ArrayList<String>();
			for(String dev : devs)
			{
				offsetDevs.add(NewAllStreamParser.kedaOffset(dev));
			}
			devs = offsetDevs;
		}
		webRequst.getDevState(devs);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_DEV_STATE, handler);
	}
	
	// This overload sends need_arm_state under CLIENT_MESSAGE_QUERY_DEV_STATE1 and passes the ids
	// without the keda offset.
	public void getDevState(int need_arm_state,List<String> devs, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.getDevState(need_arm_state, devs);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_DEV_STATE1, handler);
	}
	
	/**
	 * 获取banner图片接口
	 * @param handler
	 */
	public void getBanners(Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_QUERY_BANNER, handler);
	}
	
	/**
	 * 录像保存
	 */
	String  saveDirName = "";
	public String getSaveDirName() {
		return saveDirName;
	}

	public void setSaveDirName(String saveDirName) {
		this.saveDirName = saveDirName;
	}

	/***
	 * 查询穿透连接连接状态
	 * @return
	 */
	public int QueryP2pServerConnState()
	{
		// Returns -1 without a parser. createClient reuses the client only at state 2;
		// restartClientCore restarts at any other state and waits first at state 1.
		if(Newstreamparser == null)
			return -1;
		return Newstreamparser.QueryP2pServerConnState();
	}
	
	/**
	 * setupHost传入的附加参数
	 * 
	 */
	String sBackDoMainIp = "";

	String appKey = "";

	/**
	 * 设置穿透连接超时
	 * 
	 */		  
	public int SetDevP2pConnTimeout(int timeOut) {
		// Returns -1 when there is no parser; otherwise returns the parser's result for the new
		// timeout.
		if(Newstreamparser != null){
			return Newstreamparser.SetDevP2pConnTimeout(timeOut);
		}
		return -1;
	}
	
	/**
	 * umid 加密数字签名
	 * @param node_id
	 * @param umid
	 * @param ch
	 * @return
	 */
	public String encryptDevId(String node_id, String umid, int ch){
		// The signature inputs are aCustomFlag and aClientId from setupHost, the fixed value 3,
		// the node id, the umid and a channel. The add methods pass the channel count for a device
		// and the channel index for a channel.
		return AesEncryptionUtil.encryptDevId(aCustomFlag, 3, aClientId, node_id, umid, ch);
	}

	/***
	 * 移动推送无需关联用户名
	 * @param enable_push 0关闭  1开启
	 * @param userName 用户名称
	 * @param client_token 手机推送token
	 * @param platform_flag 1代表IOS 2代表Android 3代表PC
	 * @param handler 请求结果返回
	 */
	public void setUserPushWithNoLogin(int enable_push,String userName, String client_token,String platform_flag, Handler handler) {
		// Uses the stored context, so setContext or setupHost must have run. No local-mode gate
		// applies and no login is required.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.setMobilePush(context,userName, client_token, enable_push,platform_flag, handler);
		
	}

	/**
	 * 重启客户端接口
	 */
	public void restartClientCore(final Context con) {
		// Does nothing without a parser or when the state is already 2. With a known address, the
		// start runs on a new thread, after a 2000 ms pause when the state is 1. Without an
		// address, a full discovery runs and its result goes to a Handler that is not read.
		if(Newstreamparser != null){
			if(QueryP2pServerConnState() != 2){
				if(!TextUtils.isEmpty(ustServerAddress)){
					new Thread(){
						public void run() {
							if(QueryP2pServerConnState() == 1){
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							CLTStartClient(ustServerAddress, ustServerPort);
						};
					}.start();
				}else{
					getCurrentBestServer(con, new Handler());
				}
				
			}
		}
	}
	
	/**
	 * 查看用户信息
	 * @param context 上下文
	 * @param userName 待查询的用户名
	 */
	public void queryUserInfo(Context context,String userName, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.queryUserInfo(context,userName,handler);
	}
	
	/**
	 * 修改设备通道数量
	 * @param node_id	节点id
	 * @param dev_id	设备iD
	 * @param dev_ch_num	设备通道
	 */
	public void modifyDevNum(String node_id, String dev_id, int dev_ch_num,Handler handler) {
		
		// Local mode edits the stored list below; remote mode sends node_id, dev_id and the new
		// count.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		if(isLocalList){
			if(!TextUtils.isEmpty(localFilePath)){
				List<DevItemInfo> devItemInfos = readList(localFilePath);
				DevItemInfo devItemInfo = null;
				int index = 0;
				for (int i = 0; i < devItemInfos.size(); i++) {
					DevItemInfo item = devItemInfos.get(i);
					if(String.valueOf(item.node_id).equals(node_id)){
						devItemInfo = item;
						index = i;
						break;
					}
				}
				// An unknown node id and a node that is not a device both answer -103 with no
				// object. Only the first record with the id is used.
				if(devItemInfo==null){
					handler.sendEmptyMessage(-103);
					return;
				}
				if(devItemInfo.node_type!=1){
					LogOut.e("modifyDevNum", "修改的不是设备节点");
					handler.sendEmptyMessage(-103);
				}else{
					
					// 设备通道数相等不需要操作
					if(devItemInfo.dev_ch_num == dev_ch_num ){
						// An unchanged count only logs; the list is still normalized and written
						// below.
						LogOut.w("modifyDevNum", "设备通道数已经是" +dev_ch_num);
					}
					
					// 如果原通道数大于新通道数，则需要删除新通道数开始到原通道数的通道节点记录
					if(devItemInfo.dev_ch_num > dev_ch_num){
						// Shrinking drops direct children whose channel number is at or above the
						// new count; for example, going from 4 to 2 removes channels 2 and 3.
						List<DevItemInfo> deleteChildItems =  new ArrayList<DevItemInfo>();
						for (int i = 0; i < devItemInfos.size(); i++) {
							DevItemInfo item =	devItemInfos.get(i);
							if(String.valueOf(item.parent_node_id).equals(node_id)&&item.dev_ch_no>=dev_ch_num){
								deleteChildItems.add(item);
							}
						}
						devItemInfos.removeAll(deleteChildItems);
					}
					// 如果原通道数小于新通道数，则需要增加原通道数开始到新通道数的通道节点记录
					else if(devItemInfo.dev_ch_num < dev_ch_num){
						// Growing adds channels from the old count up to the new count minus one,
						// named with a 1-based suffix and built from the device's stored
						// connection parameters.
						List<DevItemInfo> addChildItems =  new ArrayList<DevItemInfo>();
						for (int i = devItemInfo.dev_ch_num; i < dev_ch_num; i++) {
							ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(devItemInfo.conn_params);
							// New channel records get their node id here, as addNodeInfo gives them,
							// so the dev_id signed just below carries the id that is written.
							DevItemInfo channelItem = FileUtils.toDevItemInfo(devItemInfo.node_name + " " + String.valueOf(i+1), devItemInfo.node_id, 2, devItemInfo.conn_mode,
									devItemInfo.vendor_id, ((int) (System.currentTimeMillis()%Integer.MAX_VALUE) + devItemInfos.size() + i) + "", devItemInfo.umid, devItemInfo.ip, connectInfo.DevPort, connectInfo.DevUserName, connectInfo.DevUserPwd, i, i, connectInfo.DevStreamNo,
									devItemInfo.dev_type,null);
							channelItem.dev_id = encryptDevId(String.valueOf(channelItem.node_id), devItemInfo.umid, i);
							addChildItems.add(channelItem);
						}
						// The new channels are inserted at old count plus device index plus one,
						// which is right after the existing channels when they follow their device
						// in the list. For example, a device at index 3 with channels at 4 and 5,
						// growing to 4 channels, inserts at 6.
						devItemInfos.addAll(devItemInfo.dev_ch_num+index+1, addChildItems);
					}
					// The device keeps the new count, so later edits and channel additions start
					// from it.
					devItemInfo.dev_ch_num = dev_ch_num;
					
					// 为未分配节点ID的记录生成节点ID
					for (int i = 0; i < devItemInfos.size(); i++) {
						// Any record with an empty or 0 node id gets the clock value plus its list
						// index, which keeps ids distinct within one pass.
						DevItemInfo item =	devItemInfos.get(i);
						if(TextUtils.isEmpty(item.node_id)||item.node_id.equals("0")){
						int	nodeId = (int) (System.currentTimeMillis()%Integer.MAX_VALUE)+ i;
						Log.d("currentTimeMillis", "PlayNode.dwNodeId" + nodeId);
							item.node_id = nodeId + "";
						}
					}
					
					boolean isSuccess = writeLocalNodeList(localFilePath, devItemInfos);
					if(isSuccess){
						ResponseCommon commonSocketText = new ResponseCommon();
						Header header = new Header();
						header.e = 200;
						commonSocketText.h = header;
						handler.sendMessage(Message.obtain(handler, WebRequestSCS.SERVER_RESPONSE_SUCCEED, commonSocketText));
					}else{
						handler.sendEmptyMessage(WebRequestSCS.SERVER_RESPONSE_SUCCEED);
					}
				}
				
			}else{
				handler.sendEmptyMessage(WebRequestSCS.LOCAL_DEV_CACHE_PATH_NULL);
				LogOut.e(ERROR, "本地设备列表缓存路径为空，请重新初始化客户端");
			}
		}else{
			webRequst.modifyDevNum(node_id, dev_id, dev_ch_num);
			webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_MODIFY_DEV_NUM, handler);
		}
		
	}
	
	/**
	 * 预连接设备
	 * @param devs 待预连接的设备
	 * @param maxPreconnect 限制最大预连接数量
	 * 
	 */
	public void preConnectDev(final List<DevItemInfo> devs, int maxPreconnect){
		// Collects at most maxPreconnect connection strings, taking only conn_mode 2 records that
		// are devices (type 1) or channels without a parent; channels under a device are skipped.
		String[] conenctP = new String[maxPreconnect];
		if(devs!=null && maxPreconnect > 0){
			int index = 0;
			for (int i = 0; i < devs.size(); i++) {
				DevItemInfo dvrNode = devs.get(i);
				if(dvrNode.conn_mode != 2){
					continue;
				}else{
					if(dvrNode.node_type ==1){
						conenctP[index] = dvrNode.conn_params;
						// Stops as soon as the last slot is filled; slots never filled stay null.
						if(index == conenctP.length-1){
							break;
						}else{
							index ++;
						}
					}else if(dvrNode.node_type == 2){
						if(!TextUtils.isEmpty(dvrNode.parent_node_id)&&!dvrNode.parent_node_id.equals("0")){
							continue;
						}else{
							conenctP[index] = dvrNode.conn_params;
							if(index == conenctP.length-1){
								break;
							}else{
								index ++;
							}
						}
					}
				}
			}
			
			for (int i = 0; i < conenctP.length; i++) {
				// Threads start only for non-empty entries among the first 10 slots, so with
				// maxPreconnect 15, at most 10 pre-connections run.
				if(!TextUtils.isEmpty(conenctP[i]) && i<10){
					new PreConnectDevThread(conenctP[i]).start();
				}
			}
		}
	}
	
	// Converts player nodes into DevItemInfo records, skipping any node whose details the player
	// returns as null, and gives each record dev_type 1. A non-empty result is also written under
	// localFilePath, replacing the stored local list.
	private ResponseDevList getLocalDevParaList(PlayerClient playerclient,List<TFileListNode> NodeList) {
		Log.d("GetOldVersionLocalDevList","NodeList.size():"+NodeList.size());
		List<DevItemInfo> devItemInfos = new ArrayList<DevItemInfo>();
		for (int i = 0; i < NodeList.size(); i++) {
			TFileListNode tmpFileListNode = NodeList.get(i);
			TDevNodeInfor info = playerclient.QueryDevNodeInfo(tmpFileListNode);
			Log.d("GetOldVersionLocalDevList","TFileListNode.sNodeName:" + tmpFileListNode.sNodeName + ",tmpFileListNode.iNodeType:" + tmpFileListNode.iNodeType);
			if (info != null) {
				Log.d("GetOldVersionLocalDevList","TFileListNode.sNodeName:" + tmpFileListNode.sNodeName + ",info.pDevId:"
						+ info.pDevId + ",tmpFileListNode.dwNodeId:" + tmpFileListNode.dwNodeId + ",tmpFileListNode.iConnMode:"
						+ tmpFileListNode.iConnMode);
				devItemInfos.add(FileUtils.toDevItemInfo(tmpFileListNode.sNodeName, tmpFileListNode.dwParentNodeId,
						tmpFileListNode.iNodeType, info.iConnMode, info.dwVendorId, tmpFileListNode.dwNodeId, info.pDevId,
						info.pAddress, info.devport, info.pDevUser, info.pDevPwd, info.iChNo, info.iChNo, info.streamtype,1,null));
			} else {
				Log.e("GetOldVersionLocalDevList","获取参数错误");
			}
		}
		Log.d("GetOldVersionLocalDevList","devItemInfos.size():" + devItemInfos.size());
		ResponseDevList responseDevList = new ResponseDevList();
		Header header = new Header();
		header.e = 200;
		ResponseDevListBody responseDevListBody = new ResponseDevListBody();
		responseDevListBody.nodes = devItemInfos;
		responseDevList.b = responseDevListBody;
		responseDevList.h = header;
		if(devItemInfos.size() > 0)
		LogOut.d("writeLocalNodeList", "writeLocalNodeList:" + writeLocalNodeList(localFilePath, devItemInfos));
		return responseDevList;
	}

	// Walks the player's device tree depth first from dwQueryNodeId, appends to NodeList and
	// returns it. A node of type 0 or 1 is added before the recursion fetches its own children;
	// type 2 nodes are added as leaves, and other types are only printed. The id goes through
	// Integer.parseInt, so a non-numeric id throws NumberFormatException.
	public  List<TFileListNode> GetDevList(
			PlayerClient playerclient,String dwQueryNodeId,List<TFileListNode> NodeList) {

		long	LocalDeviceList = playerclient.DevListQuery(Integer.parseInt(dwQueryNodeId));

		// A zero query handle means nothing is added and there is nothing to release.
		if (LocalDeviceList == 0) {
			return NodeList;
		}
		// 获取本地连接设备列表
		else{
			Log.d("GetOldVersionLocalDevList","GetOldVersionLocalDevList LocalDeviceList:"+LocalDeviceList);
			TFileListNode tmpFileListNode = null;
			int MoveFirst = playerclient.DevListMoveFirst(LocalDeviceList);
			Log.d("GetOldVersionLocalDevList","GetOldVersionLocalDevList DevListMoveFirst:"+MoveFirst);
			while ((tmpFileListNode =	 playerclient.DevListGetNextNode(LocalDeviceList)) != null) {
				Log.d("GetOldVersionLocalDevList","GetOldVersionLocalDevList DevListGetNextNode:"+tmpFileListNode.sNodeName);
				// At the root level every returned node gets parent id 0, matching the root
				// convention used by getNodeList and preConnectDev.
				if(dwQueryNodeId.equals("0")||TextUtils.isEmpty(dwQueryNodeId)){
					tmpFileListNode.dwParentNodeId = "0";
				}
				if(tmpFileListNode.iNodeType==0||tmpFileListNode.iNodeType==1){
					NodeList.add(tmpFileListNode);
					GetDevList(playerclient,tmpFileListNode.dwNodeId,NodeList);
				}else if(tmpFileListNode.iNodeType==2){
					NodeList.add(tmpFileListNode);
				}else{
					System.out.println("其他类型的节点");
				}
			}
		
			// The query handle is released only after the whole subtree, including the recursive
			// queries, has been read.
			playerclient.DevListRelease(LocalDeviceList);
			return NodeList;
		}
	}

	public void queryServerByUser(Context context, String userName,
			Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.queryServerByUser(context, userName, handler);
	}

	/**
	 * 分享设备
	 * 
	 * @param handler
	 * @param opcode
	 *            操作码
	 * @param shareType
	 *            分享方式 0代表系统分享  1代表二维码分享
	 * @param node_ids
	 *            分享的设备
	 * @param toUserId
	 *            要分享给的好友账号
	 * @param dev_rights
	 *            分享权限： 0.查看，1设备操作权，2修改权，3删除权，4可分享
	 */
	public void addShareDevice(Handler handler, int opcode, int shareType,
			List<String> node_ids, String toUserId, List<Integer> dev_rights) {
		// Like the room, scene, report and profile methods below, this passes the handler straight
		// into a WebRequestSCS method, with no excute call here and no local-mode gate.
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.addShareDevice(handler, opcode, shareType, node_ids, toUserId, dev_rights);
	}
	
	/**
	 * 获取分享设备列表接口
	 * @param handler
	 * @param shareType	查询类型
	 */
	public void getShareDeviceList(Handler handler, int shareType){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.getShareDeviceList(handler, shareType);
	}
	
	/**
	 * 提交意见反馈（提交意见反馈既可以登录状态提交 也可以非登录状态提交）
	 * @param content
	 * @param contact
	 * @param handler
	 */
	public void addReport(String content, String contact, Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.addReport(handler, content, contact);
	}
	
	/**
	 * 增加房间列表
	 * @param handler
	 * @param roomName	房间名称
	 * @param roomIcon	房间图标
	 * @param devs 	设备列表
	 */
	public void addRoom(Handler handler, String roomName, String roomIcon, List<String> devs){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.addRoom(handler, roomName, roomIcon, devs);
	}
	
	/**
	 * 查询房间列表
	 * @param handler
	 */
	public void getRooms(Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.getRoomList(handler);
	}
	
	/**
	 * 删除房间
	 * @param handler
	 * @param ids
	 */
	public void deleteRooms(Handler handler, List<String> ids){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.deleteRoomList(handler, ids);
	}
	
	/**
	 * 修改房间
	 * @param handler
	 * @param roomId
	 * @param roomName
	 * @param roomIcon
	 * @param devs
	 */
	public void editRoom(Handler handler, String roomId, String roomName, String roomIcon, List<String> devs){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.editRoom(handler, roomId, roomName, roomIcon, devs);
	}

	/**
	 * 添加场景
	 * @param handler		回调
	 * @param senceName	场景名称
	 * @param senceIcon	图标
	 * @param rooms	房间列表
	 */
	public void addSence(Handler handler, String senceName, String senceIcon, List<SenceRoom> rooms){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.addSence(handler, senceName, senceIcon, rooms);
	}
	/**
	 * 获取场景
	 * @param handler
	 */
	public void getSences(Handler handler){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.getSenceList(handler);
	}
	
	/**
	 * 删除场景
	 * @param handler
	 * @param ids
	 */
	public void deleteSences(Handler handler, List<String> ids){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.deleteSenceList(handler, ids);
	}
	
	/**
	 * 修改场景
	 * @param handler
	 * @param senceId
	 * @param senceName
	 * @param senceIcon
	 * @param rooms
	 */
	public void editSences(Handler handler, String senceId, String senceName, String senceIcon, List<SenceRoom> rooms){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.editSence(handler, senceId, senceName, senceIcon, rooms);
	}
	
	/**
	 * 设置用户的详细资料
	 * @param handler
	 * @param user_email
	 * @param user_name
	 * @param user_phone
	 * @param img
	 */
	public void editUserInfo(Handler handler, String user_email, String user_name, String user_phone, String img){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// The short form fills the five extra profile fields with empty strings.
		webRequst.editUserInfo(handler, user_email, user_name, user_phone, img,"","","","","");
	}
	
	/**
	 * 设置用户的详细资料
	 * @param handler
	 * @param user_email
	 * @param user_name
	 * @param user_phone
	 * @param img
	 * @param telephone
	 * @param sex 0:男,1:女
	 * @param address
	 */
	public void editUserInfo(Handler handler, String user_email, String user_name, String user_phone, String img, String telephone,
			String sex, String address, String birth_time,String online_duration){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.editUserInfo(handler, user_email, user_name, user_phone, img, telephone, sex, address,birth_time,online_duration);
	}
	
	/**
	 * 接口描述    获取设备最新固件版本号  
	 * @param handler
	 * @param enter_id 1:dev_id,2:imei
	 * @param mode 固件升级模式  默认为OTA模式
	 */
	public void getDeviceLastVersion(Handler handler,String enter_id,String mode){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// The language id comes from setupHost.
		webRequst.getDeviceLastVersion(handler, enter_id, mode, aLangId);
	}
	
	/**
	 * 接口描述获取设备服务信息(在服务期内才发送告警推送端)
	 * @param handler
	 * @param umids【list类型：设备umid号 】
	 */
	public void getDeviceServiceList(Handler handler,List<String> umids){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.getDevicePayMessage(handler, umids);
	}
	
	/**
	 * 获取云存信息
	 * @param handler
	 * @param cameras		通道列表
	 * @param pageIndex	页码
	 * @param pageSize	页面大小
	 * @param createMode  录像类型 1触发录像 2计划录像
	 * @param alarmEvent	告警类型 位运算：0：所有包括普通录像，1：移动侦测 2：紧急报警 4：图像丢失 8：视频遮挡 16：手动录像
	 * @param startTime	带查至时间(yyyy-MM-dd HH:mm:ss默认为0)
	 * @param endTime	待查至时间(yyyy-MM-dd HH:mm:ss默认为0)
	 */
	public void getDeviceCloudStorage(Handler handler,List<RequestGetDeviceCloudStorageBody.camera> cameras,int pageIndex,int pageSize,int createMode,int alarmEvent,String startTime,String endTime){
		// Gated like the alarm methods: when local push is unsupported and the list is local, it
		// answers CLIENT_UNSUPPORT_LOCAL_PUSH and creates no request object.
		if (!isSuportLocalAlarmPush && isLocalList) {
			handler.sendEmptyMessage(CLIENT_UNSUPPORT_LOCAL_PUSH);
		}else{
			WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
			webRequst.getDeviceCloudStorage(handler, cameras, pageIndex, pageSize, createMode, alarmEvent, startTime, endTime);
		}
	}
	
	/**
	 * 获取Dev html5信息
	 * @param key 设备KEY
	 * @param umid 设备umid
	 * @param userId  设备user_id
	 * @param userPass 设备用户密码
	 * @param channel 设备通道  0表示不根据通道生成
	 * @param expire_time 用户token的过期时间，在有效时间内可一直用于免密访问	
	 * @param stream 直播流格式  1:停播,2:以h264裸流返回,3:以h265裸流返回,4:以音频裸流返回
	 * @param handler
	 */
	public void getDeviceHtmlMsg(Handler handler, String key, String umid, String userId, String userPass, int channel, int expire_time, int stream){
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		webRequst.getDeviceHtml5Msg(handler, key, umid, userId, userPass, channel,expire_time,stream);
	}

	/**
	 * 校验注册手机和邮箱是否已经注册
	 * @param aUserId
	 * @param handler
	 */
	public void verifyRegist(String aUserId,Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// The check is sent with CLIENT_MESSAGE_GET_SERVER, the same message code
		// authUstServerAtUserId uses.
		webRequst.verifyRegist(aUserId);
		webRequst.excute(WebRequestSCS.CLIENT_MESSAGE_GET_SERVER, handler);
	}
	
	/**
	 * 提供异步请求接口，供自定义请求使用
	 * @param function 请求ID 用于业务区分
	 * @param requestBody 请求参数对象
	 * @param handler 业务请求回调handler
	 */
	
	public void asyncSendRequest(int function, Object requestBody, Handler handler) {
		WebRequestSCS webRequst = new WebRequestSCS(ClientCoreSCS.this);
		// The function id and body are forwarded unchanged; no local-mode gate applies.
		webRequst.asyncSendRequest(function, requestBody, handler);
	}
}
