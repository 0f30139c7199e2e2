/*
 * Broadcast receiver that rechecks network state for each delivered intent. It stores the result
 * in netOK and shows a long toast when the network is down.
 */
package com.garlatia.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garlatia.utils.ApplicationUtils;
import com.landaria.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	
	public boolean netOK;
	
	public int mPort;
    
    public String xml, port, username, password, address, imsi;

	@Override
	public void onReceive(Context context, Intent intent) {
		// netOK is overwritten on every broadcast, so it reflects only the latest check.
		netOK = ApplicationUtils.netState(context);
		if(!netOK) {
			Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), 
					Toast.LENGTH_LONG).show();
		}
	}
}
