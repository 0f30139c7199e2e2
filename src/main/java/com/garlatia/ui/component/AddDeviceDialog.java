package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlatia.AcAddDir;
import com.garlatia.AcAddDirectDevice;
import com.garlatia.AcAddP2PDevice;
import com.garlatia.fragment.FgMkListManager;
import com.landaria.R;

/**
 * Asks what is to be added to the device list: a device by its cloud ID (AcAddP2PDevice), a
 * device by its IP address (AcAddDirectDevice) or a folder (AcAddDir). Picking one opens that
 * screen for the list fragment's result, so the list reloads when it succeeds, and closes the
 * dialog.
 */
public class AddDeviceDialog extends Dialog implements View.OnClickListener {
	private Fragment fragment;
	private Button btnById;
	private Button btnByIp;

	public AddDeviceDialog(Fragment fragment) {
		// The fragment must be attached, since its activity becomes the dialog's context.
		super(fragment.getActivity());
		this.fragment = fragment;
		// This must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		btnById = new Button(getContext());
		btnById.setText(R.string.add_device_by_id);
		btnById.setOnClickListener(this);
		layout.addView(btnById);
		btnByIp = new Button(getContext());
		btnByIp.setText(R.string.add_device_by_ip);
		btnByIp.setOnClickListener(this);
		layout.addView(btnByIp);
		Button btnFolder = new Button(getContext());
		btnFolder.setText(R.string.add_folder);
		btnFolder.setOnClickListener(this);
		layout.addView(btnFolder);
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Any button that is neither btnById nor btnByIp, which is the folder button, opens
		// AcAddDir.
		Class<?> screen = v == btnById ? AcAddP2PDevice.class : v == btnByIp ? AcAddDirectDevice.class : AcAddDir.class;
		// The screen is started from the fragment, not the dialog, so the fragment's
		// onActivityResult receives the result under FgMkListManager.requestCode.
		fragment.startActivityForResult(new Intent(getContext(), screen), FgMkListManager.requestCode);
		dismiss();
	}
}
