/*
 * Shared client that finds the UST server, starts the native stream client on it and passes
 * requests through PostClient1. getCurrentBestServer reuses a cached server saved today for the
 * same host once a reachability check passes; otherwise authUstServer asks the auth host, caches
 * the answer with today's month and day, and starts the client. The outcome reaches the caller's
 * Handler as SERVER_RESPONSE_SUCCEED carrying the ResponseServer1, or as SERVER_CONNECT_FAILED.
 * setupHost must run first, because aHost and the PostClient1 parameters come from it.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer1;
import com.stream.NewAllStreamParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联动WebSdk控制部分服务协议逻辑处理类
 */

public class ChainClient {
	/**
	 * Message codes sent to the caller's Handler by the server lookup.
	 */
	public final static int SERVER_RESPONSE_SUCCEED = 200;
	public final static int SERVER_CONNECT_FAILED = -101;
	public static final String WebSdkApi_Error = "WebSdkApi_Error";
	static ChainClient clientCore;

	public String aHost;
	public int aPort;
	public String userName = "";
	public String aClientId = "";
	public String aCustomFlag = "";
	public String aClientVer = "";
	public String aClientTime = "";
	public int aLangId;
	public int aClientType = 3;

	public PostClient1 postClient;// 用于与sdk服务发送鉴权连接
	public ResponseServer1 responseServer1;
	private Context context;
	NewAllStreamParser Newstreamparser = null;// 用于连接StreamServer获取视频流
	private String localFilePath = "";
	public static final int CLIENT_MESSAGE_GET_SERVER = 41001;

	/**
	 * Runs cached-server reachability checks one at a time, in submission order.
	 */
	ExecutorService singleThreadExecutor;

