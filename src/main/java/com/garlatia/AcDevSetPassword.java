/*
 * Lets the user change a device's login password and then stores the new password in the device's
 * node record. onClick checks that the new and repeated entries match, then calls
 * PlayerClient.CameraSetPassword on a worker thread. The result reaches the handler as SAVE_OK,
 * REJECT_ACCESS or SAVE_ERROE. On success the handler finds the node by the intent's "nodeId" and
 * calls ClientCore.modifyNodeInfo, and the activity finishes when that reply arrives. oldPassword
 * and newPassword are fields written on the UI thread and read by the worker thread and the
 * handler.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

public class AcDevSetPassword extends Activity implements View.OnClickListener,View.OnFocusChangeListener {

	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;
	/**
	 * Also the raw value CameraSetPassword returns for a refused login, so the worker passes it on
	 * under the same code.
	 */
	public static final int REJECT_ACCESS = 111;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog closes for every code, and any code other than SAVE_ERROE or
			// REJECT_ACCESS counts as success.
			showProgress.dismiss();
			if (msg.what == SAVE_ERROE) {
				Show.toast(AcDevSetPassword.this, R.string.modify_failed);
			} else if(msg.what == REJECT_ACCESS){
				Show.toast(AcDevSetPassword.this, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			}else {
				Show.toast(AcDevSetPassword.this, R.string.modify_success);
				ClientCore clientCore = ClientCore.getInstance();
				// The record to update comes from the intent's "nodeId", while the password call
				// used "currentId"; both ids come from the starting intent.
				modifyNode = CommonData.getPlayNode(appMain.getNodeList(), nodeId);

				// 前后台交互用于记录密码的变化
				TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(modifyNode.getDeviceId(),modifyNode.node.iConnMode);
				TFileListNode tFileListNode = modifyNode.node;

				// 在这里调用后台修改节点信息的接口
				int dev_ch_no = 0;
				// Once the device accepts the new password, the stored node record is updated to
				// match. The activity ends with RESULT_OK even when this update fails, which is
				// said in a message.
				clientCore.modifyNodeInfo(tFileListNode.dwNodeId,modifyNode.getName(), tFileListNode.iNodeType,tFileListNode.id_type,tFileListNode.usVendorId,
						info.pDevId,info.pAddress,info.devport,info.pDevUser, newPassword, dev_ch_no, info.streamtype, "", 1, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								ResponseCommon react = (ResponseCommon) msg.obj;
								// A missing response or header and a header code other than 200
								// are treated alike: they are logged with the code and shown as a
								// failure toast.
								if (react == null || react.h == null) {
									Log.e("modifyNodeInfo", " 修改设备设备失败! error=" + msg.what);
									Show.toast(AcDevSetPassword.this, R.string.modify_failed);
								}else if(react.h.e != 200) {
									Log.e("modifyNodeInfo", " 修改设备设备失败!code=" + react.h.e);
									Show.toast(AcDevSetPassword.this, R.string.modify_failed);
								}
								setResult(Activity.RESULT_OK);
								finish();
								super.handleMessage(msg);
							}
						});
			}
		}
	};

	private Button btnBack;
	private Button btnEdit;
	private EditText oldPass;
	private EditText newPass;
	private EditText againPass;
	private String deviceId;
	private String nodeId;
	private String oldPassword;
	private String newPassword;

	AppMain appMain;
	ShowProgress showProgress;

    private PlayNode modifyNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = getIntent().getStringExtra("currentId");
		nodeId = getIntent().getStringExtra("nodeId");
		appMain = (AppMain)getApplicationContext();
		setContentView(R.layout.ac_dev_set_password);
		btnBack = (Button)findViewById(R.id.back_btn);
		oldPass = (EditText)findViewById(R.id.old_password);
		newPass = (EditText)findViewById(R.id.new_password);
		againPass = (EditText)findViewById(R.id.again_password);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		btnEdit = (Button)findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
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
		case R.id.btnSave:
			String tempNew = newPass.getText().toString();
			String tempAgain = againPass.getText().toString();
			
			// The entries are compared untrimmed but sent trimmed, so entries that differ only in
			// spaces are rejected, and matching entries are sent without their surrounding spaces.
			if (tempNew.equals(tempAgain)) {
				// Shown before the worker starts and closed by the handler whatever the result.
				showProgress.show();
				oldPassword = oldPass.getText().toString().trim();
				newPassword = newPass.getText().toString().trim();
				new Thread(){
					@Override
					public void run() {
						PlayerClient playerclient = appMain.getPlayerclient();
						// The device user comes from the starting intent's "devuser" extra and is
						// read on the worker thread.
						String devUser = getIntent().getStringExtra("devuser");
						int response = playerclient.CameraSetPassword(deviceId, devUser, oldPassword, newPassword);
						// Only 1 counts as success. REJECT_ACCESS is matched by value, and every
						// other response becomes SAVE_ERROE.
						if (response == 1)
							handler.sendEmptyMessage(SAVE_OK);
						else if (response == REJECT_ACCESS)
							handler.sendEmptyMessage(REJECT_ACCESS);
						else
							handler.sendEmptyMessage(SAVE_ERROE);
					}
				}.start();
			}else {
				// On a mismatch nothing is sent to the device.
				Toast.makeText(this, getResources().getString(R.string.different_password), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}



	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}

}
