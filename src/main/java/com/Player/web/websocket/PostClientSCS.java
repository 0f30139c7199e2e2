/*
 * Client for a cluster of authorization servers: it finds a best server by posting a query to the
 * cluster domain, or to a backup IP, and then sends most account, device, room, scene and user
 * requests as JSON POSTs to that server. One shared instance holds the state these calls depend
 * on: the cached best-server URLs, the login flag, the current user id and the last error code.
 * Each request method first calls isServerConnected, builds its body with TextRequest, sends it
 * through httpPost and parses the reply. If there is no connection or the reply is empty, the
 * method returns null.
 */
package com.Player.web.websocket;

import android.text.TextUtils;
import android.util.Log;

import com.Player.Source.LogOut;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDeviceHtmlMsg;
import com.Player.web.response.ResponseDeviceLastVersion;
import com.Player.web.response.ResponseGetDeviceCloudStorageMsg;
import com.Player.web.response.ResponseGetDevicePayMsg;
import com.Player.web.response.ResponseGetRooms;
import com.Player.web.response.ResponseGetSences;
import com.Player.web.response.ResponseGetShareDeviceList;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.scs.ResponseLoginSCS;
import com.Player.web.response.scs.ResponseServerSCS;
import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PostClientSCS{
	     /**
	      * Request timeout constant; httpPost sets its own 20000 ms connect and read timeouts
	      * instead of reading this value.
	      */
	     public static int TIME_OUT = 6000;
	 	 public static PostClientSCS postClient;
		 public String serverUrl = "";// 集群的域名
		 public int port = 28475;// 集群授权服务器的端口
		 /**
		  * Parsed reply from the latest best-server query, kept even when that query failed, so
		  * callers can inspect it afterwards.
		  */
		 public ResponseServerSCS responseServer;// 集群授权服务器返回内容
		 /**
		  * Full POST endpoint built as WebRequestSCS.HTTP + host + ":" + port + "/v1/c"; while it
		  * is empty, isServerConnected queries the cluster again.
		  */
		 public String bestServerUrl="";//返回的最优授权服务器
		 public String bestWSServer="";
		 /**
		  * Reset to 0 at the start of each cluster query and set from h.e only when the query
		  * reply is parsed but not accepted, so 0 after a failed call means no usable reply came
		  * back.
		  */
		 public int returnState = 0;//返回状态码
		 /**
		  * Set to true only after a successful best-server query; together with a non-empty
		  * bestServerUrl it lets isServerConnected skip the network entirely.
		  */
		 private boolean hasLogin;
		 public String backIp="";
		 /**
		  * User id of the last successful query; the no-argument isServerConnected resends it, and
		  * it starts as an empty string.
		  */
		 public String currentUserId="";
	/**
	 * An empty serverUrl is only logged and still stored; later cluster queries then log an error
	 * and report no connection.
	 */
	public PostClientSCS(String serverUrl,String backIp) {
		if (TextUtils.isEmpty(serverUrl))
			LogOut.e("PostClient", "域名传入空");
		this.serverUrl = serverUrl;
		this.backIp =backIp; 
	}

	/**
	 * Lazily creates the shared instance on the first call; later calls return that instance and
	 * ignore the arguments they pass.
	 */
	public static PostClientSCS getInstansea(String serverUrl,String backIp) {
		if (postClient == null)
			postClient = new PostClientSCS(serverUrl,backIp);
		return postClient;
	}
	
	/**
	 * Shortcut used by every request method: it queries with currentUserId, empty custom_flag and
	 * client_id, client type 3 and no_login_mode 0.
	 */
	public boolean isServerConnected(){
		return isServerConnected(currentUserId, "", "",3,0);
	}
	
    /**
     * Returns true at once when a best server is cached and hasLogin is set. Otherwise it resolves
     * the cluster domain, posts a get-server request and, on success, caches the best URLs,
     * records user_id and sets hasLogin. The result is false when the domain is empty, no IP is
     * available, the reply is empty or unparsable, or the server rejects the request.
     */
    public boolean isServerConnected(String user_id, String custom_flag, String client_id,int client_type ,int no_login_mode){
    	boolean result=false;
    	// Both conditions must hold to skip the query, so a URL set by setBestServerUrlFromLocal
    	// without a prior login is overwritten by the next query.
    	if(TextUtils.isEmpty(bestServerUrl)||hasLogin==false){
    		if(!TextUtils.isEmpty(serverUrl)){
	    		String server_ip;
	    		returnState=0;
	    		// The port field (28475 by default) is used only for this domain lookup; the query
	    		// itself goes to WebRequestSCS.PORT.
	    		server_ip = new DomainParser().parser(serverUrl, port);
	    		// Falls back to backIp when the domain gives no address, and gives up with false
	    		// if that is empty too.
	    		if (TextUtils.isEmpty(server_ip)) {
	    					LogOut.e("serverUrl", "没有解析到可用IP地址，采用备用地址"+backIp);
	    					
	    					if(TextUtils.isEmpty(backIp)){
	    						LogOut.e("serverUrl", "没有解析到可用IP地址，备用ip为空，域名解析失败");
	    						return false;
		    				}else{
		    					server_ip=backIp;
		    				}
	    		}        		
            	// The app key and app id come from WebRequestSCS statics, not from arguments.
            	String requestjson = TextRequest.getServerSCS(WebRequestSCS.CLIENT_MESSAGE_GET_SERVER,user_id, custom_flag, client_id,client_type,no_login_mode,WebRequestSCS.appKey,WebRequestSCS.appId);
            	LogOut.d("serverUrl", "查询最优服务器："+requestjson);
            	// This request goes straight to the resolved IP rather than through bestServerUrl,
            	// since no best server is known yet.
            	String jsonStr =httpPost(WebRequestSCS.HTTP+ server_ip + ":" + WebRequestSCS.PORT + "/v1/c", requestjson);
    			if(!TextUtils.isEmpty(jsonStr)){
        			LogOut.d("serverUrl", "查询最优服务器返回："+jsonStr);
                    responseServer = TextResponse.getServerSCS(WebRequestSCS.CLIENT_MESSAGE_GET_SERVER, jsonStr);
                    if(responseServer!=null){
	    				// Success needs both a non-null b and a status of 200 in h.e; only then
	    				// are the host and port from b cached.
	    				if (responseServer.b != null && responseServer.h.e == 200){
	    					setBestServerUrl(responseServer.b.scs_ip,responseServer.b.scs_port);
	    					currentUserId=user_id;
	    					hasLogin=true;
	    					LogOut.d("getServerSCS","bestServerUrl="+bestServerUrl+",bestWSServer="+bestWSServer);
	    					result=true;
	    				}else{
	    					// returnState stays 0 when h is missing, so callers cannot tell that
	    					// case apart from a reply that never arrived.
	    					if (responseServer.h != null)
	    						returnState = responseServer.h.e;
	    					result=false;
	    				}	    		    		
	    			}
    			}
        }else{
            // Reached when serverUrl is empty; nothing is sent and result stays false.
            LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
        }
    }else{
    	// Cached path: no network check is made, so a server that has since become unreachable
    	// still counts as connected here.
    	result=true;
    }
    return result;
}
    public void setBestServerUrl(String ipString,int port){
    	// When ClientCore appoints a fixed auth server, its host replaces the one given, but the
    	// given port is still used.
    	if(ClientCore.isAppointAuthServer&&!TextUtils.isEmpty(ClientCore.AppointAuthServer))
    		ipString = ClientCore.AppointAuthServer;
    	bestServerUrl= WebRequestSCS.HTTP+ipString+":"+port+"/v1/c";
    	bestWSServer="http://"+ipString+":"+port+"/umeye_ws_api"; 
    	LogOut.d("getServerSCS","bestServerUrl="+bestServerUrl+",bestWSServer="+bestWSServer);
    }
    /**
     * Tests that the host and port are reachable first; only then are both URLs set and true
     * returned, and if not, the cached URLs are left unchanged. Unlike the query path, this does
     * not set hasLogin or apply the appointed-server override.
     */
    public boolean setBestServerUrlFromLocal(String authIpString,int authPort){
    	boolean result = false;
    	if(NetTool.isHostConnectable(authIpString,authPort)){
    		bestServerUrl= WebRequestSCS.HTTP+authIpString+":"+authPort+"/v1/c";
        	bestWSServer="http://"+authIpString+":"+authPort+"/umeye_ws_api"; 
        	LogOut.d("getServerSCS","bestServerUrl="+bestServerUrl+",bestWSServer="+bestWSServer);
        	result=true;
    	}
    	return result;
    }
    /**
     * Queries online state for the given node ids and parses the reply directly with fastjson
     * rather than through TextResponse.
     */
    public com.Player.web.response.ResponseDevState getDevState(String  custom_flag,List<String> node_ids){
    	com.Player.web.response.ResponseDevState info=null;
    	if(isServerConnected()){
    		String requestjson = TextRequest.getDevStateContent(WebRequestSCS.CLIENT_MESSAGE_QUERY_DEV_STATE1,custom_flag,node_ids);
            LogOut.i("getDevState", "requestjson:" + requestjson);
            String jsonStr = httpPost(bestServerUrl,requestjson);
            if (!TextUtils.isEmpty(jsonStr)) {
                LogOut.d("getDevState",":" + jsonStr);
                info = JSON.parseObject(jsonStr, com.Player.web.response.ResponseDevState.class);
            }
    	}else
    		LogOut.e("serverUrl", "未连接服务器");
    	return info;
    }
    /**
     * Sends a password-reset request for userId and client_id; the raw reply is mapped onto
     * ResponseCommon with fastjson.
     */
    public ResponseCommon resetPassword(String  userId,String  client_id){
    	ResponseCommon info=null;
    	if(isServerConnected()){
    		String requestjson = TextRequest.resetPasswordContent(WebRequestSCS.CLIENT_MESSAGE_RESET_PAWSSWORD1,userId,client_id);
            LogOut.i("resetPassword", "requestjson:" + requestjson);
            String jsonStr = httpPost(bestServerUrl,requestjson);
            if (!TextUtils.isEmpty(jsonStr)) {
                LogOut.d("resetPassword",":" + jsonStr);
                info = JSON.parseObject(jsonStr, ResponseCommon.class);
            }
    	}else
    		LogOut.e("serverUrl", "未连接服务器");
    	return info;
    }
    
	/**
	 * Logs in with the given account details against the cached best server; this needs
	 * isServerConnected to succeed first, and that call may itself run the cluster query.
	 */
	public ResponseLoginSCS login(String aAccount, String aPassword,String aCustomFlag, int aClientType, String aClientID,
			String aClientVer, String aAppId, int aLangId, String aAppKey) {
		ResponseLoginSCS info = null;
		if (isServerConnected()) {
			String requestjson = TextRequest.loginSCS(WebRequestSCS.CLIENT_MESSAGE_LOGIN,aAccount, aPassword,aCustomFlag,aClientType, aClientID, aClientVer,
					aAppId, aLangId, aAppKey);
			// Only the endpoint is logged here, so the request body, which holds the password,
			// stays out of this log line.
			LogOut.i("Login", "bestServerUrl:" + bestServerUrl);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("Login", ":" + jsonStr);
				info = TextResponse.responseLoginSCS(jsonStr);
			}
		
		} else
			LogOut.e("serverUrl", "未连接服务器");
		return info;
	}
    /**
     * Requests an SMS code of type otc_type for the account and area code.
     */
    public ResponseCommon sendSMS(int otc_type, String account,String areaCode) {
		ResponseCommon info = null;
		if (isServerConnected()) {
			// The custom flag comes from WebRequestSCS.aCustomFlag, not from a parameter.
			String requestjson = TextRequest.sendSMS(WebRequestSCS.CLIENT_MESSAGE_SEND_SMS, otc_type, account, WebRequestSCS.aCustomFlag, areaCode);
			LogOut.i("sendSMS", "requestjson:" + requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("sendSMS", ":" + jsonStr);
				info = TextResponse.responseWithNoData(jsonStr);
			}

		} else
			LogOut.e("serverUrl", "未连接服务器");
		return info;
	}
    /**
     * Registers an account; the custom flag is passed to the request builder ahead of the message
     * code, unlike the other builders in this class.
     */
    public ResponseCommon regist(String aCustomFlag, String aClientID, int aClientType, String aAppID, String aAccount,
            String aPassword, String aEmail,String user_name, String aLandline,int aLangId, int aVerifyType, String aOtcCode) {
		ResponseCommon info = null;
		if (isServerConnected()) {
			String requestjson = TextRequest.registSCS(aCustomFlag,WebRequestSCS.CLIENT_MESSAGE_REGIST,aClientID,  aClientType,aAppID,aAccount,aPassword,  aEmail, user_name,  aLandline, aLangId,  aVerifyType,  aOtcCode);
			LogOut.i("regist", "bestServerUrl:" + bestServerUrl);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("regist", ":" + jsonStr);
				info = TextResponse.responseWithNoData(jsonStr);
			}
			
		} else
			LogOut.e("serverUrl", "未连接服务器");
		return info;
	}
    /**
     * Posts a device-list request to the URL given by the caller instead of bestServerUrl, and
     * makes no isServerConnected check, so it works before any best server is known.
     */
    public ResponseDevList nodeList(String serverUrl) {
        ResponseDevList info = null;
            // The list query is always sent with the fixed arguments "0", 0 and 0.
            String requestjson = TextRequest.nodeList(WebRequestSCS.CLIENT_MESSAGE_GET_DEV_LIST, "0", 0, 0);
            LogOut.i("regist", "requestjson:" + requestjson);
            String jsonStr = httpPost(serverUrl, requestjson);
            if (!TextUtils.isEmpty(jsonStr)) {
                LogOut.d("regist", ":" + jsonStr);
                // 空对象按空数组解析
                jsonStr = jsonStr.replace("{}","[]");
                // The replacement above covers every "{}" in the whole reply text, so each empty
                // object at any depth reaches the parser as an empty array.
                info = TextResponse.nodeList(WebRequestSCS.CLIENT_MESSAGE_GET_DEV_LIST, jsonStr);
            }
        return info;
    }
    /**
     * Updates push settings for this mobile; the request always carries the fixed values 1, 0,
     * false and two empty strings after custom_flag, alongside appFlag.
     */
    public ResponseCommon setMobilePush(int enable_push,String custom_flag,int mobile_type, String mobile_code, int deviceLanguage, String deviceToken, String appFlag){
    	 ResponseCommon info=null;
    	 if (isServerConnected()) {
             String requestjson = TextRequest.setUserPush(WebRequestSCS.CLIENT_MESSAGE_PUSH_SETTINGS,  enable_push,mobile_code, mobile_type,deviceLanguage, deviceToken,custom_flag,1,0,false,"","",appFlag);
             LogOut.i("setMobilePush", "requestjson:" + requestjson);
             String jsonStr = httpPost(bestServerUrl, requestjson);
             if (!TextUtils.isEmpty(jsonStr)) {
                 LogOut.d("setMobilePush", ":" + jsonStr);
                 info = TextResponse.responseWithNoData(jsonStr);
             }

         } else
             LogOut.e("serverUrl", "未连接服务器");
    	 return info;
    }
    
    
	/**
	 * Posts requestjson to url and returns the reply body decoded as UTF-8, or null if encryption,
	 * the connection, reading or decryption fails. When ClientCore.needEncryp is set, the body is
	 * RSA-encrypted before sending and the reply is RSA-decrypted.
	 */
	public String httpPost(String url, String requestjson) {
		Log.i("server_request",url);
		String input = null;
		boolean isEncrypt=false;
		// Encryption is decided once per call and stored in isEncrypt, so only a request that was
		// encrypted has its reply decrypted.
		if(ClientCore.needEncryp){
			try {
			// 数据加密 
			String mSign = requestjson.replace(",\"m\":1,", ",\"m\":2,");
			// Before encryption the marker ",\"m\":1," becomes ",\"m\":2,". Example:
			// {"a":0,"m":1,"b":2} is sent as {"a":0,"m":2,"b":2}, but when m is the first or last
			// key there are no commas on both sides and the text is left as it is.
			requestjson = RSAUtils.NetDataEncryptWithRSA(mSign);
			isEncrypt = true;
			LogOut.i("server_request", "加密数据成功，发送加密数据");
			} catch (Exception e) {
				LogOut.i("server_request", "加密数据失败，取消发送");
				// A failed encryption returns before any connection is opened, so nothing is sent
				// in plain text.
				return null;
			}
		}
			
			
		// Any exception in this block, including the IOException that
		// HttpURLConnection.getInputStream throws for error statuses, is caught below and leaves
		// input null.
		try {
			// 1. 建立URL
			URL serverURl = new URL(url);
			// 2. 建立HttpURLConnection连接
			HttpURLConnection httpConnection = (HttpURLConnection) serverURl.openConnection();
			// 设置连接的请求方式
			httpConnection.setRequestMethod("POST");
			// 设置连接超时的时间
			httpConnection.setConnectTimeout(20000);
			// 设置读取超时的时间
			httpConnection.setReadTimeout(20000);
			// 设置数据输出可用
			httpConnection.setDoOutput(true);
			// 设置数据输入可用
			httpConnection.setDoInput(true);
			// 3. 通过外设(打印流)向HttpURLConnection输送数据
			PrintWriter pw = new PrintWriter(httpConnection.getOutputStream());
			// 写输出数据
			pw.write(requestjson);
			// 刷新输出流
			pw.flush();

			// 4. 通过外设（缓冲输入流）去读HttpURLConnection收的数据
			BufferedInputStream  bis = new BufferedInputStream(httpConnection.getInputStream());
			// The body is read in 1024-byte chunks until read returns -1, so replies of any length
			// are collected in full before decoding.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			byte[]  arr = new byte[1024]; 
			 while (true) {  
		            int len = bis.read(arr);
		            if (len == -1) {  
		                break;  
		            }  
		            bos.write(arr, 0, len);
		            bos.flush();  
		        }  
			bos.close();
			// Decoding happens after all bytes are gathered, so multibyte UTF-8 characters split
			// across chunks decode correctly.
			input= bos.toString("utf-8");
			// Only an encrypted request expects an encrypted reply; a plain request's reply is
			// used as received.
			if(isEncrypt){
				try {
				// 数据解密 
				input = RSAUtils.NetDataDecryptWithRSA(input);
				LogOut.i("server_response", "加密数据接收解密成功，使用加密数据");
				} catch (Exception e) {
					// A reply that cannot be decrypted is turned into null, which callers treat
					// the same as no reply.
					input = null;
					LogOut.i("server_response", "加密数据接收失败，置空处理"+e.toString());
				}
			}else
				LogOut.i("server_response", "未加密数据接收成功，使用未加密数据");
			Log.i("server_response",url+"->" + input);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null tells every caller that no usable reply arrived; they then return null themselves.
		return input;
	}
    public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Changing the domain does not clear bestServerUrl or hasLogin, so after a successful query
	 * the new domain takes effect only once those are empty or false again.
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Looks up user details for an account; it uses the same connect, post and parse sequence as
	 * login.
	 */
	public ResponseQueryUserInfo queryUserInfo(String aAccount, String aCustomFlag, int aClientType, String aClientID) {
		ResponseQueryUserInfo info = null;
		if (isServerConnected()) {
			String requestjson = TextRequest.queryUserInfo(WebRequestSCS.CLIENT_MESSAGE_QUERY_USER_INFO, aAccount,
					aCustomFlag, aClientType, aClientID);
			LogOut.i("Login", "requestjson:" + requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("Login", ":" + jsonStr);
				info = TextResponse.queryUserInfo(jsonStr);
			}

		} else
			LogOut.e("serverUrl", "未连接服务器");
		return info;
	}
	
	/**
	 * Shares the given nodes with peer_ids; function and event are caller-chosen codes passed
	 * straight into the request.
	 */
	public ResponseCommon addShareDevice(int function, int event, int node_type, List<String> node_ids,String peer_ids,List<Integer> controlMode) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.addShareDevice(function, event, node_type,node_ids, peer_ids, controlMode);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Fetches shared devices for share_type; the reply is parsed into a list response by
	 * TextResponse.getShareList.
	 */
	public ResponseGetShareDeviceList getShareDeviceList(int function, int share_type) {
		ResponseGetShareDeviceList response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getShareDeviceList(function, share_type);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getShareList(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Creates a room holding the given node ids; only the common status is returned, so no new
	 * room id comes back here.
	 */
	public ResponseCommon addRoom(int function, String name, String icon,List<String> nodes) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.addRoom(function, name, icon,nodes);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Lists rooms; callers pass the function code that selects this request.
	 */
	public ResponseGetRooms getRooms(int function) {
		ResponseGetRooms response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getRooms(function);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getRooms(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Deletes the rooms in room_ids with a single request.
	 */
	public ResponseCommon deleteRooms(int function, List<String> room_ids) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.deleteRooms(function, room_ids);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Replaces the name, icon and node list of the room with this id.
	 */
	public ResponseCommon editRoom(int function, String id, String name, String icon, List<String> nodes) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.editRoom(function, id, name, icon, nodes);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Creates a scene from the given rooms; like addRoom, it returns only the common status.
	 */
	public ResponseCommon addSence(int function, String name, String icon, List<SenceRoom> rooms) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.addSence(function, name, icon, rooms);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Lists scenes, parsed through TextResponse.getSences.
	 */
	public ResponseGetSences getSences(int function) {
		ResponseGetSences response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getSences(function);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getSences(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Deletes the scenes in scene_ids with a single request.
	 */
	public ResponseCommon deleteSences(int function, List<String> scene_ids) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.deleteSences(function, scene_ids);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Replaces the name, icon and rooms of the scene with this id.
	 */
	public ResponseCommon editSence(int function, String id, String name, String icon,List<SenceRoom> rooms) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.editSence(function, id,name, icon, rooms);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Submits feedback text along with contact details.
	 */
	public ResponseCommon addReport(int function, String advice, String contact) {
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.addReport(function, advice,contact);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
	/**
	 * Short form that sends empty strings for mobile, sex, address, birthday and online duration.
	 */
	public ResponseCommon editUserInfo(int function, String client_id,int client_type , String custom_flag,String user_email,
			String user_nickname, String user_landline,  String user_headurl){
		return editUserInfo( function, client_id,client_type , custom_flag,user_email,
				 user_nickname, user_landline,  user_headurl,"",
				"", "", "", "");
	}
	
	/**
	 * Sends every profile field given; the request builder receives all of them unchanged.
	 */
	public ResponseCommon editUserInfo(int function, String client_id,int client_type , String custom_flag,String user_email,
			String user_nickname, String user_landline,  String user_headurl,String user_mobile,
			String user_sex, String user_address, String user_birthday, String online_duration){
		ResponseCommon response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.editUserInfo(function, client_id,client_type , custom_flag,user_email,
					 user_nickname, user_landline,  user_headurl,user_mobile,
					 user_sex,  user_address,  user_birthday, online_duration);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.responseWithNoData(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	/**
	 * Asks for the latest firmware version for this enter_id and model in client_lang.
	 */
	public ResponseDeviceLastVersion getDeviceLastVersion(int function, String enter_id, String modelid,int client_lang) {
		ResponseDeviceLastVersion response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getDeviceLastVersion(function, enter_id, modelid,client_lang);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getDeviceLastVersion(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	/**
	 * Fetches payment status for the given node ids.
	 */
	public ResponseGetDevicePayMsg getDevicePayMessage(int function, List <String> node_ids) {
		ResponseGetDevicePayMsg response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getDevicePayMessage(function, node_ids);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getDevicePayMsg(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	/**
	 * Pages through cloud recordings for the given cameras, filtered by record type, alarm type
	 * and time range.
	 */
	public ResponseGetDeviceCloudStorageMsg getDeviceCloudStorageMessage(int function, List <RequestGetDeviceCloudStorageBody.camera> cameras, 
			int pageIndex,int pageSize,int recordType,int alarmType,String beginTime,String endTime) {
		ResponseGetDeviceCloudStorageMsg response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getDeviceCloudStorageMessage(function, cameras,pageIndex,pageSize,recordType,alarmType,beginTime,endTime);
			LogOut.i("request_begin->", requestjson);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getDeviceCloudMsg(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	/**
	 * Requests device HTML details; the body includes the device password, channel, stream and
	 * effective_time.
	 */
	public ResponseDeviceHtmlMsg getDeviceHtmlMessage(int function, String key, String node_id, String peer_id,String password,int channel,
			int effective_time,int stream) {
		ResponseDeviceHtmlMsg response=null;
		if (isServerConnected()) {
			String requestjson = TextRequest.getDeviceHtmlMessage(function, key, node_id,peer_id,password,channel,effective_time,stream);
			// Only the function code is logged, which keeps the password-bearing request body out
			// of the log.
			LogOut.i("request_begin->", "function:" + function);
			String jsonStr = httpPost(bestServerUrl, requestjson);
			if (!TextUtils.isEmpty(jsonStr)) {
				LogOut.d("request_end->", jsonStr);
				response = TextResponse.getDeviceHtmlMsg(jsonStr);
			}
		} else
			LogOut.e("request_error", "未连接服务器");
		return response;
	}
	
}
