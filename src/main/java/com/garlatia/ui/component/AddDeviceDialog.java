package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlatia.AcAddDirectDevice;
import com.garlatia.AcAddP2PDevice;
import com.landaria.R;

/**
 * Asks how a device is to be added: by its cloud ID (AcAddP2PDevice) or by its IP address
 * (AcAddDirectDevice). Picking one opens that screen and closes the dialog.
 */
public class AddDeviceDialog extends Dialog implements View.OnClickListener {
	private Button btnById;
	private Button btnByIp;

	public AddDeviceDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		btnById = new Button(context);
		btnById.setText(R.string.add_device_by_id);
		btnById.setOnClickListener(this);
		layout.addView(btnById);
		btnByIp = new Button(context);
		btnByIp.setText(R.string.add_device_by_ip);
		btnByIp.setOnClickListener(this);
		layout.addView(btnByIp);
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = v == btnById ? AcAddP2PDevice.class : AcAddDirectDevice.class;
		getContext().startActivity(new Intent(getContext(), screen));
		dismiss();
	}
}
