/*
 * Runs sign-in for the app. onCreate wires the login form and a server-address popup, then
 * initeDate fills the form from the shared static StreamData fields, asks for phone-state
 * permission and may start a login at once. LoginServer checks the input, shows a progress dialog
 * and passes the credentials to LoginThread, which starts the asynchronous ClientCore login and
 * saves the login state. The reply reaches loginResult through LoginUihandler; on code 200 it
 * requests the device list, and getDevList builds the node list, stores user info in AppMain and
 * opens the main screen. writeToXML mirrors the StreamData values into the config file.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.UserInfo;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.ApplicationUtils;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.ReadXML;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.StreamData;
import com.garlatia.utils.UpdataNewVision;
import com.garlatia.utils.Utility;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.landaria.R;
import com.stream.NewAllStreamParser;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: onClick dispatches on view id for both the login form
 * buttons and the popup's buttons.
 */
public class AcLogin extends Activity implements View.OnClickListener {

    private static final String LOGININFO = "loginInfo";
    /**
     * LOCALUSER and LOCALPASSWORD hold the same value. A local-list login sends them in place of
     * whatever is typed in the form.
     */
    private static final String LOCALUSER = "nologinuser";
    private static final String LOCALPASSWORD = "nologinuser";
    protected static final int UPDATA = 0;
    protected static final int PUSHSERVICE_ISRUN = 1;
    protected static final int OK = -555;
    public EditText editUser ;
    public EditText editPassword ;
    public CheckBox cbRemeber;
    public TextView textForget;
    View textRegister ;
    private String mUserID;
    private String mPassword;
    private ShowProgress progressDialog;
    private AppMain appMain;
    protected String imsi;
    protected Dialog dialog;
    boolean isAutoLogin;
    /**
     * Static so other classes can read it. A server login replaces it with a per-user path, and a
     * local login leaves the earlier value in place.
     */
    public static String memorypath= "/sdcard/KowaEye/memory.dat";

