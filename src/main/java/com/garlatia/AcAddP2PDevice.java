/*
 * In modify mode, onCreate fills the form from the node that "currentId" names in the
 * application's node list. save checks the fields in order and sends either modifyNodeInfo or
 * addNodeInfo through the ClientCore singleton, and a ResultHandler reads the answer. When a
 * recorder's channel count changed, the handler sends a second request, modifyDevNum, and only
 * that answer closes the screen. modifyNode, modifyInfo and oldChannels are set once in onCreate
 * and then read by save and the handler.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.NodeType;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

/**
 * Adds a device reached by its umid to the account's device list, or with "isModify" edits the
 * node "currentId": name, umid, user, password and channel count. A device with one channel is
 * added as a camera, one with more as a recorder with a channel node each. Ends with RESULT_OK
 * once the server has stored it.
 */
public class AcAddP2PDevice extends Activity {

	/**
	 * Vendor id sent for a new node, and for a modified node whose connection details could not be
	 * read.
	 */
	private static final int VENDOR_ID = 1009;

	EditText etName, etUmid, etUser, etPassword, etChannels;
	AppMain appMain;
	boolean isModify;
	PlayNode modifyNode;
	TDevNodeInfor modifyInfo;
	/**
	 * Stays 1 unless the node is a recorder; then it is the number of its child nodes, which the
	 * handler compares with the entered count.
	 */
	int oldChannels = 1;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		appMain = (AppMain) getApplication();
		etName = (EditText) findViewById(R.id.et_user_alias);
		etUmid = (EditText) findViewById(R.id.et_umid);
		etUser = (EditText) findViewById(R.id.et_user_name);
		etPassword = (EditText) findViewById(R.id.et_user_password);
		etChannels = (EditText) findViewById(R.id.et_channels);
		showProgress = new ShowProgress(this);

		isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getStringExtra("currentId"));
			if (modifyNode != null) {
				((TextView) findViewById(R.id.title_name)).setText(R.string.modify_device_paramete);
				// When this is null the umid, user and password fields stay empty, and save falls
				// back to VENDOR_ID and stream type 1.
				modifyInfo = TDevNodeInfor.changeToTDevNodeInfor(modifyNode.getDeviceId(), modifyNode.node.iConnMode);
				etName.setText(modifyNode.getName());
				if (modifyInfo != null) {
					etUmid.setText(modifyInfo.pDevId);
					etUser.setText(modifyInfo.pDevUser);
					etPassword.setText(modifyInfo.pDevPwd);
				}
				if (modifyNode.IsDvr()) {
					oldChannels = CommonData.GetDevChildrenList(modifyNode, appMain.getNodeList()).size();
				}
				etChannels.setText(String.valueOf(oldChannels));
				// Only a recorder has a channel count to change.
				etChannels.setEnabled(modifyNode.IsDvr());
			} else {
				isModify = false;
			}
		}

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		String name = etName.getText().toString().trim();
		String umid = etUmid.getText().toString().trim();
		String user = etUser.getText().toString().trim();
		String password = etPassword.getText().toString();
		int channels = 0;
		// Text that is not a whole number, such as "" or "4a", becomes 0 and is then rejected by
		// the range check.
		try {
			channels = Integer.parseInt(etChannels.getText().toString().trim());
		} catch (NumberFormatException e) {
			channels = 0;
		}
		if (TextUtils.isEmpty(name)) {
			etName.setError(getString(R.string.input_not_empty));
			etName.requestFocus();
		} else if (TextUtils.isEmpty(umid)) {
			etUmid.setError(getString(R.string.input_not_empty));
			etUmid.requestFocus();
		} else if (TextUtils.isEmpty(user)) {
			etUser.setError(getString(R.string.enter_user_name));
			etUser.requestFocus();
		} else if (channels < 1 || channels > 32) {
			Show.toast(this, R.string.over_maxchannel);
		} else {
			showProgress.show();
			ClientCore clientCore = ClientCore.getInstance();
			if (isModify) {
				// The node keeps its own type and id type. The channel count is not part of this
				// request; it goes to the handler for a possible modifyDevNum.
				clientCore.modifyNodeInfo(modifyNode.node.dwNodeId, name, modifyNode.node.iNodeType,
						modifyNode.node.id_type, modifyInfo == null ? VENDOR_ID : modifyInfo.dwVendorId, umid, "", 0,
						user, password, channelNo(), modifyInfo == null ? 1 : modifyInfo.streamtype, "", 1,
						new ResultHandler(channels));
			} else {
				int nodeType = channels == 1 ? NodeType.CAMERA : NodeType.DVR;
				// The count goes in this request itself, so the handler gets -1 and never sends a
				// second request.
				clientCore.addNodeInfo(name, "0", nodeType, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD,
						VENDOR_ID, umid, "", 0, user, password, channels, 0, 1, 0, 0, new ResultHandler(-1));
			}
		}
	}

	/**
	 * The channel number kept by a modified node: its own for a camera, 0 for a recorder.
	 */
	int channelNo() {
		return modifyInfo == null || modifyNode.IsDvr() ? 0 : modifyInfo.iChNo;
	}

	/**
	 * Reads the server's answer. newChannels, when not -1, is the recorder's channel count to
	 * store after its connection was modified.
	 */
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		final int newChannels;

		ResultHandler(int newChannels) {
			this.newChannels = newChannels;
		}

		@Override
		public void handleMessage(Message msg) {
			ResponseCommon response = (ResponseCommon) msg.obj;
			// A failure is a null reply, a missing header or any code other than 200; when there
			// is no code, the log shows msg.what instead.
			if (response == null || response.h == null || response.h.e != 200) {
				Log.e("AcAddP2PDevice", "save failed: " + (response == null || response.h == null ? "error=" + msg.what
						: "code=" + response.h.e));
				showProgress.dismiss();
				Show.toast(AcAddP2PDevice.this, isModify ? R.string.modify_failed : R.string.add_failed);
				return;
			}
			// Example: a recorder shown with 4 channels and saved with 8 sends modifyDevNum with 8
			// and a handler given -1, so that answer ends the screen; a count left at 4 skips this
			// step.
			if (isModify && modifyNode.IsDvr() && newChannels != -1 && newChannels != oldChannels) {
				ClientCore.getInstance().modifyDevNum(modifyNode.node.dwNodeId, modifyNode.node.sDevId, newChannels,
						new ResultHandler(-1));
				return;
			}
			showProgress.dismiss();
			Show.toast(AcAddP2PDevice.this, isModify ? R.string.modify_success : R.string.add_success);
			setResult(RESULT_OK);
			finish();
		}
	}
}
