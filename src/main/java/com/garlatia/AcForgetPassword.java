/*
 * Sends a password reset request for an account name. The screen is prefilled from the intent's
 * "user". On the find button the typed text goes to ClientCore.resetUserPassword with a language
 * code. The reply handler turns the header code into a toast, or on code 200 into a dialog that
 * closes the activity when confirmed. user is overwritten with the typed text before sending, so
 * the dialog names the account actually submitted.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.Utility;
import com.landaria.R;

public class AcForgetPassword extends Activity implements View.OnClickListener {

    EditText etUser;
    String user, retUser;

    private ShowProgress pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_forget_password);
        user = getIntent().getStringExtra("user");
        etUser = (EditText) findViewById(R.id.et_user);
        // Appending "" turns a missing extra into the text "null" in the field.
        etUser.setText(user + "");
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_find_pass).setOnClickListener(this);

        pd = new ShowProgress(this);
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
            case R.id.btn_find_pass:
                String inputEmail = etUser.getText().toString();
                user = inputEmail;
                // Only a zero-length entry is rejected; text made only of spaces is sent as typed.
                if (TextUtils.isEmpty(inputEmail)) {
                    Show.toast(this, R.string.input_not_empty);
                    return;
                }


                pd.setMessage(R.string.find_pass_btn);
                pd.show();

                ClientCore clientCore = ClientCore.getInstance();
                // The language code is 2 when Utility.isZh reports Chinese, otherwise 1.
                clientCore.resetUserPassword(inputEmail, Utility.isZh(this) ? 2 : 1, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Every reply closes the progress dialog before its code is checked.
                        pd.dismiss();
                        ResponseCommon react = (ResponseCommon) msg.obj;
                        // A missing response or header counts as failure. Code 200 opens the
                        // confirmation dialog, 406 reports an unknown user name, and any other
                        // code is logged and shown as failure.
                        if (react == null || react.h == null) {
                            Log.e("resetUserPassword", "发送重置密码失败! error=" + msg.what);
                            Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
                        } else if(react.h.e == 200) {
                            resetSuccess();
                        }else if(react.h.e == 406){
                            //用户名不存在
                            Show.toast(AcForgetPassword.this, R.string.username_nonexistent);
                        }else {
                            Log.e("resetUserPassword", "发送重置密码失败!code=" + react.h.e);
                            Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
                        }
                        super.handleMessage(msg);
                    }
                });
                break;
        }
    }

    void resetSuccess() {
        // The account name last submitted is placed into the send_email format to build the dialog
        // text.
        String message = String.format(getString(R.string.send_email), user);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming both closes the dialog and finishes the activity, so the user returns
                // to the previous screen.
                dialog.dismiss();
                AcForgetPassword.this.finish();
            }
        };
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.positive, listener).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
