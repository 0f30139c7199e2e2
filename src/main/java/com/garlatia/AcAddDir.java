/*
 * Screen for naming a directory in the device tree, either creating a new one under a parent or
 * renaming an existing node. The intent chooses the mode: isModify with currentId loads the node
 * to rename, otherwise currentParent says where to add. The save button rejects an empty name,
 * shows the progress dialog and runs the server call on a worker thread. On success the thread
 * reloads the node list, then reports through hander, which toasts, closes the screen with
 * RESULT_OK on success and dismisses the dialog in every case.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.CommonData;
import com.landaria.R;

/**
 * 添加目录
 */
public class AcAddDir extends Activity {

    EditText addName;

    /**
     * Id of the directory to add into, taken from the intent; it is resolved to a node only when
     * the add runs.
     */
    private String currentParent;
    /**
     * Message codes for the rename path; codes 0 and 1 carry add success and failure.
     */
    public static final int SAVE_OK = 2;
    public static final int SAVE_ERROE = 3;
    boolean isModify;
    PlayNode modifyNode;
    AppMain appMain;

    TextView titleName;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_dir);
        appMain = (AppMain) getApplicationContext();
        addName = (EditText) findViewById(R.id.et_user_alias);
        titleName = (TextView) findViewById(R.id.title_name);
        isModify = getIntent().getBooleanExtra("isModify", false);
        if (isModify) {
            String deviceId = getIntent().getStringExtra("currentId");
            // The node is looked up in the current list by currentId, and its name prefills the
            // field.
            modifyNode = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
            addName.setText(modifyNode.getName());
            titleName.setText(getString(R.string.modify_user));
        }
        progressDialog = new ProgressDialog(this);
        currentParent = getIntent().getStringExtra("currentParent");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String addDir = addName.getText().toString();
                if (TextUtils.isEmpty(addDir))
                    Show.toast(AcAddDir.this, R.string.input_not_empty_directory);
                else {
                    if (isModify) {
                        modifyDir(addDir);
                    } else {
                        addDir(addDir);
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public Handler hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Show.toast(AcAddDir.this, R.string.add_success);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                    Show.toast(AcAddDir.this, R.string.add_failed);
                    break;
                case SAVE_OK:
                    Show.toast(AcAddDir.this, R.string.modify_success);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case SAVE_ERROE:
                    Show.toast(AcAddDir.this, R.string.modify_failed);
                    break;
            }
            // Runs after every code, including unlisted ones, so the dialog shown before each call
            // is always taken down.
            progressDialog.dismiss();
        }
    };

    void addDir(final String addDir) {
        progressDialog.show();
        new Thread() {
            public void run() {
                // With no matching parent the root stays null, which AddDirectory receives as the
                // top level.
                PlayNode parentNode = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
                TFileListNode root = null;
                if (parentNode == null) {
                    root = null;
                    Log.w("tag", "在根目录下添加目录");
                } else {
                    root = parentNode.node;
                    Log.w("tag", "在z子目录下添加目录");
                }
                boolean isOk = CommonData.AddDirectory(appMain.getPlayerclient(), root, addDir);
                if (isOk) {
                    // The list is reloaded before success is posted, so a caller that gets
                    // RESULT_OK finds the new directory in appMain's node list.
                    CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
                    hander.sendEmptyMessage(0);
                } else {
                    hander.sendEmptyMessage(1);
                }
            }

            ;
        }.start();

    }

    void modifyDir(final String newName) {
        progressDialog.show();
        new Thread() {
            public void run() {

                // Renames the node in place with the entered text, using the same
                // refresh-then-post order as addDir.
                boolean isOk = CommonData.ModifyDeviceName(appMain.getPlayerclient(), modifyNode.node, newName);
                if (isOk) {
                    CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
                    hander.sendEmptyMessage(SAVE_OK);
                } else {
                    hander.sendEmptyMessage(SAVE_ERROE);
                }
            }

            ;
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
