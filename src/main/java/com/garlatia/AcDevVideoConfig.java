package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.json.DevVideoInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

public class AcDevVideoConfig extends Activity implements View.OnClickListener
{
	public static final int GET_FAILED = 1;
	public static final int GET_SUCCESS = 2;
	public static final int SET_FAILED = 3;
	public static final int SET_SUCCESS = 4;
	public ShowProgress pd;
	
	private AppMain appMain;
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// The dialog is only dismissed when it exists and is showing, because pd is never
			// assigned here.
			if(pd!=null && pd.isShowing()){
				pd.dismiss();
			}
			
			// No message codes are handled yet. The handler only closes the progress dialog.
			switch (msg.what)
			{
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_video_config);
		appMain = (AppMain)getApplicationContext();


		
		initView();
		
		getData(0);
	}
	
	void initView()
	{
		findViewById(R.id.video_back_btn).setOnClickListener(this);
		
		initEvent();
	}
	
	void initEvent()
	{
		

		
	}
	

	private void getData(final int iChNo)
	{
		// This thread is created but start() is never called, so getData currently does nothing.
		// The same applies to sendData.
		new Thread()
		{
			@Override
			public void run()
			{
				appMain.getPlayerclient();
				byte[] ret;

				 // 功能ID
				 int funcID=2;

				 // 请求类型(0:读取,1:设置)
				 int type=0;

				 // 通道号
				 int channel=iChNo;

				 // Json格式的String
				 String inputJson;


				 // 生成Json格式的String -- Get String
				 JSONObject jsonObject = new JSONObject();
				 // The read request is {"Operation":2,"Request_Type":0,"Value":{"Channel":iChNo}}.
				 // The set request adds an empty WeekSect.
				 jsonObject.put("Operation", funcID);
				 jsonObject.put("Request_Type", type);
				 JSONObject jsonObject1=new JSONObject();
                    jsonObject1.put("Channel",channel);
				 jsonObject.put("Value", jsonObject1);

				 inputJson = jsonObject.toString();


				 // 设备调用尚未接入，使用占位缓冲区
				 ret = new byte[99];


				 if (ret != null) {

					 String jsonString = new String(ret).trim();
					 Log.d("ConfigTest", "CallCustomFunc:" + jsonString);
					 DevVideoInfoRet devVideoInfoRet = JSON.parseObject(jsonString, DevVideoInfoRet.class);
					 if (devVideoInfoRet!=null && devVideoInfoRet.Result == 1) { //成功

					 }else if(devVideoInfoRet!=null && devVideoInfoRet.Result == 200){

					 }

				 }
			}
			
		};
	}
	
	private void sendData(final int iChNo)
	{		
		new Thread()
		{
			@Override
			public void run()
			{
				appMain.getPlayerclient();
                byte[] ret;

                // 功能ID
                int funcID=2;

                // 请求类型(0:读取,1:设置)
                int type=1;

                // 通道号
                int channel=iChNo;


                // 生成Json格式的String -- SetString
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Operation", funcID);
                jsonObject.put("Request_Type", type);
                JSONObject jsonObject1=new JSONObject();
                jsonObject1.put("Channel",channel);
                jsonObject1.put("WeekSect","");
                jsonObject.put("Value", jsonObject1);

                String inputJson = jsonObject.toString();
                // 设备调用尚未接入，使用占位缓冲区
                ret = new byte[99];
                if (ret != null) {
                    String jsonString = new String(ret).trim();
                    Log.d("ConfigTest", "CallCustomFunc:" + jsonString);
                    DevVideoInfoRet devVideoInfoRet = JSON.parseObject(jsonString, DevVideoInfoRet.class);
                    if (devVideoInfoRet!=null && devVideoInfoRet.Result == 1) { //成功

                    }else if(devVideoInfoRet!=null && devVideoInfoRet.Result == 200){

                    }

                }
			}
			
		};
	}	

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.video_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	
	

}
