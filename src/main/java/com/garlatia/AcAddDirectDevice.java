/*
 * Form for adding or editing a device that is reached directly by address, port, user and
 * password, placed under a parent directory of the node tree. In add mode addAddress checks the
 * fields and sends the device to the server through ClientCore; the reply becomes code 0 or 1 for
 * hander. In modify mode the node's connection info is decoded into info and shown in the fields.
 * checkValue validates the fields and writes them back into info, then EditThread calls Edit off
 * the main thread and reports EDIT_OK or EDIT_FAIL. The channel spinner fills the channel field,
 * and the stream type comes back from AcStreamSelect.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.NodeType;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

public class AcAddDirectDevice extends Activity implements AdapterView.OnItemSelectedListener {

    private EditText etalias;
    private EditText etaddress;
    private EditText etport;
    private EditText etuser;
    private EditText etpassword;
    private EditText etchannel;
    private TextView tvChannels;
    private CheckBox cbChannel;
    Spinner spchannel;
    private ArrayAdapter<Integer> adapter;
    private TextView tvstream;
    private TextView titleName;
    /**
     * Connection details decoded from the node being modified; set only in modify mode, then
     * updated by checkValue and read by Edit.
     */
    private TDevNodeInfor info;
    private ShowProgress progressDialog;
    /**
     * hander codes for the modify path; the add path uses 0 and 1, so these must stay distinct
     * from those.
     */
    private final int EDIT_FAIL = 3;
    private final int EDIT_OK = 2;
    /**
     * Parent directory id from the parentId extra, resolved against the node list only when
     * adding.
     */
    String currentParent = "";
    /**
     * Stream requested from the device: 1 is the sub stream and any other value the main stream,
     * matching the label chosen in onActivityResult.
     */
    int streamType = 1;
    AppMain appMain;
    boolean isModify;
    PlayNode modifyNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_direct_device);
        currentParent = getIntent().getStringExtra("parentId");
        isModify = getIntent().getBooleanExtra("isModify", false);
        titleName = (TextView) findViewById(R.id.title_name);
        appMain = (AppMain) getApplication();
        etalias = (EditText) findViewById(R.id.et_user_alias);
        etport = (EditText) findViewById(R.id.et_port);
        etaddress = (EditText) findViewById(R.id.et_ip_address);
        etuser = (EditText) findViewById(R.id.et_user_name);
        etpassword = (EditText) findViewById(R.id.et_user_password);
        etchannel = (EditText) findViewById(R.id.et_channels);
        spchannel = (Spinner) findViewById(R.id.sp_channels);
        tvstream = (TextView) findViewById(R.id.et_stream);
        tvChannels = (TextView) findViewById(R.id.et6);
        cbChannel = (CheckBox) findViewById(R.id.ck_channels);
        if (isModify) {
            String deviceId = getIntent().getStringExtra("currentId");
            modifyNode = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
            // The connection fields are decoded from the device id and the node's connection mode;
            // the alias field takes the node name and the other fields take the decoded values.
            info = TDevNodeInfor.changeToTDevNodeInfor(modifyNode.getDeviceId(), modifyNode.node.iConnMode);
            titleName.setText(getString(R.string.modify_device_paramete));
            etalias.setText(modifyNode.getName() + "");
            etaddress.setText(info.pAddress + "");
            etport.setText(info.devport + "");
            etuser.setText(info.pDevUser + "");
            etpassword.setText(info.pDevPwd + "");
        }
        progressDialog = new ShowProgress(this);
        // Checking the box switches the label to the device max-channel text and shows the
        // spinner; unchecking hides the spinner and restores the channel-number label, leaving the
        // channel field as it is.
        cbChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    tvChannels.setText(getString(R.string.maxchannel_dev));
                    spchannel.setVisibility(View.VISIBLE);
                } else {
                    tvChannels.setText(getString(R.string.maxchannel_num));
                    spchannel.setVisibility(View.GONE);
                }
            }
        });
        tvstream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AcAddDirectDevice.this, AcStreamSelect.class);
                intent.putExtra("stream", streamType);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isModify) {
                    if (checkValue()) {
                        progressDialog.show();
                        new EditThread().start();
                    }
                } else {
                    addAddress();
                }
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order of these counts must match the positions handled in onItemSelected.
        adapter.add(1);
        adapter.add(4);
        adapter.add(8);
        adapter.add(16);
        adapter.add(32);
        spchannel.setAdapter(adapter);
        spchannel.setOnItemSelectedListener(this);
        // Selecting position 0 makes onItemSelected put 1 into the channel field once the spinner
        // reports its selection.
        spchannel.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                // Defaults to 1 when the extra is missing; a result of 0 shows the main-stream
                // label, and 1 shows the sub-stream label.
                streamType = data.getIntExtra("stream", 1);
                if (streamType == 1) {
                    tvstream.setText(getString(R.string.subtype));
                } else {
                    tvstream.setText(getString(R.string.maintype));
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // Each position maps to the adapter's counts: 0 to 1, 1 to 4, 2 to 8, 3 to 16 and 4 to 32.
        // The field stays editable, so a typed value can replace the one written here.
        switch (position) {
            case 0:
                etchannel.setText(String.valueOf(1));
                break;
            case 1:
                etchannel.setText(String.valueOf(4));
                break;
            case 2:
                etchannel.setText(String.valueOf(8));
                break;
            case 3:
                etchannel.setText(String.valueOf(16));
                break;
            case 4:
                etchannel.setText(String.valueOf(32));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    void addAddress() {
        final String deviceName = etalias.getText().toString();
        final String address = etaddress.getText().toString();
        final String port = etport.getText().toString();
        final String username = etuser.getText().toString();
        final String password = etpassword.getText().toString();
        // The channel field is parsed before any other check runs; an empty field counts as 0.
        final int channel = TextUtils.isEmpty(etchannel.getText()) ? 0 : Integer.parseInt(etchannel.getText().toString());
        Log.i("etchannel", "etchannel:" + channel);
        // The checks run in this order and only the first failing one shows a toast; the password
        // may be empty.
        if (channel == 0) {
            Show.toast(this, getString(R.string.over_maxchannel));
        } else if (TextUtils.isEmpty(deviceName)) {
            Show.toast(this, R.string.input_not_empty);
        } else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
            Show.toast(this, R.string.input_not_empty);
        } else if (TextUtils.isEmpty(username)) {
            Show.toast(this, R.string.enter_user_name);
        } else {
            // The dialog stays up until hander receives the reply code and dismisses it.
            progressDialog.show();
            PlayNode parentNode = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
            TFileListNode parent = null;
            // Without a matching parent the device goes to the top level, sent as parent id 0.
            if (parentNode != null)
                parent = parentNode.node;
            // One channel is added as a camera, more as a recorder with a channel node each; the
            // reply goes to hander as 0 (added) or 1 (failed).
            ClientCore.getInstance().addNodeInfo(deviceName, parent == null ? "0" : parent.dwNodeId,
                    channel == 1 ? NodeType.CAMERA : NodeType.DVR, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER,
                    1009, "", address, Integer.parseInt(port), username, password, channel, 0, streamType, 0, 0,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ResponseCommon response = (ResponseCommon) msg.obj;
                            hander.sendEmptyMessage(response != null && response.h != null && response.h.e == 200 ? 0 : 1);
                        }
                    });
        }
    }

    /**
     * Validates name, user, port and address in that order, marking the first empty field with an
     * error and focusing it; the password may be empty. The trimmed values are copied into info
     * and true is returned only when all checks pass, so Edit never sees a partly updated info.
     */
    public boolean checkValue() {
        boolean ok = false;
        final String name = etalias.getText().toString().trim();
        final String user = etuser.getText().toString().trim();
        final String pass = etpassword.getText().toString().trim();
        final String address = etaddress.getText().toString().trim();
        final String port = etport.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etalias.setError(getString(R.string.input_not_empty));
            etalias.requestFocus();
        } else if (TextUtils.isEmpty(user)) {
            etuser.setError(getString(R.string.input_not_empty));
            etuser.requestFocus();
        } else if (TextUtils.isEmpty(port)) {
            etport.setError(getString(R.string.input_not_empty));
            etport.requestFocus();
        } else if (TextUtils.isEmpty(address)) {
            etaddress.setError(getString(R.string.input_not_empty));
            etaddress.requestFocus();
        } else {
            info.pDevUser = user;
            info.sNodeName = name;
            info.pDevPwd = pass;
            info.pAddress = address;
            // The port text becomes the int devport that Edit passes to the modify call.
            info.devport = Integer.parseInt(port);
            ok = true;
        }
        return ok;
    }

    /**
     * Runs on EditThread because it makes a blocking client call. A result above 0 counts as
     * success, and the node list is then reloaded before the outcome is posted. Vendor id, channel
     * number and stream type are passed on unchanged from the decoded info.
     */
    public boolean Edit() {

        boolean isOk = appMain.getPlayerclient().UMEye_ModifyDirectCamera(modifyNode.node, info.sNodeName, info.dwVendorId,
                info.pAddress, info.devport, info.pDevUser,
                info.pDevPwd, info.iChNo, 0,
                info.streamtype) > 0;
        if (isOk) {
            CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
        }
        return isOk;
    }

    @SuppressLint("HandlerLeak")
    public Handler hander = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Show.toast(AcAddDirectDevice.this, R.string.add_success);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                    Show.toast(AcAddDirectDevice.this, R.string.add_failed);
                    break;
                case EDIT_OK:
                    Show.toast(AcAddDirectDevice.this, R.string.modify_success);
                    // Unlike the add case, this finishes without setting RESULT_OK.
                    finish();
                    break;
                case EDIT_FAIL:
                    Show.toast(AcAddDirectDevice.this, R.string.modify_connect_fail);
                    break;
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Keeps the modify call off the main thread; only the result code crosses back, through
     * hander.
     */
    class EditThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (Edit()) {
                hander.sendEmptyMessage(EDIT_OK);
            } else
                hander.sendEmptyMessage(EDIT_FAIL);
        }
    }
}