    /**
     * Static, so it keeps its value when the activity is recreated in the same process. The
     * log-writing thread is therefore started only by the first onCreate.
     */
    static boolean isFirstLogin = true;
    private EditText txtAddress;
    private PopupWindow pw;
    private Button viewCancel, viewSure;
    private View server_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
        appMain = (AppMain) getApplicationContext();
        // Stays true while the login screen is up. It is reset to false only in getDevList, just
        // before the main screen opens.
        AcShowAlarm.isAlaramOnShowing = true;
		editUser = (EditText) findViewById(R.id.et_user);
		editPassword = (EditText) findViewById(R.id.et_password);
		// The two constants occupy separate bits, so adding them acts like OR. The password
		// variation switches the field to a monospace face, so the default face is restored and
		// then copied to the user field to keep both alike.
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT+ InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editPassword.setTypeface(Typeface.DEFAULT); // 密码样式
		editUser.setTypeface(editPassword.getTypeface());
		textRegister = findViewById(R.id.txt_register);
		textForget = (TextView) findViewById(R.id.txt_forget);
		getString(R.string.register);
		getString(R.string.forget_pass);
		cbRemeber = (CheckBox) findViewById(R.id.ck_login_remenber);
		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_local_login).setOnClickListener(this);// 本地搜索登陆
        findViewById(R.id.log_btn).setOnClickListener(this);
        server_btn = findViewById(R.id.server_btn);
        server_btn.setOnClickListener(this);
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
		view.setBackgroundResource(R.drawable.popup_bg);
		viewSure = (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);
		txtAddress = (EditText) view.findViewById(R.id.server_id);
		viewCancel.setOnClickListener(this);
		viewSure.setOnClickListener(this);
		view.findViewById(R.id.btn_server_list).setOnClickListener(this);
		// The popup is built not focusable. setFocusable below is what lets txtAddress take
		// keyboard input.
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);

		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));

		pw.setFocusable(true);
		// This empty drawable replaces the background set just above. A non-null background
		// together with setOutsideTouchable lets a touch outside the popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);

		// Runs only after every view and the popup exist, because initeDate may start a login
		// immediately.
		initeDate();
		Utility.isDayOrMonthFirstStart(this);
		// The button1_sure branch compares the edited text against this same StreamData.WebAddress
		// value, so leaving it unchanged skips the client reset.
		txtAddress.setText(StreamData.WebAddress);
		if(isFirstLogin)
		{
			isFirstLogin=false;
            //开始写LOG
            try {
                (appMain.getWriteLogThread()).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Restores the last user, and the password if remember is on, then reads the device id and
	 * version. It then either logs in locally, auto-logs in, or waits for the user.
	 */
	@SuppressLint("CheckResult")
    void initeDate() {

        mUserID = StreamData.UserName;
        mPassword = StreamData.Password;

        editUser.setText(mUserID);
        // Places the cursor after the restored user name.
        CharSequence etusere = editUser.getText();
        if (etusere instanceof Spannable) {
            Spannable spanText = (Spannable) etusere;
            Selection.setSelection(spanText, etusere.length());
        }
        // The account's "remember" switch (AcAccountManage) brings back the password kept.
        cbRemeber.setChecked(getSharedPreferences(AcAccountManage.ISMEMORY + mUserID, 0).getInt(AcAccountManage.ISMEMORY, 0) == 1);
        if (cbRemeber.isChecked())
            editPassword.setText(mPassword);

		// 动态申请读取手机状态权限
        if (StreamData.imsi==null&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            Log.d("PermissionResult", "App have no permission to write files.");
            // True when the user has already refused once. In that case only a toast is shown and
            // no new request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_PHONE_STATE)) {

                Show.toast(this, "App have no permission to write files.");
            } else {
                // The request is asynchronous, so initeDate carries on before the user answers.
                RxPermissions rxPermissions = new RxPermissions(AcLogin.this);
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Log.d("PermissionResult", "2131558729");
                                } else {
                                    Show.toast(AcLogin.this, R.string.permission_storage_note_2);
                                    Log.d("PermissionResult", "2131558730");
                                }
                            }
                        });
            }
        }
		// This runs without waiting for the permission result above, and its value overwrites
		// StreamData.imsi either way.
		imsi =Utils.getImsi(this);
		StreamData.imsi = imsi;
		try {
			String versionName = Utils.getVersionName(this);
			StreamData.Version=versionName;
			Log.i(LOGININFO,
					"versionName:" + versionName +",imsi:"+imsi);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Defaults to 1; loginResult switches the stream parser only when the stored value is 2.
        AcNativeSetting.specialHead = SharedPrefsUtil.getValue(this,
                "head_type", 1);
		// A local_mode string of "true" logs in locally at once with the fixed credentials.
		// Otherwise an auto-login runs, unless the screen was opened with isFromLogout set.
		if ("true".equals(getString(R.string.local_mode))) {
			LoginServer(true);
		} else if (!this.getIntent().getBooleanExtra("isFromLogout", false)) {
			SharedPreferences mPerference = this.getSharedPreferences(
					AcAccountManage.class.getSimpleName(), 0);
			int auto = mPerference.getInt("auto", 0);
			// SaveLoginInfotoXml writes auto as 1 whenever remember was checked at the last login.
			if (auto == 1) {
				isAutoLogin = true;
                cbRemeber.setChecked(true);
				// The saved password is restored here even if the per-account remember flag read
				// above was off.
				editPassword.setText(mPassword);
				LoginServer(false);
			}
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from AcRegister and request code 2 from AcServerMangaer, matching
		// the codes used in onClick.
		if (requestCode == 1 && data != null) {
			String user = data.getStringExtra("name");
			editUser.setText("" + user);
		}
		if (requestCode == 2 && data != null) {// 服务器列表中选中的服务器
			txtAddress.setText(data.getStringExtra("server"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns 1 by default, 2 for Chinese and 4 for German. German is tested last, so it wins if
	 * both checks return true.
	 */
	public int getLanguage() {
		int flag = 1;
		if(Utility.isZh(this)){
		    flag = 2;
        }
        if(Utility.isDe(this)){
		    flag = 4;
        }
		return flag;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_register:// 注册
			startActivityForResult(new Intent(this, AcRegister.class), 1);
			break;
		case R.id.btn_local_login:// 搜索登陆
			LoginServer(true);
			break;
		case R.id.btn_login:// 登陆
			LoginServer(false);
			break;
		case R.id.txt_forget:
			String user = editUser.getText().toString();
			startActivity(new Intent(this, AcForgetPassword.class).putExtra(
					"user", user));
			break;
            case R.id.button1_sure:
                pw.dismiss();
                // Only a non-empty address that differs from the current one rebuilds the client.
                // The client is released, its best server is cleared, it is set up on the new host
                // with port 0 and asked for a new best server, the config is rewritten, and the
                // client is handed to AppMain.
                String address = txtAddress.getText().toString().trim();
                if (!TextUtils.isEmpty(address)) {
                    if (!address.equals(StreamData.WebAddress)) {
                        StreamData.WebAddress = address;
                        // Copied first because writeToXML uses this flag to decide whether the
                        // password is written.
                        StreamData.isRemenber = cbRemeber.isChecked();
                        ClientCore clientCore = ClientCore.getInstance();
                        clientCore.RelaseClient();
                        clientCore.setCurrentBestServer(this,"",0,"",0,"",0);
                        clientCore.setupHost(this,address,0,StreamData.imsi,
                                getLanguage(),StreamData.CustomName,Utils.getVersionName(this),"", "");
                        clientCore.getCurrentBestServer(this,new Handler());
                        writeToXML();
                        appMain.setClientCore(clientCore);
                    }
                }
                break;
            case R.id.button2_cancel:
                pw.dismiss();
                break;
            case R.id.log_btn:
                pw.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_server_list:
                startActivityForResult(new Intent(this, AcServerMangaer.class), 2);
                break;
            case R.id.server_btn:
                startActivity(new Intent(this, AcApWifiSetting.class));
                break;
		default:
			break;
		}

	}

	/**
	 * 登陆服务器
	 * 
	 * @param isLocal  是否本地登陆
	 */
	public void LoginServer(boolean isLocal) {
		// A local login skips both the input check and the network check.
		if (CheckInput(isLocal)) {
			if (!isLocal && !ApplicationUtils.netState(this)) {// 如果无网络连接&&不是本地登陆
				Show.toast(this, R.string.net_error);
			} else {
				if (progressDialog == null) {
					progressDialog = new ShowProgress(this);
					progressDialog.setMessage(R.string.loging);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();

				String[] addressParts = StreamData.ServerAddress.split(":");
				String address=addressParts[0];
				int port = Integer.parseInt(addressParts[1]);
					String userName;
					if(isLocal)
						userName=LOCALUSER;
					else
						userName=editUser.getText().toString();
					String password=isLocal ? LOCALPASSWORD : editPassword.getText().toString();
					// Kept so that getDevList keys UserInfo and the storage folders by the name
					// actually sent, which is the fixed local name for a local login.
					mUserID=userName;
					LoginThread(address, port, userName, password,isLocal);

		}
	}
}
	/**
	 * Only starts the login; the result arrives later on LoginUihandler. The state is saved right
	 * after the request, before any reply, so it is written whether or not the login succeeds.
	 */
	void LoginThread(String address, int port, String userName, String password, boolean isLocalList) {

        ClientCore clientCore = ClientCore.getInstance();

        // getDevList reads this flag when it builds UserInfo.
        isLocalMode = isLocalList;

        if (isLocalList)// 本地登陆
        {
            clientCore.setLocalList(isLocalList);
            clientCore.loginServerAtUserId(this,userName,password,LoginUihandler);
        } else// 服务器登陆
        {
            clientCore.loginServerAtUserId(this, userName, password,LoginUihandler);

            // The user name is put in front of memory.dat in the same folder; for example, user
            // ann gives annmemory.dat.
            memorypath = "/sdcard/KowaEye/"+userName+"memory.dat";
        }

        SaveLoginInfotoXml(isLocalList);

    }
	
	
	/**
	 * 判读是否填写用户名和密码
	 */
	public boolean CheckInput(boolean isLocal) {
		if (isLocal)
			return true;
		else {
			if (TextUtils.isEmpty(editUser.getText().toString())) {
				Show.toast(this, R.string.enter_user_name);
				return false;
			} else if (TextUtils.isEmpty(editPassword.getText().toString())) {
				Show.toast(this, R.string.enter_password);
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存登陆信息到XML
	 * 
	 * @param isLocal 是否本地登陆
	 */
	private void SaveLoginInfotoXml(boolean isLocal) {
		// Reads the form fields even for a local login, so StreamData keeps what was typed, not
		// the fixed local name.
		StreamData.UserName=editUser.getText().toString();
        StreamData.Password=editPassword.getText().toString();
        StreamData.isRemenber=cbRemeber.isChecked();
		SharedPreferences preferences = this.getSharedPreferences(
				AcAccountManage.class.getSimpleName(), 0);
		SharedPreferences.Editor spEditor = preferences.edit();
		// initeDate reads this flag at the next start to decide whether to auto-login.
		spEditor.putInt("auto", cbRemeber.isChecked() ? 1 : 0);
		spEditor.putBoolean(LOGIN_isLocal, isLocal);
		spEditor.commit();
        writeToXML();
    }

	public final static String LOGIN_isLocal = "LOGIN_isLocal";
	private boolean isLocalMode = false;

	public static void writeToXML(){
		// The password is kept only for remember-me or auto-login, which read it back at the next
		// start; values are escaped so quotes and brackets keep the XML whole.
		String xmlStr ="<root>\n"
				+"<Item server=\""+TextUtils.htmlEncode(StreamData.WebAddress)
				+"\" username=\""+TextUtils.htmlEncode(StreamData.UserName)
				+"\" password=\""+ (StreamData.isRemenber ? TextUtils.htmlEncode(StreamData.Password) : "")
				+"\" imsi=\""+StreamData.imsi
				+"\" remember=\""+StreamData.isRemenber
				+"\"/>\n";
		xmlStr+="</root>";
		try {
			// The file is deleted and recreated because RandomAccessFile in rw mode writes from
			// offset 0 without truncating, so a shorter text would leave old bytes behind.
			File file = new File(StreamData.ConfigXmlname);
			if (file.exists())
				file.delete();

			file.createNewFile();
			RandomAccessFile randomFile = new RandomAccessFile(file,
					"rw");
			randomFile.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
			randomFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds it. Since
	 * fields are set up on the main thread, loginResult runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler LoginUihandler = new Handler() {
		public void handleMessage(Message msg) {
			loginResult(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler GetDevListhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the dialog for every device-list reply, success or failure.
			progressDialog.dismiss();
			Log.d("Test", "AcLogin GetDevListHandler ----- ");
			getDevList(msg);
		}
	};

	/**
	 * 登陆返回
	 * 
	 * @param msg
	 */
	@SuppressLint("HandlerLeak")
	public void loginResult(Message msg) {
        // Head type 2 is pushed to the stream parser here, before any device stream is opened.
        Log.d("AcNativeSetting", "OnLogin------- special head type = " + AcNativeSetting.specialHead);
        if (AcNativeSetting.specialHead == 2) {
            Show.toast(getApplicationContext(), "change to Special Head type 2");
            NewAllStreamParser.setHeadType(AcNativeSetting.specialHead);
        }
        ClientCore clientCore = ClientCore.getInstance();
        ResponseCommon response = (ResponseCommon) msg.obj;
        if (response != null && response.h != null) {
            // On code 200 the progress dialog stays open until the device-list reply closes it.
            // Code 406 means a wrong user name or password. Any other code, or a missing response
            // or header, gets the generic failure toast.
            if (response.h.e == 200) {
                boolean isLocalLogin = response.isLocalLogin;
                clientCore.getNodeList(isLocalLogin, "", 0, 0, GetDevListhandler);
                // The push client id is stored in AlarmUtils and ClientCore and then registered
                // through setUserPush. That reply is only logged, and the device-list request does
                // not wait for it.
                String client_token = PushManager.getInstance().getClientid(AcLogin.this);
                AlarmUtils.GETUI_CID = client_token;
                Log.d("AcLogin", "UserPush client_token = " + client_token);
                clientCore.setPushToken(client_token);
                clientCore.setUserPush(1, getLanguage(),
                        client_token, 2, 0, new Handler() {
                            public void handleMessage(Message msg) {
                                ResponseCommon response = (ResponseCommon) msg.obj;
                                if (response != null && response.h != null
                                        && response.h.e == 200) {
                                    Log.i("setUserPush", "设置用户推送成功");
                                } else Log.i("setUserPush", "设置用户推送失败");
                            }
                        });
            } else if (response.h.e == 406) {
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "登录失败! 用户名或者密码错误");
                Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
            } else {
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "登录失败!code=" + response.h.e);
                Show.toast(this,
                        R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
            }
        } else {
            progressDialog.dismiss();
            Log.e("loginServerAtUserId", "登录失败! error=" + msg.what);
            Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
        }
    }

    void getDevList(Message msg){
	    // A defaultServerAddress entry in the app meta-data overrides the stored value; an empty
	    // or missing entry leaves it as it was.
	    String serverAddress = ReadXML.ReadAppMetaData(AcLogin.this,"defaultServerAddress");
	    if(!TextUtils.isEmpty(serverAddress)){
	        StreamData.defaultServerAddress = serverAddress;
        }
	    ResponseDevList response = (ResponseDevList) msg.obj;
	    Log.d("Test","AcLogin ResponseDevList" + (response != null ? response.toJsonString() : null));
        if (response != null && response.h != null) {
            if (response.h.e == 200) {
                List<DevItemInfo> items = response.b.nodes;
                List<PlayNode> nodeList = new ArrayList<PlayNode>();
                // Null entries are skipped, so the logged index follows the raw list and can skip
                // numbers.
                for (int i = 0; i < items.size(); i++) {
                    DevItemInfo devItemInfo = items.get(i);
                    if(devItemInfo != null){
                        PlayNode node = PlayNode.ChangeData(devItemInfo);
                        Log.d("Test", "nodeList["+i+"] = " + node.getName());
                        nodeList.add(node);
                    }
                }
                CommonData.GetChildrenRoute(nodeList);

                appMain.setNodeList(nodeList);
                // Receives the raw item list, not the converted node list.
                ClientCore.getInstance().preConnectDev(items, 10);// 预连接设备

                UserInfo userInfo = new UserInfo(
                        StreamData.defaultServerAddress,
                        mUserID, "", imsi, 8300,isLocalMode);
                // UserInfo and the SD-card folders are both keyed by the default server address
                // and mUserID.
                appMain.setUserInfo(userInfo);
                Config.InitUserDir(StreamData.defaultServerAddress,
                        mUserID, "");// 初始化sd卡目录结构
                // A theme style of 1 opens AcMainStyle; any other value opens AcMain. finish
                // removes the login screen from the back stack.
                Intent intent = new Intent(AcLogin.this, appMain.getThemeStyle() == 1 ? AcMainStyle.class : AcMain.class);
                AcShowAlarm.isAlaramOnShowing = false;
                startActivity(intent);
                AcLogin.this.finish();
            } else
                Log.e("getNodeList",
                        "获取设备列表失败!code=" + response.h.e);
        } else
            Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
    }
}
