/*
 * Shows the settings menu for one device node, opens the matching page for each row, and deletes
 * the node on request. onResume finds the node by the "position" extra and hides rows by node
 * kind. On the first resume it starts CheckDevInfoThread, which queries the device off the main
 * thread and posts 1, 0 or -1 to hForCheckCallBack; that handler then hides more rows and toggles
 * the remote section. Deletion runs from showDeleteDialog to deleteDevice, then through a
 * ClientCore callback to hander, which reports the outcome and closes the screen with RESULT_OK on
 * success.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.DevHardInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevHardInfoRet;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.UpdataNewVision;
import com.landaria.R;

import java.net.HttpURLConnection;

public class AcModifyDevice extends Activity implements OnClickListener
{
    private static final String TAG = "AcModifyDevice";
    /**
     * CheckDevInfoThread replaces this with the Value of a reply whose Result is 1, even when the
     * build check that follows fails. It is static and public, so it outlives this screen and
     * holds the last device queried, and it becomes null if such a reply carries no Value.
     */
    public static DevHardInfo checkDevInfo = new DevHardInfo();
    View layoutView;
    View mName;
    View mParameters;
    View mCamera;
    View mRemote;
    View mDefence;
    View mDeviceCode;
    private View mDeviceSetPassword;
    private View mDeviceInfo;
    private View mDeviceTime;
    View mAlarm;
    View mWifi;
    View mDeviceIp;
    ImageView img_Local;
    ImageView img_Remote;
    View mDevGeneral;
    View mDevVideo;
    LinearLayout ll_show_pb;
    LinearLayout ll_local;
    LinearLayout ll_remote;
    TextView titleName;
    /**
     * Expand state of the two sections: 1 means shown and 0 means hidden, and a tap on a title
     * does nothing for any other value. Both fields are static and shared by every instance;
     * onCreate resets remoteOpened but not localOpened, so localOpened carries over from an
     * earlier instance of this screen.
     */
    static int localOpened = 1;
    static int remoteOpened = 0;
    /**
     * Channel number from the "iChNo" extra, 0 when the extra is absent; only the device code page
     * receives it.
     */
    private int iChNo;
    ProgressBar pb_remote_config;

    AppMain appMain;
    PlayNode node;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UpdataNewVision.con = this;
        setContentView(R.layout.ac_modify_device_all);
        // The application object supplies both the node list searched in onResume and the
        // PlayerClient used by the check thread.
        appMain = (AppMain) getApplication();

        // 当前要修改的设备
        mName = findViewById(R.id.layout_m_name);
        mWifi = findViewById(R.id.layout_m_wifi);
        mParameters = findViewById(R.id.layout_m_parameters);
        mCamera = findViewById(R.id.layout_m_camera);
        mRemote = findViewById(R.id.layout_m_remote);
        mDefence = findViewById(R.id.layout_m_defence_settings);
        mDeviceCode = findViewById(R.id.layout_m_code);
        mDeviceSetPassword = findViewById(R.id.layout_m_set_password);
        mDeviceInfo = findViewById(R.id.layout_m_info);
        mDeviceTime = findViewById(R.id.layout_m_time);
        mDeviceIp = findViewById(R.id.layout_m_netconfig);
        mDevGeneral = findViewById(R.id.layout_m_general_config);
        mDevVideo = findViewById(R.id.layout_m_video_config);
        img_Local = (ImageView) findViewById(R.id.iv_local_config);
        img_Remote = (ImageView) findViewById(R.id.iv_remote_config);
        ll_show_pb = (LinearLayout) findViewById(R.id.ll_show_pb);
        ll_local = (LinearLayout) findViewById(R.id.frame_dev_local_config);
        ll_remote = (LinearLayout) findViewById(R.id.frame_dev_remote_config);
        pb_remote_config = (ProgressBar) findViewById(R.id.pb_remote_config);
        layoutView = findViewById(R.id.layout_view);
        titleName = (TextView) findViewById(R.id.title_name);

        // Every settings row and both section titles share onClick, which switches on the view id.
        mName.setOnClickListener(this);
        mParameters.setOnClickListener(this);
        mRemote.setOnClickListener(this);
        mDefence.setOnClickListener(this);
        mDeviceCode.setOnClickListener(this);
        mDeviceInfo.setOnClickListener(this);
        mWifi.setOnClickListener(this);
        mDeviceSetPassword.setOnClickListener(this);
        mDeviceTime.setOnClickListener(this);
        mCamera.setOnClickListener(this);
        mDeviceIp.setOnClickListener(this);
        mDevGeneral.setOnClickListener(this);
        mDevVideo.setOnClickListener(this);
        // When the extra is absent this defaults to the cloud connection mode; onClick picks the
        // edit page from node.node.iConnMode instead.
        iConnMode = getIntent().getIntExtra("iConnMode",
                PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD);
        iChNo = getIntent().getIntExtra("iChNo", 0);
        // The progress dialog must exist before deleteDevice shows it and hander dismisses it.
        progressDialog = new ShowProgress(this);

        // Before finishing, an alive check thread is interrupted and joined only when its
        // interrupt flag is already set; in every other case finish runs at once.
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (checkDevInfoThread != null)
                {
                    if (checkDevInfoThread.isAlive())
                    {
                        if (checkDevInfoThread.isInterrupted())
                        {
                            try
                            {
                                checkDevInfoThread.interrupt();
                                checkDevInfoThread.join();
                                Log.d(TAG, "线程checkDevInfoThread已中断");
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                finish();
            }
        });
        // Runs the same thread check as the back button, then asks for confirmation instead of
        // deleting at once.
        findViewById(R.id.device_delete).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (checkDevInfoThread != null)
                {
                    if (checkDevInfoThread.isAlive())
                    {
                        if (checkDevInfoThread.isInterrupted())
                        {
                            try
                            {
                                checkDevInfoThread.interrupt();
                                checkDevInfoThread.join();
                                Log.d(TAG, "线程checkDevInfoThread已中断");
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                showDeleteDialog();
            }
        });

        // Section titles also go to onClick, where each tap flips that section between shown and
        // hidden.
        findViewById(R.id.title_dev_local_config).setOnClickListener(this);
        findViewById(R.id.title_dev_remote_config).setOnClickListener(this);
        // The remote section starts hidden, and so does its state for this instance.
        ll_remote.setVisibility(View.GONE);
        remoteOpened = 0;
    }

    @Override
    protected void onResume()
    {
        // The node is looked up again on every resume, so the title follows the current entry in
        // the app's node list; if no entry matches, node is null and no row does anything.
        String deviceId = getIntent().getStringExtra("position");
        node = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
        CheckNodeViewAndFunc(node);
        // The device is asked once which settings it supports; the answer opens the remote section.
        if (node != null && checkDevInfoThread == null)
        {
            // The progress row stays up until hForCheckCallBack hides it when the check reports
            // back.
            ll_show_pb.setVisibility(View.VISIBLE);
            checkConfigSupport();
        }
        super.onResume();
    }

    /**
     * Only hides views and never shows them again, so a row hidden here stays hidden on later
     * resumes. A directory hides the whole settings layout. A DVR hides wifi, defence, camera,
     * code and two dividers. A camera hides time, password, IP, general, video, camera and info
     * rows and five dividers, and also hides defence unless its connection mode is 2. Any other
     * node keeps every row.
     */
    void CheckNodeViewAndFunc(PlayNode node)
    {
        if (node != null)
        {
            titleName.setText(node.getName() + "");
            boolean IsDirectory = node.IsDirectory();
            if (IsDirectory)
            {
                layoutView.setVisibility(View.GONE);
            }
            if (node.IsDvr())
            {
                findViewById(R.id.ll_devider1).setVisibility(View.GONE);
                findViewById(R.id.ll_devider4).setVisibility(View.GONE);
                mWifi.setVisibility(View.GONE);
                mDefence.setVisibility(View.GONE);
                mCamera.setVisibility(View.GONE);
                mDeviceCode.setVisibility(View.GONE);
            }
            else
            {
                if (node.isCamera())
                {
                    if (node.node.iConnMode != 2)
                    {
                        mDefence.setVisibility(View.GONE);
                    }
                    mDeviceTime.setVisibility(View.GONE); // 校时
                    mDeviceSetPassword.setVisibility(View.GONE); // 设置密码
                    mDeviceIp.setVisibility(View.GONE);
                    mDevGeneral.setVisibility(View.GONE);
                    mDevVideo.setVisibility(View.GONE);
                    mCamera.setVisibility(View.GONE);

                    findViewById(R.id.ll_devider3).setVisibility(View.GONE);
                    findViewById(R.id.ll_devider4).setVisibility(View.GONE);
                    findViewById(R.id.ll_devider6).setVisibility(View.GONE);
                    findViewById(R.id.ll_devider8).setVisibility(View.GONE);
                    findViewById(R.id.ll_devider9).setVisibility(View.GONE);
                    mDeviceInfo.setVisibility(View.GONE); // 设备信息
                }
            }
        }
    }

    /**
     * 检测配置能否支持
     */
    private void checkConfigSupport()
    {
        // A thread already running is left alone. A finished one is replaced by a new thread
        // object, because a Java Thread cannot be started twice.
        if (checkDevInfoThread != null)
        {
            if (checkDevInfoThread.isAlive())
            {
                Log.d(TAG, "线程 checkDevInfoThread.isAlive= " + checkDevInfoThread.isAlive());
            } else
            {
                checkDevInfoThread = new CheckDevInfoThread();
                checkDevInfoThread.start();
            }
        } else
        {
            checkDevInfoThread = new CheckDevInfoThread();
            checkDevInfoThread.start();
        }
    }

    @Override
    public void onClick(View v)
    {
        // it stays null for the section titles, so only the settings rows launch a page, and every
        // tap is ignored while node is null. Camera, defence, remote, code, info, password and
        // time pages get the device id string as currentId, while the others get the numeric
        // dwNodeId.
        Intent it = null;
        if (node != null)
        {
            switch (v.getId())
            {
                case R.id.layout_m_name:// 修改名称
                    it = new Intent(AcModifyDevice.this, AcAddDir.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    it.putExtra("isModify", true);
                    break;
                case R.id.layout_m_parameters:// 修改参数
                    // While the check thread is still alive, this tap also toggles the remote
                    // section before the edit page opens.
                    if (checkDevInfoThread != null)
                    {
                        if (checkDevInfoThread.isAlive())
                        {
                            if (checkDevInfoThread.isInterrupted())
                            {
                                try
                                {
                                    checkDevInfoThread.interrupt();
                                    checkDevInfoThread.join();
                                    Log.d(TAG, "线程checkDevInfoThread已中断");
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            ShowOrHideRemoteView();
                        }

                    }
                    // A node in direct connection mode is edited in the direct-device page, and
                    // any other mode uses the P2P page.
                    it = new Intent(this, node.node.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER
                            ? AcAddDirectDevice.class : AcAddP2PDevice.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    it.putExtra("isModify", true);
                    break;
                case R.id.layout_m_camera:
                    it = new Intent(this, AcCameraParameters.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("isModify", true);
                    break;
                case R.id.layout_m_defence_settings:
                    it = new Intent(this, AcAlertSettings.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("sDevId", node.node.sDevId);
                    it.putExtra("dwNodeId", node.node.dwNodeId);
                    it.putExtra("deviceName", node.getName());
                    break;
                case R.id.layout_m_event:// 告警事件
                    it = new Intent(this, FgAlertEvent.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    it.putExtra("isModify", true);
                    break;
                case R.id.layout_m_remote:
                    it = new Intent(this, AcRemoteSearch.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("title", node.getName());
                    break;
                case R.id.layout_m_code:// 设备编码
                    it = new Intent(this, AcDevCode.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("deviceName", node.getName());
                    it.putExtra("iChNo", iChNo);
                    break;
                case R.id.layout_m_info:// 设备信息
                    it = new Intent(this, AcDevInfo.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("deviceName", node.getName());
                    break;
                case R.id.layout_m_set_password:// 设置密码
                    it = new Intent(this, AcDevSetPassword.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("devuser", node.dev_user);
                    it.putExtra("nodeId", node.node.dwNodeId);
                    it.putExtra("deviceName", node.getName());
                    break;
                case R.id.layout_m_time:// 校时
                    it = new Intent(this, AcDevTime.class);
                    it.putExtra("currentId", node.getDeviceId());
                    it.putExtra("title", node.getName());
                    break;
                case R.id.layout_m_wifi:// wifi
                    it = new Intent(this, AcWifiList.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    break;
                case R.id.layout_m_netconfig:
                    Log.d("IpTest", "AcModify --- umid = " + node.umid + ",devuser = " + node.dev_user);
                    it = new Intent(this, AcDevNetConfig.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    break;
                case R.id.layout_m_general_config:
                    Log.d("General", "AcModify --- umid = " + node.umid + ",devuser = " + node.dev_user);
                    it = new Intent(this, AcDevGeneralConfig.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    break;
                case R.id.layout_m_video_config:
                    it = new Intent(this, AcDevVideoConfig.class);
                    it.putExtra("currentId", node.node.dwNodeId);
                    break;
                case R.id.title_dev_local_config:
                    // Each tap flips localOpened between 1 and 0, sets the local section's
                    // visibility and swaps the arrow icon between the expand_h and expand_n
                    // images.
                    if (localOpened == 1)
                    {
                        localOpened = 0;
                        ll_local.setVisibility(View.GONE);
                        img_Local.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
                    }
                    else if (localOpened == 0)
                    {
                        localOpened = 1;
                        ll_local.setVisibility(View.VISIBLE);
                        img_Local.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
                    }
                    break;
                case R.id.title_dev_remote_config:
                    if (remoteOpened == 1)
                    {// 远程配置已显示时---》点击隐藏
                        Log.d(TAG, "----");
                        remoteOpened = 0;
                        ll_remote.setVisibility(View.GONE);
                        img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
                    }
                    else if (remoteOpened == 0)
                    {// 远程配置已经隐藏时---》点击显示
                        // Each time the remote section opens, the IP, general, video and code rows
                        // are hidden, and nothing in this class shows them again.
                        mDeviceIp.setVisibility(View.GONE); // IP配置
                        mDevGeneral.setVisibility(View.GONE); // 本地配置-常规设置
                        mDevVideo.setVisibility(View.GONE);// 本地配置-视频配置
                        mDeviceCode.setVisibility(View.GONE); // 设备编码
                        remoteOpened = 1;
                        ll_remote.setVisibility(View.VISIBLE);
                        img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
                    }
                    break;
            }
            if (it != null)
            {
                // Every page starts with the same request code, so onActivityResult treats
                // RESULT_OK from any of them alike.
                startActivityForResult(it, FgMkListManager.requestCode);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first key-down of a back press is handled here; a held key's repeats go
        // straight to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            if (checkDevInfoThread != null)
            {
                if (checkDevInfoThread.isAlive())
                {
                    if (checkDevInfoThread.isInterrupted())
                    {
                        try
                        {
                            checkDevInfoThread.isInterrupted();
                            checkDevInfoThread.join();
                            Log.d(TAG, "线程checkDevInfoThread已中断");
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // isShown is true only while the bar and all its ancestors are visible. In that state
            // back hides the progress row and the remote section and consumes the key, so the
            // screen stays open and the next back press leaves. remoteOpened is not changed here.
            if (ll_show_pb != null && pb_remote_config.isShown())
            {
                ll_show_pb.setVisibility(View.GONE);
                ll_remote.setVisibility(View.GONE);
                Log.d(TAG, "Remote View 关闭");
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flips remoteOpened between 0 and 1 and sets the remote section's visibility and icon to
     * match. onCreate leaves the section closed, so the first check result normally opens it.
     */
    void ShowOrHideRemoteView()
    {
        if (!checkSupport)
        {
        }
        if (remoteOpened == 0)
        {
            remoteOpened = 1;
            ll_remote.setVisibility(View.VISIBLE);
            img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
        }
        else if (remoteOpened == 1)
        {
            remoteOpened = 0;
            ll_remote.setVisibility(View.GONE);
            img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
        }
    }

    /**
     * Runs on the main thread from the dialog button, so the callback Handler below belongs to the
     * main looper. The node is identified by its numeric id sent as a string, together with its
     * node type and id type.
     */
    void deleteDevice()
    {
        progressDialog.show();
        ClientCore clientCore = ClientCore.getInstance();
        clientCore.deleteNodeInfo(
                String.valueOf(node.node.dwNodeId),
                node.node.iNodeType,
                node.node.id_type, new Handler()
                {

                    public void handleMessage(android.os.Message msg)
                    {
                        // Only a response with a header whose code is HTTP 200 counts as success;
                        // a null response or header is logged with msg.what and reported as ERROR.
                        ResponseCommon response = (ResponseCommon) msg.obj;
                        if (response != null && response.h != null)
                        {
                            if (response.h.e == HttpURLConnection.HTTP_OK)
                            {
                                hander.sendEmptyMessage(OK);
                            } else
                            {
                                Log.e("deleteNodeInfo",
                                        " 删除设备设备失败!code=" + response.h.e);
                                hander.sendEmptyMessage(ERROR);
                            }
                        } else
                        {
                            Log.e("deleteNodeInfo", " 删除设备设备失败! error=" + msg.what);
                            hander.sendEmptyMessage(ERROR);
                        }
                        super.handleMessage(msg);
                    };
                });
    }

    private ShowProgress progressDialog;

    /**
     * The positive button starts deletion, and the negative button has no listener, so it only
     * closes the dialog.
     */
    void showDeleteDialog()
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.delete);
        ab.setMessage(getString(R.string.delete_tips));

        ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                deleteDevice();
            }
        });

        ab.setNegativeButton(R.string.negative, null);

        ab.show();
    }

    /**
     * Message codes from the delete callback to hander.
     */
    public final int OK = 0;
    public final int ERROR = 1;

    @SuppressLint("HandlerLeak")
    public Handler hander = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case OK:
                    Show.toast(AcModifyDevice.this, R.string.delete_success);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case ERROR:
                    Show.toast(AcModifyDevice.this, R.string.delete_failed);
                    break;
            }
            progressDialog.dismiss();
        };
    };
    /**
     * Set by hForCheckCallBack: false for result 0, true for 1 and -1.
     */
    Boolean checkSupport = false;

    /**
     * Built during field initialisation on the main thread, so the check thread's messages are
     * handled where views may be changed. Result 1 means a recent enough build and hides nothing.
     * Result 0 means an older build or no build string and hides the IP, general, info, video and
     * code rows. Result -1 means no reply, a Result other than 1, or an exception, and hides IP,
     * general, time, video and code but keeps info. Every result then toggles the remote section.
     */
    Handler hForCheckCallBack = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            ll_show_pb.setVisibility(View.GONE);
            switch (msg.what)
            {
                case 0:
                    checkSupport = false;
                    Log.i(TAG, "handler = 0");
                    mDeviceIp.setVisibility(View.GONE);
                    mDevGeneral.setVisibility(View.GONE);
                    mDeviceInfo.setVisibility(View.GONE);
                    mDevVideo.setVisibility(View.GONE);
                    mDeviceCode.setVisibility(View.GONE); // 设备编码
                    ShowOrHideRemoteView();
                    break;
                case 1:
                    checkSupport = true;
                    ShowOrHideRemoteView();
                    break;
                case -1:
                    checkSupport = true;
                    Log.i(TAG, "handler = -1");
                    mDeviceIp.setVisibility(View.GONE);
                    mDevGeneral.setVisibility(View.GONE);
                    mDeviceTime.setVisibility(View.GONE);
                    mDevVideo.setVisibility(View.GONE);
                    mDeviceCode.setVisibility(View.GONE); // 设备编码
                    ShowOrHideRemoteView();
                    break;
            }
        }
    };

    int iConnMode;

    /**
     * Queries the device once, off the main thread, and reports back only through
     * hForCheckCallBack. The interrupt flag is read just once, before the query. onResume starts
     * the thread only when node is set, and if the device id is null no message is posted, so the
     * progress row stays visible.
     */
    class CheckDevInfoThread extends Thread
    {
        @Override
        public void run()
        {
            if (!isInterrupted())
            {
                try
                {
                    if (node.getDeviceId() != null)
                    {
                        PlayerClient pc = appMain.getPlayerclient();
                        int funcID = 7;
                        int type = 0;
                        // The request is a small JSON object with an operation code and a request
                        // type of 0, sent as bytes through the player client's custom call.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Operation", funcID);// 操作类型
                        jsonObject.put("Request_Type", type); // 默认是0
                        String inputJson = jsonObject.toString();
                        Log.d("CallCustomFunc", "Modify get inputJson:" + inputJson);
                        byte[] bytes = pc.CallCustomFunc(node.getDeviceId(), 66051, inputJson.getBytes());
                        if (bytes != null)
                        {
                            // Bytes are decoded with the platform charset. trim also drops
                            // trailing zero bytes, since they sort below the space character.
                            String jsonStr = new String(bytes).trim();
                            Log.d("CallCustomFunc", "CallCustomFunc:" + jsonStr);
                            DevHardInfoRet hardInfoRet = JSON.parseObject(jsonStr, DevHardInfoRet.class);
                            // A reply that fastjson cannot map, or whose Result is not 1, is
                            // reported as -1.
                            if (hardInfoRet != null && hardInfoRet.Result == 1)
                            {
                                Log.d("DevConfig", "" + hardInfoRet.toString());
                                checkDevInfo = hardInfoRet.Value;
                                if (checkDevInfo != null && checkDevInfo.SYS_Build != null)
                                {
                                    // Integer.parseInt throws on a part that is not a number, and
                                    // a missing part throws an index error. Either one lands in
                                    // the catch below, which reports -1.
                                    String[] tempBuildTime = checkDevInfo.SYS_Build.split("-");
                                    // The build string is split on "-" into year, month and day.
                                    // It passes when the year is after 2018, or is 2018 and the
                                    // month is after 3, or the month is 3 and the day at least 28.
                                    // For example, "2018-03-28" gives 2018, 3 and 28 and passes,
                                    // while "2018-03-27" does not; an older build is reported as 0.
                                    if (Integer.parseInt(tempBuildTime[0]) > 2018 || (Integer.parseInt(tempBuildTime[0]) == 2018 && Integer.parseInt(tempBuildTime[1]) > 3) ||
                                            (Integer.parseInt(tempBuildTime[0]) == 2018 && (Integer.parseInt(tempBuildTime[1]) == 3 && Integer.parseInt(tempBuildTime[2]) >= 28)))
                                    {
                                        Log.d("ConfigTest", "---" + Integer.parseInt(tempBuildTime[0]) + Integer.parseInt(tempBuildTime[1]) + Integer.parseInt(tempBuildTime[2]));
                                        hForCheckCallBack.sendEmptyMessage(1);
                                    } else
                                        hForCheckCallBack.sendEmptyMessage(0);
                                } else
                                {
                                    hForCheckCallBack.sendEmptyMessage(0);
                                }
                            } else
                            {
                                hForCheckCallBack.sendEmptyMessage(-1);
                            }
                        } else
                        {
                            hForCheckCallBack.sendEmptyMessage(-1);
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.d("Exception", "AcModifyDevice e = " + e.toString());
                    // Any failure from the call, parsing or build-date check ends here, so the
                    // handler still runs and hides the progress row.
                    hForCheckCallBack.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * Null until the first resume that finds a node. It is never cleared afterwards, so onResume
     * runs the check only once per instance.
     */
    CheckDevInfoThread checkDevInfoThread;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A child page that returns RESULT_OK closes this screen and passes RESULT_OK on to the
        // caller, the same result a successful delete gives.
        if (requestCode == FgMkListManager.requestCode && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
