/*
 * Sends JSON requests over HTTP POST and parses the replies. Before any API call,
 * isServerConnected finds the best server once: it resolves the configured host, asks it for a
 * server address, and caches the result in bestServerUrl. Every later request goes to that cached
 * URL. setPara should be called before the first lookup, because the lookup request carries its
 * custom_flag, client_id and client_ver. Each API method returns null, or an empty string for
 * sendRequst, when no server is reachable or the reply body is empty.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PostClient1 {
	public static int TIME_OUT = 10000;
	/**
	 * Shared instance handed out by getInstanse.
	 */
	public static PostClient1 postClient;
	public String serverUrl = "";
	public String bestServerUrl = "";
	public String bestWSServer = "";
	public int returnState = 0;
	/**
	 * The last server-lookup reply, kept after a successful lookup.
	 */
	public ResponseServer1 responseServer;

	public PostClient1(String serverUrl) {
		this.serverUrl = serverUrl;

	}

	/**
	 * Only the first call's serverUrl is used; later calls return the same instance and ignore
	 * their argument.
	 */
	public static PostClient1 getInstanse(String serverUrl) {
		if (postClient == null) {
			postClient = new PostClient1(serverUrl);
		}
		return postClient;
	}

	String custom_flag, client_id, client_ver;
	int client_type;

	public void setPara(String custom_flag, String client_id, String client_ver) {
		this.custom_flag = custom_flag;
		this.client_id = client_id;
		this.client_ver = client_ver;
	}

	/**
	 * Once bestServerUrl is set, this returns true straight away without touching the network, so
	 * the lookup runs at most until it succeeds.
	 */
	public boolean isServerConnected() {
		if (TextUtils.isEmpty(bestServerUrl)) {
			if (TextUtils.isEmpty(serverUrl)) {
				LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
				return false;
			} else {
				// Cleared before each lookup, so it holds the server's error code only when the
				// most recent lookup failed.
				returnState = 0;
				// Probes the configured host on port 8888 and returns an address that answered, or
				// an empty string.
				String inetAddress = NetTool.HostConnectable(serverUrl, 8888);
				if (TextUtils.isEmpty(inetAddress)) {
					LogOut.e("serverUrl", "没有解析到可用IP地址");
					return false;
				}
				String requestContent = TextRequest.getServer1(ChainClient.CLIENT_MESSAGE_GET_SERVER,
						custom_flag, client_id, client_type, client_ver);
				LogOut.d("serverUrl", "查询最优服务器：" + requestContent);
				String responseContent = httpPost(WebRequest.HTTP+ inetAddress +":"+WebRequest.aPort + "/umeye_api", requestContent);
				if (TextUtils.isEmpty(responseContent)) {
					return false;
				} else {
					LogOut.d("serverUrl", "查询最优服务器返回：" + responseContent);
					responseServer = TextResponse.getServer1(ChainClient.CLIENT_MESSAGE_GET_SERVER, responseContent);
					if (responseServer != null) {
						// A reply without a body, without a header, or with a header code other
						// than 200 fails. A header code of 404, for example, leaves returnState at
						// 404.
						if (responseServer.b == null || responseServer.h == null || responseServer.h.e != 200) {
							if (responseServer.h != null) {
								returnState = responseServer.h.e;
							}
							return false;
						}
						// If no usable URL comes out of setBestServerUrl, this still returns true,
						// and the next call repeats the lookup because bestServerUrl is still
						// empty.
						setBestServerUrl(responseServer);
						bestWSServer = "ws://" + responseServer.b.auth_ip + ":"
								+ WebRequest.aPort + "/umeye_ws_api";
					}else{
						return false;
					}

				}
			}

		}

		return true;

	}

	public void setBestServerUrl(ResponseServer1 responseServer) {
		if (responseServer == null || responseServer.b == null)
			return;
		// In HTTPS mode the URL uses ssl_domain and ssl_port; otherwise it uses auth_ip and the
		// shared aPort. An empty host leaves the old URL in place.
		if (WebRequest.USER_HTTPS) {
			if (!TextUtils.isEmpty(responseServer.b.ssl_domain)) {
				bestServerUrl = WebRequest.HTTPS + responseServer.b.ssl_domain + ":"
						+ responseServer.b.ssl_port + "/umeye_api";
			}

		} else {
			if (!TextUtils.isEmpty(responseServer.b.auth_ip)) {
				bestServerUrl = WebRequest.HTTP + responseServer.b.auth_ip + ":"
						+ WebRequest.aPort + "/umeye_api";
			}

		}

		LogOut.d("getServer", "bestServerUrl=" + responseServer.b.ssl_domain
				+ ",bestWSServer=" + bestWSServer);
	}

	public ResponseDevState getDevState(String custom_flag,
			List<String> devUmid) {
		ResponseDevState state = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
		} else {
			// 237 is the fixed command code passed to the request builder. Each API method below
			// uses its own code in the same way.
			String requestjson = TextRequest.getDevStateContent(237,
					custom_flag, devUmid);
			LogOut.i("getDevState", "requestjson:" + requestjson);
			String responseString = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(responseString)) {
				LogOut.d("getDevState", ":" + responseString);
				state = JSON.parseObject(responseString, ResponseDevState.class);
			}
		}
		return state;

	}

	public ResponseCommon resetPassword(String user_id, String client_id) {
		ResponseCommon common = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
		} else {
			String requestjson = TextRequest.resetPasswordContent(212, user_id,
					client_id);
			LogOut.i("resetPassword", "requestjson:" + requestjson);
			String responseString = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(responseString)) {
				LogOut.d("resetPassword", ":" + responseString);
				common = JSON.parseObject(responseString, ResponseCommon.class);
			}
		}
		return common;

	}

	public ResponseCommon Login(String user_id, String user_password,
			String aCustomFlag,int aClientType, String aClientId,String version) {
		ResponseCommon common = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
		} else {
			String requestjson = TextRequest.login(202, user_id, user_password,
					aCustomFlag,aClientType,aClientId,version);
			LogOut.i("Login", "bestServerUrl:" + bestServerUrl);
			String responseString = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(responseString)) {
				LogOut.d("Login", ":" + responseString);
				// The reply is parsed as a plain status with no payload.
				common = TextResponse.responseWithNoData(responseString);
			}
		}
		return common;

	}

	public ResponseCommon setMobilePush(int aEnablePush,
			String aCustomFlag,int aClientType, String aClientId,int aLangId, String aClientToken, String aAppFlag) {
		ResponseCommon common = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
		} else {
			// Beyond the caller's values, fixed extra arguments are passed: 1, 0, false and two
			// empty strings.
			String requestjson = TextRequest.setUserPush(279, aEnablePush,
					aClientId, aClientType, aLangId,aClientToken,aCustomFlag,1, 0, false, "", "", aAppFlag);
			LogOut.i("Login", "requestjson:" + requestjson);
			String responseString = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(responseString)) {
				LogOut.d("Login", ":" + responseString);
				common = TextResponse.responseWithNoData(responseString);
			}
		}
		return common;

	}
	/**
	 * Posts an already-built JSON string as it is and returns the raw reply. It returns an empty
	 * string when not connected or when the post fails.
	 */
	public String sendRequst(String requestjson) {
		String responseString = "";
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
		} else {
			LogOut.i("sendRequst", bestServerUrl+"->requestjson:" + requestjson);
			responseString = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(responseString)) {
				LogOut.d("sendRequst", ":" + responseString);
			}
		}
		return responseString;
	}

	/**
	 * A new client is built on every call, with HTTP/1.1, UTF-8, expect-continue, and plain and
	 * SSL schemes on ports 80 and 443. If that setup throws, it falls back to a client with
	 * default parameters.
	 */
	public static HttpClient getHttpClient() {
		HttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			httpClient = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			httpClient = new DefaultHttpClient(new BasicHttpParams());
		}
		return httpClient;
	}

	public String httpPost(String uri, String requestjson) {
		String result = "";
		InputStream is = null;
		try {
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new StringEntity(requestjson,"UTF-8"));
			HttpClient httpClient = getHttpClient();
			// Connect and read timeouts are both set to 20 seconds on each request.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			// The body is read whatever the HTTP status is, so an error page is returned like a
			// normal reply.
			HttpResponse response = httpClient.execute(httppost);
			if (response == null) {
				return "";
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					is = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String tempData = "";
					while ((tempData = reader.readLine()) != null) {
						result += tempData;
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = "";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public ResponseQueryUserInfo queryUserInfo(String user_id,
			String aCustomFlag, int aClientType, String aClientId) {
		ResponseQueryUserInfo info = null;
		if (!isServerConnected()) {
			LogOut.e("serverUrl", "未连接服务器");
		} else {
			String requestjson = TextRequest.queryUserInfo(208, user_id,
					aCustomFlag, aClientType, aClientId);
			LogOut.i("Login", "requestjson:" + requestjson);
			String responseString = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(responseString)) {
				LogOut.d("Login", ":" + responseString);
				info = TextResponse.queryUserInfo(responseString);
			}
		}
		return info;

	}

}
