/*
 * Changes the logged-in user's password on the server. The save button validates the three fields
 * against the locally stored StreamData.Password and against each other, shows the progress
 * dialog, and calls ClientCore.modifyUserPassword. That call's reply is turned into SAVE_OK or
 * SAVE_ERROE and posted to the activity's handler. The handler dismisses the dialog, shows the
 * result, and on success stores the new password and returns the user to the login screen.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.StreamData;
import com.landaria.R;

/**
 * 
 * 修改用户密码
 * 
 */
public class AcChangPassword extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	private Button btnBack;
	private EditText oldPass;
	private EditText newPass;
	private EditText againPass;
	private Button btnEdit;
	ShowProgress showProgress;
	AppMain appMain;
	/**
	 * Codes passed from the request's reply handler to handler, which treats only SAVE_ERROE as
	 * failure and any other what, SAVE_OK included, as success.
	 */
	public static final int SAVE_OK = 0x02;
	public static final int SAVE_ERROE = 0x03;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			if(msg.what == SAVE_ERROE){
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.server_fail), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AcChangPassword.this, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
				appMain = (AppMain)getApplicationContext();
				// With no user info, the success toast still shows, but nothing is stored and the
				// screen stays open.
				if(appMain.getUserInfo()!=null){
					// Stores the new password locally, then sends the user back to login and
					// closes the account screens so the old session cannot be used.
					// The new password is kept where the next check here, the login screen and
					// auto-login read it (StreamData, and the config XML when remembered).
					StreamData.Password = againPass.getText().toString();
					appMain.getUserInfo().setPassword(StreamData.Password);
					AcLogin.writeToXML();
					startActivity(new Intent(AcChangPassword.this, AcLogin.class).putExtra("isFromLogout", true));
					finish();
					// AcAccountManage.context is null once that screen is destroyed.
					if(AcMain.mContext != null){
						if(AcAccountManage.context != null)
							((Activity)AcAccountManage.context).finish();
						((Activity)AcMain.mContext).finish();
					}
				}
			}			
		}	
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain)getApplicationContext();
		setContentView(R.layout.ac_change_password);
		btnBack = (Button) findViewById(R.id.back_btn);
		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);
		// The same 15-character cap is set on all three fields, so typed text normally can't
		// exceed the limit checkLengthvalue enforces.
		oldPass.setFilters(inputF);
		newPass.setFilters(inputF);
		againPass.setFilters(inputF);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		btnEdit = (Button)findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
	}
	/**
	 * Input is capped at 15 characters, and checkLengthvalue accepts up to the same 15.
	 */
	InputFilter[] inputF = {new InputFilter.LengthFilter(15)};
	/**
	 * Empty text passes here (length 0); emptiness of the new password is rejected later in
	 * onClick.
	 */
	boolean checkLengthvalue(String values){
		if(values.length()<=15)
			return true;
		else return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}


	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btnSave:
			// If any field exceeds 15 characters, the click does nothing and shows no message.
			if(this.checkLengthvalue(oldPass.getText().toString())&&
					this.checkLengthvalue(newPass.getText().toString())&&
					this.checkLengthvalue(againPass.getText().toString())){
			// The old password is checked only against the locally kept StreamData.Password before
			// any request is sent; a mismatch shows password_error.
			if (oldPass.getText().toString().equals(StreamData.Password)) {
				if(!TextUtils.isEmpty(newPass.getText().toString())){
					// The first check rejects an empty entry and this one rejects whitespace only,
					// e.g. "   " passes the first but fails here. The text sent is still
					// untrimmed.
					if(!TextUtils.isEmpty(newPass.getText().toString().trim())){
				// Exact comparison, so a trailing space in only one field counts as different and
				// gives different_password.
				if (newPass.getText().toString().equals(againPass.getText().toString())) {
					showProgress.show();
					ClientCore clientCore = ClientCore.getInstance();
					// Sends the stored password as the old one and the confirmation text as the
					// new one. The progress dialog stays up until handler receives a result.
					clientCore.modifyUserPassword(StreamData.Password, againPass.getText().toString(), new Handler(){

						@Override
						public void handleMessage(Message msg) {
							ResponseCommon responseCommon = (ResponseCommon)msg.obj;
							// A missing response or header is a failure; msg.what is logged as the
							// error.
							if(responseCommon!=null&&responseCommon.h!=null){
								// Only header code 200 counts as success; any other code is logged
								// and reported as SAVE_ERROE.
								if(responseCommon.h.e==200){
									handler.sendEmptyMessage(SAVE_OK);
								}else{
									Log.e("modifyUserPassword", "修改密码失败!code="+responseCommon.h.e);
									handler.sendEmptyMessage(SAVE_ERROE);
								}
							}else{
								Log.e("modifyUserPassword","修改密码失败! error="+msg.what);
								handler.sendEmptyMessage(SAVE_ERROE);	
							}
							super.handleMessage(msg);
						}

					});
				} else {
					Toast.makeText(AcChangPassword.this,getResources().getString(R.string.different_password), Toast.LENGTH_SHORT).show();
				}
					}
					else Show.toast(AcChangPassword.this, R.string.password_error);
				}
				else Show.toast(AcChangPassword.this, R.string.password_error);
			}else{
				Toast.makeText(AcChangPassword.this,getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
			}
			}
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

}
