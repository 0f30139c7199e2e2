/*
 * Builds the "more" screen, whose rows each open another activity, along with logout and share
 * actions. The view is inflated once in initeView and reused by later onCreateView calls after it
 * is detached from any old parent. onCreate must set con and appMain first, because initeView
 * reads the user info to hide account management in local mode. Logout clears AppMain's node list
 * and asks the server to log out. When the reply arrives, it cancels notifications, stores "auto"
 * as 0, opens the login screen and finishes the host activity.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.garlatia.AcAccountManage;
import com.garlatia.AcApWifiSetting;
import com.garlatia.AcCheckUpdate;
import com.garlatia.AcHelp;
import com.garlatia.AcHelpAbout;
import com.garlatia.AcImageList;
import com.garlatia.AcLogin;
import com.garlatia.AcNativeSetting;
import com.garlatia.AcStatistics;
import com.garlatia.AcTest;
import com.garlatia.AcThemes;
import com.garlatia.AcWifiTool;
import com.garlatia.AppMain;
import com.garlatia.entity.UserInfo;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 更多首页
 */
public class FgMore extends Fragment implements View.OnClickListener {
    /**
     * Cached across onCreateView calls, so the click listeners are attached only once.
     */
    private View view;
    private SlidingMenu sm;
    public AppMain appMain;
    private Activity con;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        con = getActivity();
        // Casts the application context to AppMain, so the app's Application class must be
        // AppMain.
        appMain = (AppMain) con.getApplicationContext();
        super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            initeView(inflater, container);
        }
        // A reused view may still be attached to its old container; it must be detached before it
        // is returned for a new one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
            Log.i("slide", "JobFragment-removeView");
        }

        return view;
    }

    private Button btnLogout, btnMenu;
    ShowProgress sp;

    private void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_more, container, false);
        btnLogout = (Button) view.findViewById(R.id.more_logout);
        // sm is read only here, so setSm has to be called before the first onCreateView for the
        // menu button to work; otherwise the button stays hidden.
        if (sm != null) {
            view.findViewById(R.id.menu_btn).setOnClickListener(this);
        } else {
            view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
        }
        view.findViewById(R.id.rl_image).setOnClickListener(this);
        view.findViewById(R.id.rl_test).setOnClickListener(this);
        view.findViewById(R.id.rl_data_count).setOnClickListener(this);
        view.findViewById(R.id.rl_help_wifi_set).setOnClickListener(this);
        view.findViewById(R.id.rl_settings).setOnClickListener(this);
        TextView about = (TextView) view.findViewById(R.id.about);
        about.setText(getString(R.string.abouttitle) + " " + getString(R.string.app_name));
        UserInfo userInfo = appMain.getUserInfo();
        // With no user info, the account row stays visible.
        if (userInfo != null) {
            // 如果是本地模式，则不显示账户管理选项
            if (userInfo.isLocalMode())
                view.findViewById(R.id.rl_account).setVisibility(View.GONE);
        }
        view.findViewById(R.id.rl_account).setOnClickListener(this);
        view.findViewById(R.id.rl_update).setOnClickListener(this);

        view.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
        view.findViewById(R.id.rl_help_about).setOnClickListener(this);
        view.findViewById(R.id.rl_about).setOnClickListener(this);
        view.findViewById(R.id.rl_themes).setOnClickListener(this);

        view.findViewById(R.id.rl_share).setOnClickListener(this);

        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        Log.w("onResume", "onResume--------->FgMore");
        super.onResume();
    }

    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        // Only affects a view inflated after this call.
        this.sm = sm;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w("onPause", "onPause----->FgMore");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "JobFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                if (sm != null)
                    sm.showMenu();
                break;
            case R.id.rl_update:
                startActivity(new Intent(con, AcCheckUpdate.class));
                break;
            case R.id.rl_image:
                startActivity(new Intent(con, AcImageList.class));
                break;
            case R.id.rl_test:
                startActivity(new Intent(con, AcTest.class));
                break;
            case R.id.rl_data_count:
                startActivity(new Intent(con, AcStatistics.class));
                break;

            case R.id.rl_help_wifi_set:
                startActivity(new Intent(con, AcApWifiSetting.class));
                break;
            case R.id.rl_settings:
                startActivity(new Intent(con, AcNativeSetting.class));
                break;
            case R.id.rl_account:
                // 打开账户管理页面
                startActivity(new Intent(con, AcAccountManage.class));

                break;

            case R.id.rl_share:
                showShare(false, null, false);
                break;

            case R.id.rl_wifi_settings:
                startActivity(new Intent(con, AcWifiTool.class));

                break;
            case R.id.rl_help_about:
                startActivity(new Intent(con, AcHelpAbout.class));
                break;

            case R.id.rl_about:
                startActivity(new Intent(con, AcHelp.class));
                break;

            // Shows progress, then clears AppMain's node list and sets FgImageList.isLoadData
            // before the server call, so the local state is reset even before the reply comes.
            case R.id.more_logout:
                sp = new ShowProgress(con);
                sp.setMessage(R.string.ac_loginout);
                sp.show();
                ClientCore clientCore = ClientCore.getInstance();
                appMain.getNodeList().clear();

                FgImageList.isLoadData = true;
                // The callback does not inspect the Message; any reply leads to the same local
                // sign-out steps.
                clientCore.logoutServer(1, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        sp.dismiss();
                        // Writes into the preferences file named after AcAccountManage's simple
                        // class name; commit writes synchronously, before the login screen starts.
                        SharedPreferences.Editor spEditor = getActivity().getSharedPreferences(
                                AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                        spEditor.putInt("auto", 0);
                        spEditor.commit();
                        startActivity(new Intent(con, AcLogin.class));
                        // Finishing the host removes the logged-in screens, so going back from
                        // AcLogin does not return here.
                        con.finish();
                    }
                });
                break;
            case R.id.rl_themes:
                startActivity(new Intent(con, AcThemes.class));
                break;

            default:
                break;
        }

    }

    /**
     * None of the parameters are read; it always shares the app name as plain text through a
     * system chooser titled with the app name.
     */
    private void showShare(boolean silent, String platform,
                           boolean captureView) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }
}
