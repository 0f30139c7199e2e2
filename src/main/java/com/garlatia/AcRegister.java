/*
 * Handles new-account registration: onClick reads the form, checks it in a fixed order and stops
 * at the first failing check. Only a fully valid form shows the progress dialog and calls regist.
 * regist sends the request through ClientCore and handles the reply in a Handler, which closes the
 * progress dialog and either ends the activity with a result or shows an error toast.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

public class AcRegister extends Activity implements View.OnClickListener {
	public EditText userName;
	public EditText password;
	public EditText phone;
	public EditText email;
	public EditText confirm;
	private TextView tv_showpro;
	AppMain appMain;
	public String name;
	public String pass;
	public String pho;
	public String ema;
	public String con;
	private ShowProgress pd;
	private TextView tv_have;
	private CheckBox cb_isSure;

	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 0x00000003;
	/**
	 * Kept in step with the agreement checkbox; registration is blocked while it is false.
	 */
	private boolean isSure = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		appMain = (AppMain) getApplicationContext();

		userName = (EditText) findViewById(R.id.et_user);
		password = (EditText) findViewById(R.id.et_pass);
		confirm = (EditText) findViewById(R.id.et_pass_confirm);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.et_email);
		tv_showpro = (TextView) findViewById(R.id.tv_showpro);
		tv_showpro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//隐私协议
		tv_showpro.setOnClickListener(AcRegister.this);
		tv_have = (TextView) findViewById(R.id.tv_back);
		tv_have.setText(Html.fromHtml("<u>" + getString(R.string.have_account_to_back) + "</u>"));

		cb_isSure = findViewById(R.id.ck_register_sure);

		cb_isSure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					isSure = true;
				}else {
					isSure = false;
				}
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(AcRegister.this);
		tv_have.setOnClickListener(AcRegister.this);

		findViewById(R.id.btn_register).setOnClickListener(AcRegister.this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_showpro:
			//隐私协议
			Intent it = new Intent(AcRegister.this, AcProtocol.class);
			startActivity(it);
			break;

		case R.id.tv_back:// 已有账号
			finish();
			break;
		case R.id.btn_register:
			name = userName.getText().toString();
			pass = password.getText().toString();
			pho = phone.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();

			// Email emptiness is checked before the agreement box and the other fields, so an
			// empty email hides every other error.
			if (TextUtils.isEmpty(ema)) {
				Show.toast(AcRegister.this, R.string.input_not_empty);
				return;
			}

			if(!isSure){
				Show.toast(getApplicationContext(), getResources().getString(R.string.privacy_hint));
				cb_isSure.requestFocus();
				return;
			}
			// Phone is never checked and may be empty; it is passed through as typed.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)
					|| TextUtils.isEmpty(con)) {
				Show.toast(AcRegister.this, R.string.input_not_empty);
				break;
			} else if (pass.length() < 6) {
				password.setError(getResources().getString(
						R.string.error_invalid_password));
				password.requestFocus();
				return;
			} else if (!con.equals(pass)) {
				confirm.setError(getResources().getString(
						R.string.pass_not_match));
				confirm.requestFocus();
				return;
			} else if (!ema.contains("@")) {
				email.setError(getString(R.string.error_invalid_email));
				email.requestFocus();
				return;
			} else {

				// The progress dialog is created once and reused on later attempts; regist's
				// handler relies on it having been created here.
				if (pd == null)
					pd = new ShowProgress(AcRegister.this);
				pd.show();
				// The nickname and card arguments are always empty strings from this form.
				regist(name, pass, ema, "", pho, "");
				break;
			}
		default:
			break;
		}
	}

	public void regist(final String aUserId, String aPassword,
			String sEmail, // 邮箱
			String sNickname, // 个性昵称
			String sPhone, // 手机号码
			String sCard) {
		ClientCore clientCore = ClientCore.getInstance();
		clientCore.registeredUser(aUserId, aPassword, sEmail, sNickname, sPhone, sCard,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						AcRegister.this.pd.dismiss();
						ResponseCommon rc = (ResponseCommon) msg.obj;
						// A missing response or missing header is treated as failure, and msg.what
						// is logged as the error code.
						if (rc == null || rc.h == null) {
							Log.e("registeredUser", "注册失败! error=" + msg.what);
							Show.toast(AcRegister.this,
									R.string.register_unsuccess);
							return;
						}
						// Only code 200 closes the screen; 409 and every other code leave the form
						// open so the user can edit it and try again.
						if (rc.h.e == 200)// 409.用户名已经存在 200.成功
						{
							Show.toast(AcRegister.this, R.string.register_success);
							Intent intent = new Intent();
							intent.putExtra("name", aUserId);
							// The caller gets the new user name in the "name" extra.
							setResult(RESULT_OK, intent);
							AcRegister.this.finish();
						} else if (rc.h.e == 409) {
							Show.toast(AcRegister.this, R.string.user_name_already_exists);
						} else {
							Log.e("registeredUser", "注册失败!code=" + rc.h.e);
							Show.toast(AcRegister.this, R.string.register_unsuccess);
						}
					}
				});
	}
}
