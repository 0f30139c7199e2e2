/*
 * Holds the app's local settings screen: it loads saved values into toggles and a PTZ label, and
 * writes each change back through SharedPrefsUtil or the alert-option file. Alert and sound
 * toggles update the shared AlertOption object and rewrite it whole. The scale, fluent and
 * head-type toggles use preference keys. The head-type switch sits in a panel hidden until a long
 * press. Changing it goes through a confirmation dialog, and confirming a new value restarts the
 * ClientCore connection. The ptz row opens a picker, and the cancel-all-alarms row sends a request
 * on a worker thread.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.jakewharton.rxbinding2.view.RxView;
import com.garlatia.entity.MyDialog;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.ui.component.PtzPickerDialog;
import com.garlatia.utils.CancelAlarmPushThread;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.landaria.R;
import com.stream.NewAllStreamParser;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class AcNativeSetting extends Activity {

	public static final String SCREEN_SCALE = "screen_scale";
	public static final String FLUENT = "fluent";
	public static final String SPECIAL_HEAD = "head_type";

	private Button backbtn;
	private ToggleButton cbWurao, cbVoice , tgScale;
    private ToggleButton tg_fluent, tg_HeadType;
	TextView tvPtz;
	PtzPickerDialog ppd;
	AlertOption alertOption;
	private AppMain appMain;
	
	View specialHeadView;  //特殊模式开关
	
	/**
	 * Static, so the last saved or chosen value stays visible outside this activity; onCreate
	 * reloads it from preferences.
	 */
	public static int fluent = 0;
	public int screenScale = 0;  //视频显示方式， 0为原比例方式，1为满屏拉伸方式
    public static int specialHead = 1; //启用SpecialHead去除多余头部,默认为普通模式, 2为特殊模式

	/**
	 * Overwritten in onCreate by the saved "progresslength" value; 4 is only the fallback.
	 */
	private int progresslength = 4; //ptz停留时间默认4s

	SharedPreferences.Editor editor;
	private MyDialog dialog;
	/**
	 * Head mode chosen on the toggle but not yet confirmed: 2 when checked, 1 when not; the shared
	 * dialog's buttons read it when pressed.
	 */
	private int pendingHead; //等待确认的头部模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_native_setting);

		appMain = (AppMain) getApplication();

		progresslength = SharedPrefsUtil.getValue(this, "progresslength",progresslength);

		// alertOption must be loaded before initView, which reads its ckwurao and ckVioce fields
		// to set the toggles.
		alertOption = Utils.readAlertOption(AlarmUtils.SETTING_PATH);

		screenScale = SharedPrefsUtil.getValue(this, SCREEN_SCALE, screenScale);
		fluent = SharedPrefsUtil.getValue(this, FLUENT, fluent);
		specialHead = SharedPrefsUtil.getValue(this, SPECIAL_HEAD, specialHead);

		initView();

	}

	public void initView() {
		OnClick onclick = new OnClick();
		backbtn = (Button) findViewById(R.id.back_btn);
		tg_HeadType = (ToggleButton) findViewById(R.id.tg_head_type);
		tg_fluent = (ToggleButton) findViewById(R.id.tg_fluent);
		cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
		tgScale = (ToggleButton) findViewById(R.id.tg_scale_screen);
		cbVoice = (ToggleButton) findViewById(R.id.cbvoice);
		tvPtz = (TextView) findViewById(R.id.tv_ptz);
		specialHeadView = (RelativeLayout) findViewById(R.id.rl_specialHeadView);
		// The head-type panel starts hidden and is shown only by a long press on
		// btn_show_function.
		specialHeadView.setVisibility(View.GONE);

		findViewById(R.id.layout_ptz).setOnClickListener(onclick);
		findViewById(R.id.layout_cancel_all_alarm).setOnClickListener(onclick);
		findViewById(R.id.btn_show_function).setOnLongClickListener(new onLongClick());
		backbtn.setOnClickListener(onclick);
		tvPtz.setText("" + progresslength);

		// The file stores flags as ints; 1 means on and any other value means off.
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

		tgScale.setChecked(screenScale == 1);
		tg_fluent.setChecked(fluent == 1);
		// Toggles are set from stored values before their listeners are attached, so this restore
		// writes nothing and opens no dialog.
		tg_HeadType.setChecked(specialHead == 2);

		tg_HeadType.setOnCheckedChangeListener(new Listener());

		// Each click on these toggles also runs the storage-permission check; its result only logs
		// or shows a toast and never changes the toggle's state.
		clickPermission(cbWurao , "android.permission.WRITE_EXTERNAL_STORAGE");
		cbWurao.setOnCheckedChangeListener(new Listener());

		clickPermission(cbVoice , "android.permission.WRITE_EXTERNAL_STORAGE");
		cbVoice.setOnCheckedChangeListener(new Listener());

		clickPermission(tgScale , "android.permission.WRITE_EXTERNAL_STORAGE");
		tgScale.setOnCheckedChangeListener(new Listener());

		clickPermission(tg_fluent , "android.permission.WRITE_EXTERNAL_STORAGE");
		tg_fluent.setOnCheckedChangeListener(new Listener());
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void GoBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back is handled here and consumed by returning true; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@SuppressLint("CheckResult")
	private void clickPermission(View view , String permission) {
		RxPermissions rxPermissions = new RxPermissions(this);
		RxView.clicks(view)
				.compose(rxPermissions.ensure(permission))
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) {
						Log.e("PermissionResult", "{accept}granted=" + granted);
						if (granted) {
							Log.d("PermissionResult", "已经获取STORAGE权限");
						} else {
							Show.toast(getApplicationContext(), R.string.permission_storage_note_2);
							Log.d("PermissionResult", R.string.permission_storage_note_2 + "");
						}
					}
				});
	}

	 /**
	  * Reveals the head-type panel; if it is already visible, nothing happens.
	  */
	 class onLongClick implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			if (v.getId() == R.id.btn_show_function){
				if (specialHeadView.getVisibility() == View.GONE || specialHeadView.getVisibility() == View.INVISIBLE){
					// without its listener, or the reset would open the confirmation dialog
					tg_HeadType.setOnCheckedChangeListener(null);
					// Syncing with the saved specialHead undoes an unconfirmed change left by an
					// earlier Cancel, which hides the panel but leaves the toggle as it was.
					tg_HeadType.setChecked(specialHead == 2? true : false);
					tg_HeadType.setOnCheckedChangeListener(new Listener());
					specialHeadView.setVisibility(View.VISIBLE);
				}
			}
			// Returning false leaves the long press unconsumed, so other handling of the event
			// still runs.
			return false;
		}
	}
	/**
	 * One handler for all five toggles, chosen by view id; each change is saved at once, except
	 * head type, which waits for the dialog.
	 */
	class Listener implements CompoundButton.OnCheckedChangeListener {
		public Listener() {
			super();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (buttonView.getId() == R.id.cbwurao) {
				// The value is inverted: checking cbwurao calls SetClientPush(false) and
				// unchecking it calls SetClientPush(true), on a thread of its own rather than the
				// UI thread.
				new SetClientPushThread(!isChecked).start();
				if (isChecked) {
					alertOption.ckwurao = 1;
				} else {
					alertOption.ckwurao = 0;
				}

				// The whole AlertOption is rewritten, so ckVioce is saved again together with
				// ckwurao.
				Utils.writeAlertOption(alertOption, AlarmUtils.SETTING_PATH);

			} else if (buttonView.getId() == R.id.cbvoice) {
				if (isChecked) {
					alertOption.ckVioce = 1;
				} else {
					alertOption.ckVioce = 0;
				}

				Utils.writeAlertOption(alertOption, AlarmUtils.SETTING_PATH);


				// Rebuilds the push notification builder from the updated options, so the sound
				// change applies to later notifications.
				AlarmUtils.initCustomPushNotificationBuilder(AcNativeSetting.this, alertOption);

			}

			else if (buttonView.getId() == R.id.tg_scale_screen ){
				// Only the preference is written; the screenScale field keeps its onCreate value.
				SharedPrefsUtil.putValue(AcNativeSetting.this ,SCREEN_SCALE, isChecked? 1 : 0);
			}

			else if (buttonView.getId() == R.id.tg_fluent){
				fluent = isChecked? 1 : 0;
				SharedPrefsUtil.putValue(AcNativeSetting.this ,FLUENT, fluent);

			}

			else if (buttonView.getId() == R.id.tg_head_type){

				Log.d("AcNativeSetting","OnCheckedChangeListener ---- head type change listener");

				pendingHead = isChecked? 2 : 1;

				// The dialog is created once and reused; its listeners read pendingHead.
				if (dialog == null ){
					dialog = new MyDialog.Builder(AcNativeSetting.this)
							.setMessage("Be careful! \nMake sure that you are changing the connection to server?")
							.setPositiveButton("Sure", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Confirming the mode already in use does nothing. Otherwise
									// the new value is saved, passed to NewAllStreamParser and
									// applied by restarting ClientCore.
									if (specialHead != pendingHead ){
										specialHead = pendingHead;
										SharedPrefsUtil.putValue(AcNativeSetting.this , SPECIAL_HEAD , specialHead);
										Log.d("AcNativeSetting","change HeadType to " + specialHead);
										NewAllStreamParser.setHeadType(specialHead);
										ClientCore clientCore = ClientCore.getInstance();
										clientCore.CLTRestart();
										Log.d("AcNativeSetting","ClientCore has been CLTRestarted");
										Show.toast(AcNativeSetting.this , "ClientCore has been restarted! The function of preview and playback may be affected.");
										specialHeadView.setVisibility(View.GONE);
										dialogInterface.dismiss();
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									specialHeadView.setVisibility(View.GONE);
									dialogInterface.dismiss();
								}
							})
							.create();
				}


				// The guard stops a second show() on the same dialog while it is still open.
				if (!dialog.isShowing()){
					dialog.show();	
				}
					
				
			}
		}
	}

	public class OnClick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				GoBack();
				break;

			case R.id.layout_ptz:
				if (ppd == null) {
					// The picker is built on first use and then reused; its callback receives a
					// zero-based index.
					ppd = new PtzPickerDialog(
                            AcNativeSetting.this,
                            R.style.MMTheme_DataSheet,
                            getString(R.string.native_ptz),
							progresslength,
                            new PtzPickerDialog.OnPTZSetListener() {
                                @Override
                                public void onPTZSet(int ptz) {
									// The label and saved value are index plus one: picking index
									// 3 stores and shows 4.
									tvPtz.setText("" + (ptz + 1));
									progresslength = ptz + 1;
									SharedPrefsUtil.putValue(AcNativeSetting.this , "progresslength" , progresslength);

                                }
                            }, 10);
				}
				// Because the picker is reused, it is reset to the current value before each show.
				ppd.setPtz(progresslength);
				ppd.show();
				break;

			case R.id.layout_cancel_all_alarm:
				new android.app.AlertDialog.Builder(AcNativeSetting.this)
						.setTitle(getResources().getString(R.string.cancel_all_alarm))
						.setMessage(getResources().getString(R.string.cancel_all_alarm_message))
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									@SuppressLint("HandlerLeak")
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										// The reply comes back through this Handler: what 0 shows
										// the success toast, and any other value shows the failure
										// toast.
										new CancelAlarmPushThread(
												AcNativeSetting.this, "", "",null,
												new Handler() {
													@Override
													public void handleMessage(
															Message msg) {

														if (msg.what == 0) {
															Show.toast(AcNativeSetting.this,
																	R.string.cancel_all_alarm_success);
														} else {
															Show.toast(AcNativeSetting.this,
																	R.string.cancel_all_alarm_faild);
														}
													}
												}).setOpcode(4).start();
									}
								}).setNegativeButton(R.string.negative,null).show();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holds the flag for one SetClientPush call; run skips the call when AppMain has no
	 * PlayerClient.
	 */
	class SetClientPushThread extends Thread {
		boolean bIfReciveMessage;

		public SetClientPushThread(boolean bIfReciveMessage) {
			this.bIfReciveMessage = bIfReciveMessage;
		}

		public boolean isbIfReciveMessage() {
			return bIfReciveMessage;
		}

		public void setbIfReciveMessage(boolean bIfReciveMessage) {
			this.bIfReciveMessage = bIfReciveMessage;
		}

		public void run() {
			PlayerClient pc = appMain.getPlayerclient();
			if (pc != null) {
				pc.SetClientPush(bIfReciveMessage);
			}
			super.run();
		}

	}

}
