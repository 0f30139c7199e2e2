/*
 * Lets the user pick a Wi-Fi network and password and send them to a device, then restart that
 * device. onCreate reads the phone's DHCP info and starts ThreadSearchAPDevice, whose scan fills
 * the spinner; picking an item stores devSSid. The confirm button runs toWiFiSetting, which
 * validates the fields and sends the configuration from a worker thread to the DHCP gateway
 * address. The result comes back as a message to hander, which on success calls toRestart; the
 * restart outcome reaches restarthandler. The scan, the setting and the restart all share one
 * progress dialog, and the setting and its handler share the static log text.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.RestartInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.WifiAdmin;
import com.landaria.R;

import java.util.List;

public class AcWifiSetGrop extends Activity {
	private EditText ed_user;
	
	private EditText ed_userpass;
	private Button restart;
	private EditText ed_port;
	private EditText ed_wifi_pass;
	private CheckBox ck_showPS;
	private Spinner sp_wifi_list;
	private Button btnSure;
	private Button btnCancel;
	private Button back;
	/**
	 * These codes are what toWiFiSetting posts to hander; only the first two have their own
	 * branches there, so codes 2 and 3 just dismiss the dialog and refresh the log.
	 */
	private final static int SET_WIFI_SUCCESS = 0;
	private final static int SET_WIFI_FAILED = 1;
	private final static int UMID_SET_WIFI_SUCCESS = 2;
	private final static int UMID_SET_WIFI_FAILED = 3;
	AppMain app;
	/**
	 * Static, so it outlives the activity; onCreate resets it, and the worker thread appends its
	 * summary before posting, so hander always displays the full text.
	 */
	static String log = "";
	boolean isSetByIp = false;//true is ip; false is umid.
	private WifiManager wifiManager;
	private DhcpInfo dhcpInfo;
	private ArrayAdapter<String> adapter;
	private String devSSid;
	private ShowProgress pd;
	/**
	 * Set by the last address-based setting so that toRestart can reach the same device with the
	 * same credentials.
	 */
	private String user, userpass,ip;
	private int port;
	private TextView showLog;
	/*
	 * toast and log the information.
	 */
	@SuppressLint("HandlerLeak")
	Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			log +="wifi set end";
			showLog.setText(log);
			pd.dismiss();
			switch (msg.what) {
			case SET_WIFI_SUCCESS:
				Show.toast(AcWifiSetGrop.this, R.string.wifi_set_success);
				// A success goes straight on to a device restart; the arguments are ignored by
				// toRestart.
				toRestart(true,"");//default is true
				break;
			case SET_WIFI_FAILED:
				Show.toast(AcWifiSetGrop.this, R.string.wifi_set_fail);
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * restart Ac
	 */

	@SuppressLint("HandlerLeak")
	Handler restarthandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case AcDevRestartThread.NOT_SUPPORT:
				Show.toast(AcWifiSetGrop.this, "Not support to RESTART");
				break;
			case AcDevRestartThread.SET_SUCCESS:
				RestartInfoRet restartInfoRet = (RestartInfoRet) msg.obj;
				// -2 marks a reply with no result object, in which case the toast reads "RESTART
				// success-2".
				int result = -2;
				if(restartInfoRet != null)
					result = restartInfoRet.Result;
				Show.toast(AcWifiSetGrop.this, "RESTART success"+result);
				break;
			// Every code other than NOT_SUPPORT and SET_SUCCESS is reported as a failed restart.
			default:
				Show.toast(AcWifiSetGrop.this, "Failed to RESTART");
				break;
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_group_wifi_setting);
		app = (AppMain)getApplicationContext();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Read once here; its gateway field becomes the address the configuration is sent to in
		// toWiFiSetting.
		dhcpInfo =  wifiManager.getDhcpInfo();
		
		log = new String();
		ed_user = (EditText) findViewById(R.id.ed_wifi_enter_user);// enter user
		ed_userpass = (EditText) findViewById(R.id.ed_wifi_enter_userpass);// enter user pass
		ed_port = (EditText) findViewById(R.id.ed_wifi_enter_port);// enter port
		ed_wifi_pass = (EditText) findViewById(R.id.ed_wifi_enter_pass);// enter wifi pass
		sp_wifi_list =  (Spinner) findViewById(R.id.sp_wifi_enter_ssid);// select wifi ssid
		ck_showPS = (CheckBox) findViewById(R.id.ck_show_pass_ws);//show password check box
		btnSure = (Button) findViewById(R.id.btn_async_sure_ws);
		btnCancel = (Button) findViewById(R.id.btn_async_cancel_ws);
		back = (Button) findViewById(R.id.btn_wifigroup_back);
		restart = (Button) findViewById(R.id.btn_wifigroup_restart);// set not visiable
		showLog = (TextView) findViewById(R.id.showlog);// show the wifi set log information.
		initGroupEvent();
		new ThreadSearchAPDevice().execute();
	}

	/**
	 * init view controller event.
	 */
	private void initGroupEvent() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button always takes the address route; the umid branch of toWiFiSetting runs
				// only for a caller passing false.
				isSetByIp = true;
				toWiFiSetting(devSSid,isSetByIp);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		restart.setVisibility(View.GONE);
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//show password control.
		ck_showPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			/**
			 * The show password check box control listener.
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ed_wifi_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					ed_wifi_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_wifi_list.setAdapter(adapter);
		sp_wifi_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//spiner选择后保存选择项的值
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// devSSid is the only SSID source for toWiFiSetting; while it is still null,
				// confirming shows the enter-SSID toast instead.
				devSSid = (String)sp_wifi_list.getItemAtPosition(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// the list is empty until the scan has filled it; onPostExecute selects the first network
	}
	public void showProgressDialog(String message){
		// One dialog is created lazily and reused by the scan, the setting and the restart, so
		// each handler's dismiss closes that same instance.
		if(pd == null){
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}
	;

	/**
	 * Check the input message if not null.
	 * @return
	 */
	private boolean checkInput(){
		// Checks stop at the first empty field, so at most one toast appears; the device password
		// is not checked and may be empty.
		boolean IsOk = false;
		if (TextUtils.isEmpty(ed_port.getText().toString())) {
			Show.toast(this, "port can not be null");
		} 
		else if (TextUtils.isEmpty(ed_user.getText().toString())) {
			Show.toast(this, "please input the user name of your dev");
		}
		else if (TextUtils.isEmpty(ed_wifi_pass.getText().toString())) {
			Show.toast(this, R.string.wifi_enter_pass);
		}
		else
			IsOk = true;
		return IsOk;
	}
	/**
	 * 
	 *@todo the wifi setting function
	 */
	public void toWiFiSetting(String devSSid,boolean isSetByIp) {
		String ssid = devSSid;
		String pass = ed_wifi_pass.getText().toString();
		// Appended before any validation, so a rejected attempt still leaves this line in the log.
		log += "start wifi set\n";
		if (TextUtils.isEmpty(ssid)) {
			Show.toast(this, R.string.wifi_enter_ssid);
		}
		else { 
			if(!checkInput())
				return ;
			// Shown before either branch; hander dismisses it when the result message arrives.
			showProgressDialog("Wait a minuit, setting...");
			
			PlayerClient playerclient = app.getPlayerclient();
			TDevWifiInfor wifiInfo = new TDevWifiInfor();
			wifiInfo.bEnable = 1;
			wifiInfo.bDhcpEnable = 1;
			wifiInfo.bFieldEnable_AuthType = 0;
			wifiInfo.sWifiSSID = ssid;
			wifiInfo.sWifiPwd = pass;
			if (isSetByIp) {//set by ip ,port, user, user pass
				String ip = intToIpAddress(dhcpInfo.gateway); 
				// Integer.parseInt needs a decimal integer here, while checkInput only ensures the
				// field is not empty.
				int port = Integer.parseInt(ed_port.getText().toString());
				int iVendorId = 1009;//DEV_VENDOR_ID_GARLATIA
				String user = ed_user.getText().toString();
				String userpass = ed_userpass.getText().toString();
				// kept for the restart that follows a successful setting
				this.ip = ip;
				this.port = port;
				this.user = user;
				this.userpass = userpass;
				Log.d("AcApWifiSetting", "ip info: ipaddress = "+ip+",port = "+port+", iVendorId = "+iVendorId);
				
				//method for set wifi not play, not connect; just set directly.
				// on a worker thread, so the screen stays responsive while the device is reached
				new Thread() {
					@Override
					public void run() {
				// The outcome is judged by sign: above zero is success, zero or below is logged as
				// an error code and reported as failure.
				long ret = playerclient.CameraSetWIFIConfig(ip, port, iVendorId, user, userpass, wifiInfo);
				// Written before the message is sent so the handler finds the complete summary
				// when it shows the log.
				log += "current mode is connected to the AP dev by ip("+ip+"),\n" +
						"the return of CameraSetWIFIConfig is "+ret +".\n" +
						"more info: port = "+port+",user = "+user+",user pass = "+userpass+",\n" +
						"current wifi ssid = "+ssid+",wifi pass = "+pass;
				if(ret > 0){
					hander.sendEmptyMessage(SET_WIFI_SUCCESS);
				}else{
					Log.e("AcApWifiSetting", "ip failed error code = "+ret);
					hander.sendEmptyMessage(SET_WIFI_FAILED);
				}
					}
				}.start();
			}else{//set by umid, user, user pass;
				String umid = "DEVICE_UMID";//DEV_ID_GARLATIA
				String user = "admin";
				String userpass = "";
				// Unlike the address branch, this call runs on the UI thread, and its result codes
				// get no toast from hander.
				long ret = playerclient.CameraSetWIFIConfig(umid, user, userpass, wifiInfo);
				Log.d("AcApWifiSetting", "umid info: umid = "+umid +",user = "+user+", user pass = "+userpass);
				if(ret > 0){
					hander.sendEmptyMessage(UMID_SET_WIFI_SUCCESS);
				}else{
					Log.e("AcApWifiSetting", "umid failed error code = "+ret);
					hander.sendEmptyMessage(UMID_SET_WIFI_FAILED);
				}
			
			}
			
		}
	}
	/**
	 * 
	 * Restart the dev. The arguments are not used.
	 */
	private void toRestart(boolean isAutoRestart,String ssid){
		showProgressDialog("设备正在重启，请稍后重连");
		// Uses the ip, port, user and userpass fields stored by toWiFiSetting; the result goes to
		// restarthandler, which closes the dialog opened just above.
		new AcDevRestartThread(this, true, ip, port, user,userpass, restarthandler).start();
	}

	/**
	 *  搜索本地第三方网络
	 */
	public class ThreadSearchAPDevice extends AsyncTask<Void, Void, List<ScanResult>> {
		private List<ScanResult> list;
		private WifiAdmin wifiAdmin;
		private String tempSSID;
		@Override
		protected List<ScanResult> doInBackground(Void... params) {//搜索网络
			// wifiAdmin is created in onPreExecute, which always runs before this method.
			list = wifiAdmin.getScanResultList();
			tempSSID = wifiAdmin.getSSID();
			return list;
		}

		/**
		 * write the value into the spinner && set the cur wifi item;
		 */
		@Override
		protected void onPostExecute(List<ScanResult> flist) {
			// Closes the dialog opened in onPreExecute.
			pd.dismiss();
			if(flist == null){
				Show.toast(AcWifiSetGrop.this, R.string.wifi_get_failre);
			}
			else if(flist.size()==0){
				Show.toast(AcWifiSetGrop.this, R.string.wifi_get_failre);
			}else{
				// One entry per scan result is appended to whatever the adapter already holds, so
				// a network seen by several access points is listed several times.
				for (int i = 0; i<flist.size(); i++) {
					adapter.add(flist.get(i).SSID);
				}
				adapter.notifyDataSetChanged();
				sp_wifi_list.setSelection(0);// default show first item
			}
			super.onPostExecute(list);
		}

		/**
		 * 显示搜索进度，初始化WifiAdmin
		 */
		protected void onPreExecute() {
			showProgressDialog(getApplicationContext().getResources().getString(R.string.wifi_searching));
			// Clears the list left by a previous run of this same task instance.
			if (list != null)
				list.clear();
			if (wifiAdmin == null) {
				wifiAdmin = new WifiAdmin(AcWifiSetGrop.this); // 初始化WifiManager对象
			}
			super.onPreExecute();
		}
	}
	/**
	 * 特别注意，ip地址与其他地址刚好相反如192.168.1.1，1.1.168.192；
	 * @param ipInt
	 * @return  ip address string.
	 */
	public static String intToIpAddress(long ipInt) {
		StringBuffer sb = new StringBuffer();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	/**
	 * Set the wifi of a device reached by address.
	 * iVendorId	-----------> dev vendor id
	sDevAddr	-----------> device IP address
	iDevPort	-----------> device IP address connect port
	sDevUserName	-----------> device user name
	sDevPwd	-----------> device password
	DevWifiInforobj	-----------> wifi infomation
	*/ 
	public long MyCameraSetWIFIConfig(String sDevAddr,int iDevPort,int iVendorId,String sDevUserName,
			String sDevPwd,TDevWifiInfor DevWifiInforobj){
		PlayerClient playerclient = app.getPlayerclient();
		// Creates a camera session by address; a zero result means creation failed and is returned
		// as is.
		long ret = playerclient.PlayerClient_RTS_CreateCameraOfAddr(iVendorId, sDevAddr, iDevPort, sDevUserName, sDevPwd, 0, 1);
			if(ret != 0)
			{
				ret = playerclient.Newstreamparser.Camera_Connect();
				if (ret > 0) 
				{
					Log.d("AcWifiSetGroup","CreateCamera success...."+"sDevAddr:"+sDevAddr+",sDevUserName:"+sDevUserName+",iDevPort:"+iDevPort);
					// The returned value becomes the result of the Wi-Fi setting call itself,
					// replacing the connect code.
					ret = playerclient.Newstreamparser.CameraSetWIFIConfig(DevWifiInforobj);
					
					// The session is stopped and disconnected after the setting whatever its
					// outcome.
					playerclient.Newstreamparser.Camera_Stop();
					playerclient.Newstreamparser.Camera_Disconnect();
				}
				else 
				{
					Log.d("AcWifiSetGroup","Camera_Connect fail...."+ret);
					// On a failed connect the created camera is destroyed and the connect code,
					// zero or below, is returned.
					playerclient.Newstreamparser.RTS_DestroyCamera();
				}

			}
			else
			{
				Log.d("AcWifiSetGroup","Camera_Create fail...."+ret);
			}
		return ret;
	}
	
}
