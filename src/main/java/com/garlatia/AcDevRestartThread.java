/*
 * Runs a device restart request off the UI thread and reports the outcome to a Handler. The
 * constructor used picks the addressing: by the device's internet number (UMID), or by IP address
 * and port. isSetByIp selects the matching PlayerClient.CallCustomFunc overload in run(). run()
 * sends the JSON request, parses the reply as RestartInfoRet and posts SET_SUCCESS, NOT_SUPPORT or
 * SET_FAILED, so the caller constructs the object with its Handler and then calls start().
 */
package com.garlatia;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.json.RestartInfoRet;
import com.garlatia.utils.WriteLogThread;

public class AcDevRestartThread extends Thread
{
	private Context con; 
	private String sDevAddress;//设备IP地址或P2P编号
	private int sDevPort;
	private String sDevUserName;
	private String sDevUserPass;
	private String sDevUmid;

	/**
	 * Must agree with the constructor used: the UMID constructor leaves sDevAddress null and
	 * sDevPort 0, and the IP constructor leaves sDevUmid null.
	 */
	private  boolean isSetByIp;//设置参数方式，P2P或IP
	/**
	 * Passed only on the IP path, as the first CallCustomFunc argument.
	 */
	private static final int  iVendorId=1009;
	Handler handler;
	/**
	 * SET_SUCCESS carries the parsed RestartInfoRet in msg.obj; SET_FAILED and NOT_SUPPORT arrive
	 * as empty messages.
	 */
	public static final int SET_FAILED = 0;
	public static final int SET_SUCCESS = 1;
	public static final int NOT_SUPPORT = -1;
	private AppMain app;

	WriteLogThread writeLog;


	public AcDevRestartThread(){

	}

	/**
	 * P2P设备重启
	 * @param con
	 * @param isSetByIp
	 * @param sDevUmid 设备的互联网编号
	 * @param sDevUserName 设备登陆的用户名
	 * @param sDevUserPass 设备登陆的用户密码
	 * @param handler
	 */
	public AcDevRestartThread(Context con,boolean isSetByIp,String sDevUmid,String sDevUserName,String sDevUserPass,Handler handler) {
		super();
		this.con = con;
		this.sDevUmid=sDevUmid;
		this.sDevUserName = sDevUserName;
		this.sDevUserPass = sDevUserPass;				
		this.isSetByIp=isSetByIp;
		this.handler=handler;
		// The application context must be an AppMain or this cast throws; the log writer may be
		// null, which run() checks before each write.
		app = (AppMain) con.getApplicationContext();
		writeLog = app.getWriteLogThread();
	}

	/**
	 * IP设备重启
	 * @param con
	 * @param isSetByIp
	 * @param sDevAddress 设备IP
	 * @param sDevPort 设备IP端口
	 * @param sDevUserName 设备登陆的用户名
	 * @param sDevUserPass 设备登陆的用户密码
	 * @param handler
	 */
	public AcDevRestartThread(Context con,boolean isSetByIp,String sDevAddress,int sDevPort,String sDevUserName,String sDevUserPass,Handler handler) {
		super();
		this.con = con;
		this.sDevAddress = sDevAddress;
		this.sDevPort = sDevPort;
		this.sDevUserName = sDevUserName;
		this.sDevUserPass = sDevUserPass;				
		this.isSetByIp=isSetByIp;
		this.handler=handler;
		app = (AppMain) con.getApplicationContext();
		writeLog = app.getWriteLogThread();
	}

	@Override
	public void run() {
		PlayerClient pc = app.getPlayerclient();
		byte[] ret;



		// 功能ID
		int funcID=11;

		// 请求类型(0:读取,1:设置)
		int type=1;

		int child=1;


		// 生成Json格式的String
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Operation", funcID);
		jsonObject.put("Request_Type", type);
		JSONObject valueObject=new JSONObject();
		valueObject.put("Child",child);
		jsonObject.put("Value", valueObject);

		String inputJson = jsonObject.toString();

		System.out.print("inputJson:" + inputJson);
		if(writeLog!=null){
			writeLog.writeLog("inputJson:" + inputJson);
		}
		// The UMID path needs only the id and credentials; the IP path adds the vendor id, address
		// and port. Both send the same command and payload bytes.
		if(!isSetByIp){
			ret=pc.CallCustomFunc(sDevUmid, sDevUserName, sDevUserPass,0x10203, inputJson.getBytes());
		}else {
			ret=pc.CallCustomFunc(iVendorId, sDevAddress, sDevPort, sDevUserName, sDevUserPass,0x10203, inputJson.getBytes());
		}
		if (ret != null) {

			// trim() drops leading and trailing characters up to U+0020, including NUL padding,
			// before the text is parsed.
			String jsonString = new String(ret).trim();
			System.out.print("CallCustomFunc:" + jsonString);
			if(writeLog!=null){
				writeLog.writeLog("CallCustomFunc:" + jsonString);
			}
			RestartInfoRet restartInfoRet = JSON.parseObject(jsonString, RestartInfoRet.class);
			// Result 1 means success and -1 means not supported; any other Result, or a reply that
			// parses to null, is reported as SET_FAILED, as is a null reply.
			if (restartInfoRet!=null && restartInfoRet.Result == 1) { //成功
				handler.sendMessage(Message.obtain(handler, SET_SUCCESS, restartInfoRet));
			} else if(restartInfoRet!=null && restartInfoRet.Result == -1){
				handler.sendEmptyMessage(NOT_SUPPORT);
			}else{
				handler.sendEmptyMessage(SET_FAILED);
			}

		} else {
			handler.sendEmptyMessage(SET_FAILED);
		}

		super.run();
	}
}
