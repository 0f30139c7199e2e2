/*
 * Loads the account details for StreamData.UserName and fills the user id, e-mail and phone
 * fields, with the password row hidden. A progress dialog is shown while ClientCore.queryUserInfo
 * runs. The reply goes to an anonymous Handler, which forwards to the handler field: what 0 with
 * the response on code 200, or what 1 on any failure. The handler field dismisses the dialog, then
 * either fills the fields or shows a toast and finishes the screen.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.StreamData;
import com.landaria.R;

/**
 * 展示个人信息
 */

@SuppressLint("HandlerLeak")
public class AcShowCountInformation extends Activity implements View.OnClickListener {

    private EditText  email, phone,userId;

    private ShowProgress pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_show_count_info);
        userId = (EditText) findViewById(R.id.userId);
        email = (EditText) findViewById(R.id.e_mail);
        phone = (EditText) findViewById(R.id.phone);
        findViewById(R.id.rl_pwd).setVisibility(View.GONE);
        findViewById(R.id.back_btn).setOnClickListener(this);
        initeClinetAndDate(this);
    }

    public void initeClinetAndDate(Context context)
    {
        // The dialog is created once and reused if this method runs again.
        if(pd==null)
            pd = new ShowProgress(this);
        pd.show();
        ClientCore client = ClientCore.getInstance();
        // This reply Handler is created on the main thread, so it and the handler field both run
        // there and may touch views.
        client.queryUserInfo(context, StreamData.UserName, new Handler(){

            @Override
            public void handleMessage(Message msg) {
                ResponseQueryUserInfo response = (ResponseQueryUserInfo)msg.obj;
                if (response != null && response.h!=null)
                {
                    if (response.h.e == 200)
                    {
                        handler.sendMessage(Message.obtain(handler,0,response));
                    }
                    else if(response.h.e == 406)
                    {
                        // Code 406 and every other non-200 code take the same path and finish the
                        // screen.
                        handler.sendEmptyMessage(1);
                    }
                    else
                    {
                        Log.e("showCount", "查找账户信息失败!code="+response.h.e);
                        handler.sendEmptyMessage(1);
                    }
                }
                else
                {
                    Log.e("showCount", "查找账户信息失败! error="+msg.what);
                    handler.sendEmptyMessage(1);
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Created by the field initializer when the activity is constructed; it dismisses pd, which
     * initeClinetAndDate sets before any reply can be forwarded here.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            pd.dismiss();
            switch (msg.what) {
                case 0:
                    ResponseQueryUserInfo userInfo = (ResponseQueryUserInfo)msg.obj;

                    // A 200 reply without a body only dismisses the dialog, leaving the fields
                    // blank and the screen open.
                    if(userInfo != null && userInfo.b!=null)
                    {
                        Log.d("CountMessage","userID = "+userInfo.b.user_name+";E-mail = "
                                +userInfo.b.email+";Phone = "+userInfo.b.user_phone);
                        // The user id shown is the locally stored StreamData.UserName, not
                        // user_name from the reply.
                        userId.setText(StreamData.UserName);
                        email.setText(userInfo.b.email);
                        if(TextUtils.isEmpty(userInfo.b.user_phone))
                        {
                            // An empty phone number is shown as a hint rather than as text, so the
                            // field itself stays empty.
                            phone.setHint("注册时未填写");
                        }
                        else
                        {

                            phone.setText(userInfo.b.user_phone);
                        }

                        Show.toast(getApplicationContext(), "userID = " + StreamData.UserName + ";" + "E-mail = "
                        +userInfo.b.email+";"+"Phone = "+userInfo.b.user_phone);
                    }
                    break;
                case 1:
                    Log.d("CountMessage","this is count message case 1");
                    Show.toast(getApplicationContext(), "this is count message case 1");
                    finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
