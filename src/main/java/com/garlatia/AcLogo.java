/*
 * Acts as the launch screen: it loads a saved server address and credentials into the shared
 * static StreamData fields, checks runtime permissions, then decides where the user goes next. If
 * ClientCore already reports a login, it opens the main screen at once. Otherwise it enables push,
 * sets up the ClientCore host and asks for the best server; that callback calls actionToLogin,
 * which waits 2000 ms and routes to AcLogin, AcMainStyle or AcMain. On Android M and later with
 * missing permissions, the server step is delayed until PermissionHandler has counted one result
 * for every requested permission.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.ConfigXml;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.StreamData;
import com.garlatia.utils.Utility;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.landaria.R;
import com.stream.NewAllStreamParser;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcLogo extends Activity {

    /**
     * Log tag for failures of the best-server lookup in authUstServerAtUserId.
     */
    public static final String WebSdkApi_Error = "WebSdkApi_Error";

    //UI define
    ImageView anim;
    AnimationDrawable animDrawable;

    private Handler handler;

    AppMain appMain;

    //permission
    private boolean sdCardWritePermission = false;
    private boolean phoneSatePermission = false;
    /**
     * All seven entries are requested at runtime, and the array's length is also the number of
     * results PermissionHandler waits for before continuing startup.
     */
    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE};
    /**
     * Filled by PermissionChecker; only its size is read, to decide whether a runtime request is
     * needed.
     */
    List<String> unPermissionList = new ArrayList<>();

    public static final int LOGIN_FAILED = -3;
    public static final int LUNCH_FAILED = -1;
    public static final int LUNCH_SUCCESS_TO_LOGIN = 4;
    /**
     * Message codes that the requestPermissions subscriber sends to PermissionHandler, one per
     * permission result.
     */
    public static final int PERMISSION_OK = 10;
    public static final int PERMISSION_FAILED = 11;
    public static final int PERMISSION_NEVER = 12;

    /**
     * Number of permission results handled so far; reset to 0 before each request and compared
     * with permissions.length.
     */
    int permissionsCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_logo);

        // These static StreamData values are read later by setupHost, so they must be set before
        // authUstServerAtUserId runs.
        StreamData.CustomName = "YOUR_CUSTOM_NAME";
        if ("v4.api.umeye.com" != null) {
            StreamData.WebAddress = "v4.api.umeye.com";
        } else {
            StreamData.WebAddress = "v4.api.umeye.com";
        }

        anim = (ImageView) findViewById(R.id.loading_img);

        appMain = (AppMain)getApplicationContext();

        // The theme defaults to 0; appMain.getThemeStyle() == 1 later selects AcMainStyle instead
        // of AcMain.
        int theme = SharedPrefsUtil.getValue(this, "theme", 0);
        // The stored head type defaults to 1; only the value 2 pushes a new head type into
        // NewAllStreamParser.
        AcNativeSetting.specialHead = SharedPrefsUtil.getValue(this, "head_type", 1);
        Log.d("AcNativeSetting", "OnLogin------- special head type = " + AcNativeSetting.specialHead);
        if(AcNativeSetting.specialHead == 2){
            Show.toast(getApplicationContext(), "change to Special Head type 2");
            NewAllStreamParser.setHeadType(AcNativeSetting.specialHead);
        }
        appMain.setThemeStyle(theme);
        // Both paths sit in the app's private data directory, built from the package name plus the
        // fixed file names.
        StreamData.ConfigXmlname = "//data//data//" + this.getPackageName() + "//"+StreamData.ConfigXmlname_1;
        StreamData.NodelistXmlname = "//data//data//" + this.getPackageName() + "//"+StreamData.NodelistXmlname_1;

        ConfigXml tmpXml = new ConfigXml();
        try
        {
            File file = new File(StreamData.ConfigXmlname);
            // With no config file, the defaults set above stay in place and the user name and
            // password are left as they were.
            if (file.exists())
            {
                //XML資料
                String xml = tmpXml.getXml(StreamData.ConfigXmlname);
                tmpXml.parseXml(xml);
                Log.d("tmpXml.username", tmpXml.username);
                // A saved server containing a colon is not copied, so a value such as "host:8080"
                // keeps the default WebAddress.
                if(!tmpXml.server.contains(":")){
                    StreamData.WebAddress = tmpXml.server;
                }
                StreamData.UserName = tmpXml.username;
                StreamData.Password = tmpXml.password;
            }

        }catch(Exception e){
            e.printStackTrace();
        }


        // Created on the main thread, so the Runnable that actionToLogin posts from its worker
        // thread runs back on the main looper.
        handler = new Handler();

        // Must run before the branch below, because it fills unPermissionList and
        // phoneSatePermission, which the branch reads.
        PermissionChecker();

        ClientCore clientCore = ClientCore.getInstance();
        LogOut.IniteWriteLog(this, null);

        // An existing login skips permission requests and server setup and goes straight to the
        // theme's main screen.
        if(clientCore != null && clientCore.IsLogin()){
            Intent intent = new Intent(AcLogo.this, appMain.getThemeStyle() == 1 ? AcMainStyle.class : AcMain.class);
            startActivity(intent);
            finish();
        }else {

            // Below Android M, permissions are granted at install time, so startup continues
            // without a runtime request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(unPermissionList.size() > 0) {

                    permissionsCount = 0;
                    // The server step is not called here; PermissionHandler starts it after it has
                    // counted all results.
                    requestPermissions(permissions);
                } else {
                    // The IMSI is only fetched when it is still empty and READ_PHONE_STATE is
                    // already granted.
                    if((StreamData.imsi == null || StreamData.imsi.equals(""))
                            && phoneSatePermission) {
                        StreamData.imsi = Utils.getImsi(this.getApplicationContext());
                    }
                    AlarmUtils.openPush(this);
                    authUstServerAtUserId(clientCore);
                }

            }else {
                if((StreamData.imsi == null || StreamData.imsi.equals(""))
                        && phoneSatePermission) {
                    StreamData.imsi = Utils.getImsi(this.getApplicationContext());
                }
                AlarmUtils.openPush(this);
                authUstServerAtUserId(clientCore);
            }
        }
    }

    /**
     * 验证账号，获取播放的URL地址
     * @param clientCore 播放
     */
    @SuppressLint("HandlerLeak")
    public void authUstServerAtUserId(ClientCore clientCore){
        appMain.setClientCore(clientCore);
        // Language code 2 is sent when Utility.isZh reports true, otherwise 1.
        int languadge = 1;
        if (Utility.isZh(this)) {
            languadge = 2;
        } else {
            languadge = 1;
        }
        Log.d("TEST","clientCore.setupHost imsi = "+StreamData.imsi);
        // Uses WebAddress as possibly replaced from the config XML and the IMSI as possibly
        // fetched after a permission grant.
        clientCore.setupHost(this, StreamData.WebAddress, 0, StreamData.imsi,
                languadge, StreamData.CustomName,
                Utils.getVersionName(this), "", "");
        //获取网址（播放地址等）
        clientCore.getCurrentBestServer(this, new Handler(){
            // A null response or a missing header is logged with msg.what, and a header code other
            // than 200 is logged and shown as a toast. In every case actionToLogin still runs, so
            // a failed lookup does not stop startup.
            public void handleMessage(Message msg) {
                ResponseServer responseServer = (ResponseServer) msg.obj;
                if(responseServer == null || responseServer.h == null){
                    Log.e(WebSdkApi_Error, "获取服务器失败! error="+msg.what);
                }else {
                    if(responseServer.h.e != 200){
                        Log.e(WebSdkApi_Error, "获取服务器失败! code="+responseServer.h.e);
                        Show.toast(AcLogo.this, R.string.connectserverfail);
                    }
                }
                actionToLogin();
                super.handleMessage(msg);
            }
        });

    }

    /**
     * Keeps the logo on screen for 2000 ms, then picks the next screen from the player client's
     * login state and the node list held by appMain.
     */
    private void actionToLogin(){
        // 线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 延迟Logo
                handler.postDelayed(new Runnable() {
                    public void run() {
                        PlayerClient playclient = appMain.getPlayerclient();
                        List<PlayNode> NodeL = appMain.getNodeList();

                        // 判断是否登入
                        if ((playclient == null) || (!playclient.IsLogin())) {
                            Intent intent = new Intent();
                            intent.setClass(AcLogo.this, AcLogin.class);
                            startActivity(intent);
                            finish();
                        } else if ((NodeL == null) || (NodeL.size() <= 0)) {
                            Intent intent = new Intent();
                            intent.setClass(AcLogo.this, AcLogin.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Theme 1 opens AcMainStyle; any other value opens AcMain.
                            int theme = appMain.getThemeStyle();
                            if (theme == 1) {
                                Intent intent = new Intent();
                                intent.setClass(AcLogo.this, AcMainStyle.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(AcLogo.this, AcMain.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                    }
                }, 2000);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        // Starts the loading animation on each resume; the linear interpolator keeps its speed
        // constant through every cycle.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);

        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        anim.startAnimation(operatingAnim);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Records the storage and phone-state flags, then rebuilds unPermissionList from every entry
     * in permissions that is not granted yet.
     */
    private void PermissionChecker() {
        PackageManager pkgManager = getPackageManager();

        // write external storage user permission.
        sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // read phone state user permission.
        phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // collect the needed permissions that are not granted yet
        unPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unPermissionList.add(permissions[i]);
            }
        }

    }

    /**
     * RxPermissions.requestEach emits one Permission per requested name, already granted ones
     * included, so passing all seven names gives seven messages to PermissionHandler.
     */
    @SuppressLint("CheckResult")
    public void requestPermissions(String... permissions) {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Each result maps to one of three codes: granted, denied but askable
                        // again (rationale true), or denied with "never ask again" (rationale
                        // false).
                        if (permission.granted) {
                            // User already agree!
                            Log.d("PermissionResult", permission.name + " is granted.");
                            PermissionHandler.sendEmptyMessage(PERMISSION_OK);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // User has refuse permission, but also didn't checked "Never ask again."
                            Log.d("PermissionResult", permission.name + getResources().getString(R.string.permission_note_1));
                            Message msg = new Message();
                            msg.what = PERMISSION_FAILED;
                            msg.obj = permission.name;
                            PermissionHandler.sendMessage(msg);
                        } else {
                            // User has refuse permission, but also checked "Never ask again."
                            Log.d("PermissionResult", permission.name + getResources().getString(R.string.permission_note_2));
                            Message msg = new Message();
                            msg.what = PERMISSION_NEVER;
                            msg.obj = permission.name;
                            PermissionHandler.sendMessage(msg);
                        }
                    }
                });
    }


    @SuppressLint("HandlerLeak")
    private Handler PermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counted before the switch, so denials also move the count forward and startup is
            // never blocked waiting for a grant.
            permissionsCount++;
            switch (msg.what) {
                case PERMISSION_OK:
                    // Each granted permission retries the IMSI fetch while it is still empty.
                    if(StreamData.imsi == null || StreamData.imsi.equals("")) {
                        StreamData.imsi = Utils.getImsi(getApplicationContext());
                    }
                    break;
                case PERMISSION_FAILED:
                    Show.toast(getApplicationContext(), msg.obj + getResources().getString(R.string.permission_note_1));
                    break;
                case PERMISSION_NEVER:
                    Show.toast(getApplicationContext(), msg.obj + getResources().getString(R.string.permission_note_2));
                default:
                    break;
            }

            // With all results counted, for example 7 of 7, push is enabled and the server setup
            // runs with a freshly fetched ClientCore instance.
            if(permissionsCount >= permissions.length) {
                ClientCore clientCore = ClientCore.getInstance();

                AlarmUtils.openPush(AcLogo.this);
                authUstServerAtUserId(clientCore);
            }
        }
    };
}
