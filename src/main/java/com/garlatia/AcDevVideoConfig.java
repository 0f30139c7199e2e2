/*
 * Reads and edits a device's recording settings for channel 0. onCreate finds the node by the
 * intent's "currentId", wires the views and calls getData(0). getData sends a read request
 * (Operation 2, Request_Type 0) through PlayerClient.CallCustomFunc on a worker thread and posts
 * the parsed DevVideoInfo as GET_SUCCESS. The handler fills the spinner and length field. Save
 * copies them back into the same devVideoInfo, and sendData(0) sends it as a set request
 * (Request_Type 1). A failed read or a successful save closes the screen; a failed save leaves it
 * open for another try.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevVideoInfo;
import com.garlatia.entity.json.DevVideoInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

public class AcDevVideoConfig extends Activity implements View.OnClickListener
{
	public static final int GET_FAILED = 1;
	public static final int GET_SUCCESS = 2;
	public static final int SET_FAILED = 3;
	public static final int SET_SUCCESS = 4;
	/**
	 * Created in getData and reused by sendData, so sendData depends on getData having run first.
	 */
	public ShowProgress pd;
	
	private AppMain appMain;
	/** the device node ("currentId"), its recording settings as read, and the views that edit them */
	PlayNode curNode;
	DevVideoInfo devVideoInfo;
	Spinner spRecState;
	EditText edLength;
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Every result closes the progress dialog; the isShowing check avoids dismissing one
			// that is already closed.
			if(pd!=null && pd.isShowing()){
				pd.dismiss();
			}
			
			switch (msg.what)
			{
			case GET_SUCCESS:
				// RecStatel is used directly as the spinner position, so its values must be valid
				// indexes into the spinner's list.
				devVideoInfo = (DevVideoInfo) msg.obj;
				spRecState.setSelection(devVideoInfo.RecStatel);
				edLength.setText(String.valueOf(devVideoInfo.Length));
				break;
			case GET_FAILED:
				Show.toast(AcDevVideoConfig.this, R.string.get_failed);
				finish();
				break;
			case SET_SUCCESS:
				Show.toast(AcDevVideoConfig.this, R.string.set_ok);
				finish();
				break;
			case SET_FAILED:
				Show.toast(AcDevVideoConfig.this, R.string.set_fail);
				break;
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
		// Null when no node in the app's list matches the id; getData then reports GET_FAILED
		// without calling the device.
		curNode = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getStringExtra("currentId"));

		
		initView();
		
		getData(0);
	}
	
	void initView()
	{
		findViewById(R.id.video_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_video_save).setOnClickListener(this);
		spRecState = (Spinner) findViewById(R.id.sp_record_state);
		edLength = (EditText) findViewById(R.id.ed_record_length);
		
		initEvent();
	}
	
	void initEvent()
	{
		

		
	}
	

	/**
	 * iChNo becomes Value.Channel in the request; both callers pass 0.
	 */
	private void getData(final int iChNo)
	{
		pd = new ShowProgress(this);
		pd.show();
		new Thread()
		{
			@Override
			public void run()
			{
				PlayerClient pc = appMain.getPlayerclient();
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
				 jsonObject.put("Operation", funcID);
				 jsonObject.put("Request_Type", type);
				 JSONObject valueObject=new JSONObject();
                    valueObject.put("Channel",channel);
				 jsonObject.put("Value", valueObject);

				 inputJson = jsonObject.toString();


				 // the recording settings: command 0x233333, Operation 2
				 ret = curNode == null ? null : pc.CallCustomFunc(curNode.getDeviceId(), 2306867, inputJson.getBytes());


				 if (ret != null) {

					 String jsonString = new String(ret).trim();
					 Log.d("ConfigTest", "CallCustomFunc:" + jsonString);
					 DevVideoInfoRet devVideoInfoRet = JSON.parseObject(jsonString, DevVideoInfoRet.class);
					 // Only Result 1 counts. The Result 200 branch is empty and falls through to
					 // GET_FAILED like any other value.
					 if (devVideoInfoRet!=null && devVideoInfoRet.Result == 1) { //成功
						 handler.sendMessage(handler.obtainMessage(GET_SUCCESS, devVideoInfoRet.Value));
						 return;
					 }else if(devVideoInfoRet!=null && devVideoInfoRet.Result == 200){

					 }

				 }
				 // Reached for a null reply, JSON that parses to null, or any Result other than 1.
				 handler.sendEmptyMessage(GET_FAILED);
			}
			
		}.start();
	}
	
	private void sendData(final int iChNo)
	{		
		// No new dialog is made here; the one from getData is shown again.
		pd.show();
		new Thread()
		{
			@Override
			public void run()
			{
				PlayerClient pc = appMain.getPlayerclient();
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
                JSONObject valueObject=new JSONObject();
                valueObject.put("Channel",channel);
                // These values are read on the worker thread from devVideoInfo as onClick left it:
                // Length and RecStatel as edited, WeekSect as read.
                valueObject.put("Length", devVideoInfo.Length);
                valueObject.put("RecStatel", devVideoInfo.RecStatel);
                // the schedule goes back as it was read
                valueObject.put("WeekSect", devVideoInfo.WeekSect);
                jsonObject.put("Value", valueObject);

                String inputJson = jsonObject.toString();
                ret = pc.CallCustomFunc(curNode.getDeviceId(), 2306867, inputJson.getBytes());
                if (ret != null) {
                    String jsonString = new String(ret).trim();
                    Log.d("ConfigTest", "CallCustomFunc:" + jsonString);
                    DevVideoInfoRet devVideoInfoRet = JSON.parseObject(jsonString, DevVideoInfoRet.class);
                    // As with reading, only Result 1 counts as success, and SET_SUCCESS closes the
                    // screen.
                    if (devVideoInfoRet!=null && devVideoInfoRet.Result == 1) { //成功
                        handler.sendEmptyMessage(SET_SUCCESS);
                        return;
                    }else if(devVideoInfoRet!=null && devVideoInfoRet.Result == 200){

                    }

                }
                handler.sendEmptyMessage(SET_FAILED);
			}
			
		}.start();
	}	

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.video_back_btn:
			finish();
			break;
		case R.id.btn_video_save:
			// nothing to save before the settings were read
			if (devVideoInfo == null) {
				break;
			}
			// The spinner position is stored as RecStatel, mirroring how the handler set the
			// selection.
			devVideoInfo.RecStatel = spRecState.getSelectedItemPosition();
			try {
				// For example, " 30 " becomes 30, while "" or "3a" throws, shows a toast and skips
				// sending. The RecStatel just copied stays in devVideoInfo either way.
				devVideoInfo.Length = Integer.parseInt(edLength.getText().toString().trim());
			} catch (NumberFormatException e) {
				Show.toast(this, R.string.record_length_invalid);
				break;
			}
			sendData(0);
			break;

		default:
			break;
		}
	}

	
	

}