	public ChainClient() {
		Newstreamparser = new NewAllStreamParser();
		singleThreadExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * The first call creates the shared instance; later calls return that same one.
	 */
	public static ChainClient getInstance() {
		ChainClient chainClient;
		if (clientCore == null) {
			chainClient = new ChainClient();
			clientCore = chainClient;
		} else {
			chainClient = clientCore;
		}
		return chainClient;
	}

	/**
	 * 客户端第一个设置的参数
	 * 
	 * @param context
	 * @param aHost
	 * @param aPort
	 * @param aClientId
	 * @param aLangId
	 * @param aCustomFlag
	 * @param aClientVer
	 * @param aClientTime
	 */
	public void setupHost(Context context, String aHost, int aPort,
			String aClientId, int aLangId, String aCustomFlag,
			String aClientVer, String aClientTime) {
		setContext(context);
		this.aHost = aHost;
		this.aPort = aPort;
		this.aClientId = aClientId;
		this.aLangId = aLangId;
		this.aCustomFlag = aCustomFlag;
		this.aClientVer = aClientVer;
		this.aClientTime = aClientTime;
	}

	/**
	 * Needs a non-null context, since the package name goes into localFilePath.
	 */
	public void setContext(Context context) {
		this.context = context;
		localFilePath = "//data//data//" + context.getPackageName()
				+ "//localFile.data";
	}

	public void getCurrentBestServer(Context con, Handler handler) {
		getCurrentBestServer(con, "", handler);
	}

	/**
	 * Overwritten by each successful lookup; 8300 is the value used until then and by the fallback
	 * path.
	 */
	public String ustServerAddress = "";
	public int ustServerPort = 8300;

	public void getCurrentBestServer(final Context con, final String userName,
			final Handler handler) {
		// 通过缓存获取ust服务器
		final ResponseServer1 responseServer = SharedPrefsUtil.getLoginInfo1(
				con, "loginInfo_chanClient");

		// With no cached record, the auth host is asked straight away.
		if (responseServer == null) {// 无缓存记录,重新获取ust服务器
			authUstServer(con, handler);
		} else {// 取出的保存信息
			int curMonth = 0;
			int curDay = 0;
			SimpleDateFormat format = new SimpleDateFormat("MM-dd");
			String lnowTimeString = format.format(new Date(System
					.currentTimeMillis()));
			String[] strs = lnowTimeString.split("-");

			if (strs != null && strs.length == 2) {// 1.转成当前月日期的数值2.判断是否是同一天
				curMonth = Integer.parseInt(strs[0]);
				curDay = Integer.parseInt(strs[1]);
			}
			// The cache counts only when its month and day match today (the year is not compared)
			// and it was saved for the current aHost; an empty aHost always forces a fresh lookup.
			if (curMonth == responseServer.month
					&& curDay == responseServer.day && !TextUtils.isEmpty(aHost)
					&& aHost.equals(responseServer.host)) {// 是同一天

				// The check result arrives on this new Handler, which binds to the calling
				// thread's Looper, so this method must be called from a thread that has one; what
				// 1 is taken as reachable, and anything else starts a fresh auth lookup.
				singleThreadExecutor.execute(new HostConnectableRunable(
						responseServer.b.ust_ip, responseServer.b.ust_port,
						new Handler() {
							public void handleMessage(android.os.Message msg) {
								if (msg.what == 1) {
									LogOut.i("getCurrentBestServer", "读取到"
											+ responseServer.month + "-"
											+ responseServer.day + "号保存记录："
											+ responseServer.b.ust_ip);
									ChainClient.this.ustServerAddress = responseServer.b.ust_ip;
									ChainClient.this.ustServerPort = responseServer.b.ust_port;
									responseServer1 = responseServer;
									// Points PostClient1 at the cached auth_ip, but only if no
									// postClient exists yet.
									InitePostClient(responseServer);
									// A zero handle from the native create call is reported as
									// failure; any other value counts as success.
									long cltHandle = CLTStartClient(responseServer);
									if (cltHandle != 0) {
										handler.sendMessage(Message.obtain(handler,
												SERVER_RESPONSE_SUCCEED,
												responseServer));
									} else {
										handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
										LogOut.e(WebSdkApi_Error, "启动客户端失败");
									}

								} else {
									LogOut.e("getCurrentBestServer", "读取到保存记录："
											+ responseServer.b.ust_ip
											+ ",该服务器无法连接，正在重新获取ust服务器");
									// 重新拉取ust服务器
									authUstServer(con, handler);
								}
								super.handleMessage(msg);
							};
						}));
			} else {
				LogOut.i("getCurrentBestServer", "读取到" + responseServer.month
						+ "-" + responseServer.day + ",保存记录超过一天，重新获取ust服务器");
				// 重新拉取ust服务器
				authUstServer(con, handler);
			}
		}
	}

	/**
	 * InitePostClient(null) builds the client on aHost if none exists; the lookup runs on a new
	 * thread, so the Handler messages are posted from that thread.
	 */
	private void authUstServer(final Context con, final Handler handler) {
		InitePostClient(null);
		new Thread() {
			public void run() {
				// When the server is connected but sends no usable reply, the saved record is used
				// whatever its date, and after that a fixed address.
				if (postClient.isServerConnected()) {
					ResponseServer1 resposne = postClient.responseServer;
					if (resposne != null && resposne.b != null) {
						ustServerAddress = resposne.b.ust_ip;
						ustServerPort = resposne.b.ust_port;
						responseServer1 = resposne;
						// The record is saved with today's stamp before the client starts, so it
						// is cached even if the start then fails.
						setCurrentBestServer(con, resposne);
						long cltHandle = CLTStartClient(resposne);
						LogOut.i("getCurrentBestServer", "获取到新的认证服务器："
								+ resposne.b.ust_ip + ",启动客户端：" + cltHandle);

						if (cltHandle != 0) {
							handler.sendMessage(Message.obtain(handler,
									SERVER_RESPONSE_SUCCEED, resposne));
						} else {
							handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
						}
					} else {
						ResponseServer1 cacheresponseServer = SharedPrefsUtil.getLoginInfo1(
								con, "loginInfo_chanClient");
						if (cacheresponseServer != null
								&& cacheresponseServer.b != null) {
							ustServerAddress = cacheresponseServer.b.ust_ip;
							ustServerPort = cacheresponseServer.b.ust_port;
							responseServer1 = cacheresponseServer;
							CLTStartClient(cacheresponseServer);
							handler.sendMessage(Message.obtain(handler,
									SERVER_RESPONSE_SUCCEED,
									cacheresponseServer));
						} else {
							// Last resort: start the client on a fixed address for local-network
							// use and still report failure to the caller.
							ustServerAddress = "8.8.8.8";
							ustServerPort = 8300;
							LogOut.e("getCurrentBestServer",
									"获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
							CLTStartClient(ustServerAddress, ustServerPort);
							handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
						}
					}

				} else {
					handler.sendMessage(Message.obtain(handler,
							SERVER_CONNECT_FAILED, null));
				}
				super.run();
			};
		}.start();
	}

	/**
	 * 启动从联动sdk获取的信息启动客户端
	 * 
	 * @param responseServer
	 * @return
	 */
	public long CLTStartClient(ResponseServer1 responseServer) {
		// The argument must be non-null; when b or ust_ip is missing, -1 is returned without
		// calling the native client.
		if (Newstreamparser == null) {
			Newstreamparser = new NewAllStreamParser();
		}
		if (responseServer.b != null
				&& !TextUtils.isEmpty(responseServer.b.ust_ip)) {
			return Newstreamparser.RTS_CreateClient(responseServer.b.ust_ip,
					responseServer.b.ust_port);
		} else {
			return -1;
		}
	}

	/**
	 * 测试启动客户端
	 * 
	 * @param ust_ip
	 *            ust服务器ip
	 * @param ust_port
	 *            ust服务器端口
	 * @return
	 */
	public long CLTStartClient(String ust_ip, int ust_port) {
		if (Newstreamparser == null) {
			Newstreamparser = new NewAllStreamParser();
		}
		return Newstreamparser.RTS_CreateClient(ust_ip, ust_port);
	}

	/**
	 * Returns -1 when no parser exists; otherwise it returns the native destroy result.
	 */
	public int CLTStopClient() {
		return Newstreamparser != null ? Newstreamparser.RTS_DestroyClient()
				: -1;
	}

	public String CLTLogData(int iIsRtsLog) {
		return Newstreamparser == null ? "" : Newstreamparser
				.CLTGetLogData(iIsRtsLog);
	}

	/**
	 * Mutates the passed object, stamping it with aHost and today's month and day, then stores it
	 * under the same key that getCurrentBestServer reads back.
	 */
	public boolean setCurrentBestServer(Context con,
			ResponseServer1 _responseServer) {
		_responseServer.host = aHost;
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		String lnowTimeString = format.format(new Date(System
				.currentTimeMillis()));

		String[] strs = lnowTimeString.split("-");
		if (strs != null && strs.length == 2) {// 1.转成当前月日期的数值2.判断是否是同一天
			_responseServer.month = Integer.parseInt(strs[0]);
			_responseServer.day = Integer.parseInt(strs[1]);
		}

		return SharedPrefsUtil.setLoginInfo1(con, "loginInfo_chanClient",
				_responseServer);
	}

	// 初始化PostClient对象
	private void InitePostClient(ResponseServer1 responseServer1) {
		// Created only once: later calls, even with a different auth_ip, leave the first client in
		// place, so the first choice of auth host sticks.
		if (postClient == null) {
			if (responseServer1 != null && responseServer1.b != null
					&& !TextUtils.isEmpty(responseServer1.b.auth_ip)) {
				postClient = new PostClient1(responseServer1.b.auth_ip);
				postClient.setBestServerUrl(responseServer1);
			} else {
				postClient = new PostClient1(aHost);
			}
			// Fills the client with the values stored by setupHost.
			postClient.setPara(aCustomFlag, aClientId, aClientVer);
		}
	}

	/**
	 * 发送服务请求
	 * 
	 * @param requestjson
	 *            请求头
	 * @return 返回解析json字符串
	 */
	public String sendRequst(String requestjson) {
		// Returns an empty string when there is no client or no request, never null from this method
		// itself.
		String jsonStr = "";
		if (postClient == null) {
			LogOut.e("sendRequst", "未初始化postClient");
		} else {
			if (!TextUtils.isEmpty(requestjson)) {
				jsonStr = postClient.sendRequst(requestjson);
			} else {
				LogOut.e("sendRequst", "请求参数为空");
			}
		}
		return jsonStr;
	}

}
