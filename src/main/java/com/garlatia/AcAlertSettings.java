/*
 * Loads one device's alarm settings in two stages and saves only what the user changed.
 * GetAlarmData first queries the server for push settings. Only after a good answer does a worker
 * thread read the motion settings from the device through PlayerCore. Every worker result comes
 * back as a message code on the shared handler, which fills the toggles and the sensitivity row on
 * the main thread. Save compares the controls with alarmInfo, alarmMotion and SenSor, starts a
 * push thread or CameraSetAlarmMotionThread for each changed part, and the reply either closes the
 * screen or puts the old values back.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.fragment.FgActionCheck;
import com.garlatia.ui.component.PtzPickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CancelAlarmPushThread;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.SetAlarmPushThread;
import com.garlatia.utils.Utils;
import com.landaria.R;

/**
 * Screen for one device's alarm settings: the phone push toggle comes from the server query, the
 * motion-detection switch and sensitivity come from the device itself. Save sends only what
 * differs from the loaded values. The arming schedule (FgActionCheck) is shown below them.
 */
public class AcAlertSettings extends FragmentActivity {
    /**
     * Server push settings; null until the query succeeds, and save does nothing while it is null.
     */
    private TAlarmSetInfor alarmInfo;
    AppMain appMain;
    private PlayNode node;
    boolean isNotifyToPhone = false;
    boolean isGetAlarmMotion = false;
    /**
     * Device motion settings; null until the device read succeeds and set back to null when it
     * fails, so save then skips the motion part.
     */
    TAlarmMotionDetect alarmMotion;
    /**
     * Created in GetAlarmData before any worker thread uses it.
     */
    PlayerCore pc;
    /**
     * Load result codes 4 to 8 stay above the save codes 0 to 3 declared below, so every case in
     * the shared handler's switch is distinct.
     */
    protected static final int GET_OK = 0x0004;
    protected static final int GET_FAILED = 0x0005;
    protected static final int GET_DEV_AlARM_OK = 0x0006;
    protected static final int GET_DEV_AlARM_FAILED = 0x0007;
    protected static final int SENSOR_OK = 0x0008;

    /**
     * Created in GetAlarmData; each handled reply dismisses it.
     */
    private ShowProgress pd;

    PtzPickerDialog ppd;
    /**
     * Sensitivity labels, where level n is shown as sensor[n - 1], so level 1 is the first entry.
     */
    String sensor[] = null;
    /**
     * Sensitivity the user has picked; starts as the device level and changes with the picker
     * result; save compares it with alarmMotion.iLevel.
     */
    int SenSor;
    // the motion values loaded from the device, put back when a write fails
    int lastLevel, lastEnable;

    String deviceName;

    private TextView tvName;
    TextView tv_sensor;
    TextView titleName;
    String deviceId;
    private ProgressDialog progressDialog;
    String sDevId;

    ToggleButton toggleSwitch;
    ToggleButton toggleNotify;

