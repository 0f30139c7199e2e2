/*
 * Account settings screen that keeps two switches, auto-login and remember-password, in
 * SharedPreferences and opens the change-password and account-info screens. The auto-login flag
 * lives in one preference file shared by every user. The remember flag lives in a file named after
 * the logged-in user, so each user keeps their own choice. Both switches are restored before their
 * listeners are attached. Every later change commits the flag, recomputes StreamData.isRemenber
 * from both switches and calls AcLogin.writeToXML. Tapping the remember switch also asks for
 * storage write permission.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding2.view.RxView;
import com.garlatia.entity.Show;
import com.garlatia.utils.StreamData;
import com.landaria.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class AcAccountManage extends Activity implements View.OnClickListener{
	
	private AppMain appMain;
	SharedPreferences sp,msp;      //SharedPreferences对象用于存储数据
	private SharedPreferences.Editor editor;      //创建SharedPreferences Editor对象
	private SharedPreferences.Editor memory_editor;      //创建SharedPreferences Editor对象
    private int isAuto;
    private int isMemory;
    ToggleButton tgAuto,tgMemory;
	public static final String AUTO_LOGIN="auto";      //建立全局变量自动登录标识
	public static final String ISMEMORY="memory";      //建立全局变量的密码记录标识
	/**
	 * Set to the running instance in onCreate and read by clickPermission, which casts it to
	 * Activity; onDestroy clears it only while it still points at the instance being destroyed.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_account_manage);
		appMain = (AppMain)getApplicationContext();
		tgAuto = (ToggleButton)findViewById(R.id.auto_login);
        tgMemory = (ToggleButton)findViewById(R.id.ismemory);
		findViewById(R.id.rl_changepassword).setOnClickListener(this);
		findViewById(R.id.rl_showuserinfo).setOnClickListener(this);
		
		 sp = getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
         // Needs a logged-in user: the file name is the memory prefix plus the user name, so a
         // user named demo gets a file called memorydemo.
         msp = getSharedPreferences(ISMEMORY+appMain.getUserInfo().getUserName(), Context.MODE_PRIVATE);
         editor=sp.edit();
         memory_editor=msp.edit();
         // A missing key reads as 0, so a fresh install starts with auto-login off; only the value
         // 1 turns the switch on.
         isAuto=sp.getInt(AUTO_LOGIN, 0); 
         if(isAuto==1)
         	tgAuto.setChecked(true);
         else
         	tgAuto.setChecked(false);
         
         //请求存储权限
    	clickPermission(tgMemory, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        isMemory=msp.getInt(ISMEMORY, 0);         
        if(isMemory==1)
        	tgMemory.setChecked(true);
        else
        	tgMemory.setChecked(false);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Listeners are attached only after both switches have been restored, so setting the saved
		// state above neither commits anything nor rewrites the XML.
		tgAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					editor.putInt(AUTO_LOGIN, 1);
                else
                	editor.putInt(AUTO_LOGIN, 0);

                editor.commit();
                // auto-login and remember read back the password the config XML keeps for them
                StreamData.isRemenber = tgAuto.isChecked() || tgMemory.isChecked();
                AcLogin.writeToXML();
			}
		});
		tgMemory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					memory_editor.putInt(ISMEMORY,1);
                else                	
                	memory_editor.putInt(ISMEMORY,0);
                	
                	memory_editor.commit();
                	StreamData.isRemenber = tgAuto.isChecked() || tgMemory.isChecked();
                	AcLogin.writeToXML();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// the static context holds this screen only while it lives
		if (context == this)
			context = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_changepassword:
			startActivity(new Intent(this, AcChangPassword.class));
			break;
		case R.id.rl_showuserinfo:
			startActivity(new Intent(this, AcShowCountInformation.class));
			break;
		}
	}

	@SuppressLint("CheckResult")
	private void clickPermission(View view, final String permission) {
		// RxView.clicks feeds each tap on the view through ensure, which requests the permission
		// if needed and emits whether it was granted; a denial shows the storage note toast.
		RxPermissions rxPermissions = new RxPermissions((Activity) context);

		RxView.clicks(view).compose(rxPermissions.ensure(permission)).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) {
				Log.e("PermissionResult", "{accept}granted=" + granted);
				if (granted) {
					Log.d("PermissionResult", "已经获取STORAGE权限");
				} else {
					Show.toast(getApplicationContext(), R.string.permission_storage_note_2);
					Log.d("PermissionResult", "2131558730");
				}
			}
		});
	}
}
