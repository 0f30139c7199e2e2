/*
 * Shows the phone's current Wi-Fi network and gates the next setup step behind permissions and a
 * Wi-Fi connection. onCreate records permission states in static fields, reads the connection
 * info, then wires the views. The underlined link opens AcWifiSetGrop only when both states are 1
 * and the active network is Wi-Fi; otherwise it shows a toast. onRequestPermissionsResult updates
 * the location state after the system dialog, and onResume refreshes the network name.
 */
package com.garlatia;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlatia.entity.MyDialog;
import com.garlatia.entity.Show;
import com.garlatia.utils.Utility;
import com.landaria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcApWifiSetting extends FragmentActivity {

    FragmentTransaction transaction;
    private static boolean isSetByIp = false;
    private TextView tv_current_wifi;
    private Button back;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private Button btnRefresh;
    private Button btnToSynWifi;
    private TextView toSetAp;
    List<String> permissionsNeeded;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;
    /**
     * Both start at -2, which matches neither 1 nor 0 in the link handler, so that case falls to
     * the generic note. Being static, the values outlast one instance of the activity.
     */
    private static int wifiPermissionState = -2;
    private static int gpsPermissionState = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ap_wifi_setting);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        checkPermissionState();
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            Log.i("wifiInfo", wifiInfo.toString());
            Log.i("SSID", wifiInfo.getSSID());
            // The address is printed lowest byte first by intToIpAddress.
            Log.i("AcApWifiSetting", "wifiInfo.ipAddress = " + intToIpAddress(wifiInfo.getIpAddress()));
        }

        // initView must run first because initEvent uses the views; initEvent also reads the
        // wifiInfo fetched above.
        initView();
        initEvent();
    }

    private void initView() {
        tv_current_wifi = (TextView) findViewById(R.id.tv_current_wifi);
        btnRefresh = (Button) findViewById(R.id.btn_wifi_refresh);
        btnToSynWifi = (Button) findViewById(R.id.btn_to_sys_wifi_settings);
        toSetAp = (TextView) findViewById(R.id.steup_to_connect_wifi);
        back = (Button) findViewById(R.id.btn_wifi_back);
    }

    private void initEvent() {
        // get current wifi
        String currentWifi = getResources().getString(R.string.current_wifi)
                + wifiInfo.getSSID();
        tv_current_wifi.setText(currentWifi);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshWifiState();
            }
        });

        btnToSynWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // Opens the system Wi-Fi settings by explicit component name.
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.wifi.WifiSettings");
                it.setComponent(cn);
                startActivity(it);
            }
        });

        // Underlines the text so it looks like a link.
        toSetAp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        toSetAp.getPaint().setAntiAlias(true);

        toSetAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: both granted leads to the Wi-Fi check, then a denied Wi-Fi
                // state, then a denied location state, then the generic note.
                if (wifiPermissionState == 1&&gpsPermissionState == 1) {
                    if (!isWifi(AcApWifiSetting.this)) {
                        Show.toast(AcApWifiSetting.this,R.string.open_wifi_please );
                        return;
                    }
                    Intent it = new Intent(AcApWifiSetting.this, AcWifiSetGrop.class);
                    startActivity(it);
                } else if(wifiPermissionState == 0) {
                    Show.toast(AcApWifiSetting.this,"WIFI"+getString(R.string.permission_note_1));
                }else if(gpsPermissionState == 0) {
                    Show.toast(AcApWifiSetting.this,"LOCATION"+getString(R.string.permission_note_1));
                }else {
                    Show.toast(AcApWifiSetting.this,getString(R.string.permission_note_4));
                }
            }
        });
    }

    private void checkPermissionState() {
        wifiPermissionState = Utility.PermissionCheck(this,Manifest.permission.ACCESS_WIFI_STATE);

        permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        // addPermission returns false only when the permission is missing and no rationale should
        // be shown. Example: fine location missing with no rationale puts it in permissionsList
        // and "FINE_LOCATION" in permissionsNeeded.
        boolean isAccessLocationF = addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isAccessLocationC = addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isAccessLocationF)
            permissionsNeeded.add("FINE_LOCATION");
        if (!isAccessLocationC)
            permissionsNeeded.add("COARSE_LOCATION");
        // Check for permissions: granted only when neither is missing
        if (permissionsList.size() == 0)
            gpsPermissionState=1;
        // The runtime request is made only on Marshmallow or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (permissionsList.size() > 0) {
                {
                    // The explaining dialog appears only when some missing permission has no
                    // rationale; otherwise the request goes out directly.
                    if (permissionsNeeded.size() > 0) {
                        String message = getResources().getString(R.string.permission_note_3) + permissionsNeeded.get(0);

                        // The message lists every name in permissionsNeeded; one dialog asks for them.
                        for (int i = 1; i < permissionsNeeded.size(); i++) {
                            message = message + ", " + permissionsNeeded.get(i);
                        }
                        MyDialog myDialog = new MyDialog.Builder(AcApWifiSetting.this)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(AcApWifiSetting.this,
                                                permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        if (!myDialog.isShowing()) {
                            myDialog.show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(AcApWifiSetting.this, permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                }
            }
        }
    }

    /**
     * Adds a missing permission to permissionList; returns true when it is granted or when a
     * rationale should be shown.
     */
    private boolean addPermission(List<String> permissionList, String permission) {
        if (ContextCompat.checkSelfPermission(AcApWifiSetting.this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Check for Rationale Option
            permissionList.add(permission);
            Log.d("PermissionResult", "current permissionList's size is " + permissionList.size());
            if (!ActivityCompat.shouldShowRequestPermissionRationale(AcApWifiSetting.this, permission))
                return false;
            else
                return true;
        } else {
            return true;
        }
    }

    // Wifi information refresh
    public void refreshWifiState() {
        // Fetches the manager again so the name shown matches the current connection.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            String currentWifi = getResources().getString(R.string.current_wifi)
                    + wifiInfo.getSSID();
            tv_current_wifi.setText(currentWifi);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWifiState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:

                // All three default to granted, so permissions left out of this request count as
                // granted and only returned results override them. Example: only location was
                // requested, so Wi-Fi state stays granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Only Wi-Fi state and fine location decide the result, and only
                // gpsPermissionState is changed; wifiPermissionState keeps its value.
                if (perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    gpsPermissionState=1;

                    Show.toast(this, "WIFI"+getString(R.string.permission_note_0));
                }else{
                    gpsPermissionState=0;
                    Show.toast(this, "WIFI"+getString(R.string.permission_note_1));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Reads the address lowest byte first. Example: 0x0100A8C0 gives 0xC0, 0xA8, 0x00 and 0x01,
     * which prints as 192.168.0.1.
     */
    public static String intToIpAddress(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((ip & 0xff))).append(".");
        sb.append(String.valueOf((ip >> 8 & 0xff))).append(".");
        sb.append(String.valueOf((ip >> 16 & 0xff))).append(".");
        sb.append(String.valueOf((ip >> 24 & 0xff)));
        return sb.toString();
    }

    /**
     * Returns true only when the active network is Wi-Fi; no manager or no active network gives
     * false.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }
}
