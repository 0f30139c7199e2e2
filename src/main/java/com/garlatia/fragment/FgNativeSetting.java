/*
 * Shows and edits local settings: a count saved in shared preferences under "progresslength", a
 * screen-scale flag under SCREEN_SCALE, and two alert flags held in an AlertOption object that is
 * read from and written to the file at SETTING_PATH. The view is inflated once and filled from
 * these stores. Each toggle or dialog pick is written back at once. The back button opens the
 * SlidingMenu passed in through setSm, if one was set.
 */
package com.garlatia.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlatia.AppMain;
import com.garlatia.entity.UserInfo;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.ui.component.PtzPickerDialog;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utils;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

public class FgNativeSetting extends Fragment {
    private FragmentActivity con;
    private View view;
    private SlidingMenu sm;
    private Button backbtn;
    PtzPickerDialog ppd;
    private int progresslength = 4;
    TextView tvPtz;
    private ToggleButton cbWurao;
    private ToggleButton cbVoice;
    private ToggleButton tgScale;
    SharedPreferences.Editor editor;
    // 屏幕比例
    public static final String SCREEN_SCALE = "screen_scale";
    public int screenScale = 0;

    private AppMain appMain;
    AlertOption alertOption;

    private static final String SETTING_PATH = "/sdcard/KowaEye/setting.dat";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and the application context are taken here so initeView and the listeners
        // can use them; the cast requires the application object to be an AppMain.
        con = this.getActivity();
        appMain = (AppMain) con.getApplicationContext();
        super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and built only on the first call, so the saved
        // settings are read only then; later calls reuse it.
        if (view == null) {
            initeView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A reused view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(view);
            Log.i("slide", "JobFragment-removeView");
        }
        return view;
    }

    protected void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.ac_native_setting, container, false);// 关联布局

        progresslength = SharedPrefsUtil.getValue(con, "progresslength", 4);
        alertOption = Utils.readAlertOption(SETTING_PATH);
        screenScale = SharedPrefsUtil.getValue(con, SCREEN_SCALE, 0);
        initView();
    }

    public void initView() {
        OnClick onClick = new OnClick();
        backbtn = (Button) view.findViewById(R.id.back_btn);
        backbtn.setBackgroundResource(R.drawable.playview_menu);

        cbWurao = (ToggleButton) view.findViewById(R.id.cbwurao);
        tgScale = (ToggleButton) view.findViewById(R.id.tg_scale_screen);
        cbVoice = (ToggleButton) view.findViewById(R.id.cbvoice);
        tvPtz = (TextView) view.findViewById(R.id.tv_ptz);

        view.findViewById(R.id.layout_ptz).setOnClickListener(onClick);

        backbtn.setOnClickListener(onClick);
        tvPtz.setText("" + progresslength);

        UserInfo userInfo = appMain.getUserInfo();
        // In local mode the alarm block is hidden, but its toggles are still filled and wired
        // below.
        if (userInfo != null && userInfo.isLocalMode()) {
            view.findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
        }

        // 报警设置
        if (1 == alertOption.ckwurao) {
            cbWurao.setChecked(true);
        } else {
            cbWurao.setChecked(false);
        }
        if (1 == alertOption.ckVioce) {
            cbVoice.setChecked(true);
        } else {
            cbVoice.setChecked(false);
        }

        // 屏幕比例
        tgScale.setChecked(screenScale == 1);

        // Listeners are attached after the saved states are applied, so filling in the toggles
        // does not trigger writes back to the file or preferences.
        cbWurao.setOnCheckedChangeListener(new Listener());
        cbVoice.setOnCheckedChangeListener(new Listener());
        tgScale.setOnCheckedChangeListener(new Listener());
    }

    class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.cbwurao) {
                if (isChecked) {
                    alertOption.ckwurao = 1;
                } else {
                    alertOption.ckwurao = 0;
                }
                // The whole AlertOption object is written on each change, so both flags are saved
                // together.
                Utils.writeAlertOption(alertOption, SETTING_PATH);
            } else if (buttonView.getId() == R.id.cbvoice) {
                if (isChecked) {
                    alertOption.ckVioce = 1;
                } else {
                    alertOption.ckVioce = 0;
                }
                Utils.writeAlertOption(alertOption, SETTING_PATH);
            } else if (buttonView.getId() == R.id.tg_scale_screen) {
                SharedPrefsUtil.putValue(con, SCREEN_SCALE, isChecked ? 1 : 0);
            }
        }

    }

    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_btn:
                if (sm != null)
                    sm.showMenu();
                break;
            case R.id.layout_ptz:
                // The dialog is built on the first tap and then reused; setPtz below refreshes it
                // because progresslength may have changed since it was built.
                if (ppd == null)
                    ppd = new PtzPickerDialog(con, R.style.MMTheme_DataSheet, getString(R.string.native_ptz),
                            progresslength, new PTZSetListener(), 10);
                ppd.setPtz(progresslength);
                ppd.show();
                break;

            default:
                break;
            }
        }
    }

    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    public class PTZSetListener implements PtzPickerDialog.OnPTZSetListener {

        @Override
        public void onPTZSet(int ptz) {
            // The dialog's value is raised by one before it is shown and saved: a pick of 3
            // displays and stores 4, and that 4 goes back to the dialog through setPtz on the next
            // tap.
            tvPtz.setText("" + (ptz + 1));
            progresslength = ptz + 1;
            SharedPrefsUtil.putValue(con, "progresslength", progresslength);
        }

    }

}
