/*
 * Runs on its own thread to create a camera from a connection-parameter string and start
 * connecting it, logging the connect result; nothing is returned to the caller.
 */
package com.Player.web.websocket;

import com.Player.Source.LogOut;
import com.stream.NewAllStreamParser;

public class PreConnectDevThread extends Thread{

	public String connectParamters;

	public PreConnectDevThread(String connectParamters){

		this.connectParamters = connectParamters;
	}

	@Override
	public void run() {

		NewAllStreamParser stream = new NewAllStreamParser();

		long hPlayer = stream.Create_Camera(connectParamters);
		// A zero handle means creation failed, so the connect step is skipped.
		if(hPlayer != 0){
			long dwRet = stream.Camera_Connect();

			LogOut.d("CreateCamera", connectParamters+"-->Camera_Connect :"+dwRet);
		}

		// The thread was built without a Runnable, so this call does nothing.
		super.run();
	}

}