    @SuppressLint("HandlerLeak")
    public Handler hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_OK:
                    pd.dismiss();
                    // A value of 1 means push is set; the toggle then shows what
                    // Utils.showIfNotify reports for this alarmInfo.
                    if (alarmInfo.bIfSetAlarm == 1) {
                        isNotifyToPhone = Utils.showIfNotify(AcAlertSettings.this, alarmInfo);
                    } else {
                        isNotifyToPhone = false;
                        Log.e("AlarmInfo", "没有设置推送");
                    }
                    toggleNotify.setChecked(isNotifyToPhone);
                    break;
                case GET_FAILED:
                    pd.dismiss();
                    // Without server settings there is nothing to edit, so the screen closes.
                    finish();
                    break;
                case NOTIFY_SAVE_OK:
                    pd.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    finish();
                    break;
                case NOTIFY_SAVE_ERROE:
                    pd.dismiss();
                    //Save Error
                    toggleNotify.setChecked(!toggleNotify.isChecked());
                    // Save set bIfSetAlarm from the toggle; this flips it back. Example: toggle
                    // turned on, save set 1, failure restores 0 and unchecks the toggle.
                    alarmInfo.bIfSetAlarm = alarmInfo.bIfSetAlarm == 1 ? 0 : 1;
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case ALARM_SAVE_OK:
                    pd.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    alarmInfo.bIfSetAlarm = toggleSwitch.isChecked() ? 1 : 0;
                    finish();
                    break;
                case ALARM_SAVE_ERROE:
                    pd.dismiss();
                    //Save Error
                    toggleSwitch.setChecked(lastEnable == 1);
                    // Restores the snapshot taken just before the write. SenSor keeps the user's
                    // pick, so pressing save again sends the same change.
                    if (null != alarmMotion) {
                        alarmMotion.bIfEnable = lastEnable;
                        alarmMotion.iLevel = lastLevel;
                    }
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case GET_DEV_AlARM_OK:
                    pd.dismiss();
                    // SenSor starts equal to the device level, so a save without a new pick sends
                    // no level change.
                    SenSor = alarmMotion.iLevel;
                    // Level 0 has no label, so the row and its picker are hidden.
                    if (alarmMotion.iLevel == 0) {
                        findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    } else {
                        tv_sensor.setText(
                                sensor[(alarmMotion.iLevel - 1)]);
                    }
                    if (alarmMotion.bIfEnable == 1) {
                        toggleSwitch.setChecked(true);
                    } else {
                        toggleSwitch.setChecked(false);
                    }
                    break;
                case GET_DEV_AlARM_FAILED:
                    pd.dismiss();
                    // When the device read fails, both device rows are hidden; the case falls
                    // through to default, which does nothing.
                    findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
                default:
                    break;
            }
            // Runs after every case, whatever the message code.
            progressDialog.dismiss();
        }

        ;
    };
    /**
     * Save reply codes, handled by the same switch as the load codes above.
     */
    public static final int NOTIFY_SAVE_OK = 0;
    public static final int NOTIFY_SAVE_ERROE = 1;
    public static final int ALARM_SAVE_OK = 2;
    public static final int ALARM_SAVE_ERROE = 3;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_alert_settings);

        appMain = (AppMain) getApplicationContext();

        titleName = (TextView) findViewById(R.id.title_name);
        tv_sensor = (TextView) findViewById(R.id.tv_sensor);
        deviceName = getIntent().getStringExtra("deviceName");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(deviceName);

        // deviceId is used for the PlayerCore calls and the level picker; sDevId is used for the
        // server query, the push threads and the schedule fragment.
        deviceId = getIntent().getStringExtra("currentId");
        sDevId = getIntent().getStringExtra("sDevId");
        // The device's arming schedule (FgActionCheck) is shown below the settings.
        FgActionCheck actionCheck = new FgActionCheck();
        actionCheck.setDeviceId(sDevId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, actionCheck).commit();
        // Labels must be loaded before any handler message indexes them.
        sensor = getResources().getStringArray(R.array.sensor_type);
        progressDialog = new ProgressDialog(AcAlertSettings.this);

        //拿到node
        String dwNodeId = getIntent().getStringExtra("dwNodeId");
        // Looked up by dwNodeId; passed only to the push threads.
        node = CommonData.getNode(appMain.getNodeList(), dwNodeId);

        toggleSwitch = (ToggleButton) findViewById(R.id.toggle_action_switch);
        toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);

        findViewById(R.id.rl_sensor_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 110 is matched in onActivityResult.
                startActivityForResult(new Intent(AcAlertSettings.this, AcAlarmMotionDetect.class)
                        .putExtra("currentId", deviceId), 110);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmInfo != null) {
                    boolean isModify = false;
                    // Compares the toggle with what loading would have shown, so an unchanged
                    // toggle sends nothing.
                    if (toggleNotify.isChecked() != Utils.showIfNotify(AcAlertSettings.this, alarmInfo)) {
                        String token = PushManager.getInstance().getClientid(AcAlertSettings.this);
                        Log.d("TEST", "current token is " + token);
                        // With no push client id nothing is sent, so no progress waits for a reply.
                        if (!TextUtils.isEmpty(token)) {
                            isModify = true;
                            //如果开关是打开的
                            if (toggleNotify.isChecked()) {
                                // bIfSetAlarm changes before the thread replies; NOTIFY_SAVE_ERROE
                                // flips it back.
                                alarmInfo.bIfSetAlarm = 1;
                                new SetAlarmPushThread(AcAlertSettings.this, sDevId, token, node, hander).start();
                            }
                            //如果开关是关闭的
                            else {
                                alarmInfo.bIfSetAlarm = 0;
                                new CancelAlarmPushThread(AcAlertSettings.this, sDevId, token, node, hander).start();
                            }
                        }
                    }

                    if (null != alarmMotion) {
                        boolean ifDevAlarmChanged = false;
                        // Snapshot taken before any edit so ALARM_SAVE_ERROE can restore it.
                        lastLevel = alarmMotion.iLevel;
                        lastEnable = alarmMotion.bIfEnable;

                        // Example: the device had level 2 and the user picked 3, so iLevel becomes
                        // 3 and a write is sent.
                        if (SenSor != alarmMotion.iLevel) {
                            ifDevAlarmChanged = true;
                            isModify = true;
                            alarmMotion.iLevel = SenSor;
                        }

                        if (toggleSwitch.isChecked() != (alarmMotion.bIfEnable == 1)) {
                            isModify = true;
                            ifDevAlarmChanged = true;

                            if (toggleSwitch.isChecked()) {
                                alarmMotion.bIfEnable = 1;
                            } else {
                                alarmMotion.bIfEnable = 0;
                            }
                        }

                        if (ifDevAlarmChanged) {
                            // One write carries both the level and the switch change.
                            new CameraSetAlarmMotionThread().start();
                        }
                    }

                    // Progress is shown only when some write started. When both parts change, two
                    // replies arrive, and the first success closes the screen.
                    if (isModify) {
                        pd.show();
                    }
                }
            }
        });

        GetAlarmData();
    }

    /**
     * Sends the edited alarmMotion to the device off the main thread; a return of 0 maps to
     * ALARM_SAVE_OK, any other value to ALARM_SAVE_ERROE.
     */
    class CameraSetAlarmMotionThread extends Thread {

        @Override
        public void run() {
            if (pc.CameraSetAlarmMotion(deviceId, alarmMotion) == 0) {
                Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:灵敏度" + alarmMotion.iLevel + "开关 ："
                        + alarmMotion.bIfEnable);
                hander.sendEmptyMessage(ALARM_SAVE_OK);
            } else {
                hander.sendEmptyMessage(ALARM_SAVE_ERROE);
            }
        }
    }

    /**
     * Shows progress, creates pc, then starts the server query; the device read follows only from
     * the query callback.
     */
    void GetAlarmData() {
        pd = new ShowProgress(this);
        pd.show();
        pc = new PlayerCore(this);
        ClientCore clientCore = ClientCore.getInstance();
        // This handler is also created on the main thread, so the callback runs there.
        clientCore.queryAlarmSettings(sDevId, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                ResponseQueryAlarmSettings responseQueryAlarmSettings = (ResponseQueryAlarmSettings) msg.obj;
                if (responseQueryAlarmSettings != null && responseQueryAlarmSettings.h != null) {
                    // Success needs code 200 and at least one device entry; only the first entry
                    // is used.
                    if (responseQueryAlarmSettings.h.e == 200 && responseQueryAlarmSettings.b != null && responseQueryAlarmSettings.b.devs != null && responseQueryAlarmSettings.b.devs.length > 0) {
                        alarmInfo = TAlarmSetInfor.toTAlarmSetInfor(responseQueryAlarmSettings.b.devs[0]);
                        hander.sendEmptyMessage(GET_OK);
                        // The device read starts only after server success, so alarmMotion stays
                        // null when the query fails.
                        new Thread() {
                            @Override
                            public void run() {
                                // A fresh object is filled by the call; the main thread reads it
                                // only after the result message.
                                alarmMotion = new TAlarmMotionDetect();
                                if (pc.CameraGetAlarmMotionEx(0, deviceId, alarmMotion) == 0) {
                                    Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:灵敏度" + alarmMotion.iLevel + "开关 ："
                                            + alarmMotion.bIfEnable);
                                    hander.sendEmptyMessage(GET_DEV_AlARM_OK);
                                } else {
                                    alarmMotion = null;
                                    hander.sendEmptyMessage(GET_DEV_AlARM_FAILED);
                                }
                                super.run();
                            }

                            ;
                        }.start();

                    } else {
                        Log.e("queryAlarmSettings", "查询报警布防失败!code=" + responseQueryAlarmSettings.h.e);
                        hander.sendEmptyMessage(GET_FAILED);
                    }
                } else {
                    Log.e("queryAlarmSettings", "查询报警布防失败! error=" + msg.what);
                    hander.sendEmptyMessage(GET_FAILED);
                }
                super.handleMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the level picker (request 110) updates the level.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            // When the result has no "Sensor" extra, the level on screen stays. A result of 0 would
            // index sensor[-1].
            SenSor = data.getIntExtra("Sensor", SenSor);
            tv_sensor.setText(
                    sensor[(SenSor - 1)]);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
