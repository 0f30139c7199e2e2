/*
 * Shows the about screen: a title with the app name, the app version from StreamData.Version and,
 * when ClientCore reports one, the current server. The help and feedback buttons are shown only
 * when their static flags are true. Back and check-version both just close the screen. Feedback
 * opens a mail chooser addressed to the fixed email with a subject naming the app and version.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.garlatia.utils.StreamData;
import com.landaria.R;

public class AcCheckUpdate extends Activity implements View.OnClickListener {
	/**
	 * Both flags are false here, so onCreate sets both buttons to GONE and their click cases can't
	 * be reached from this screen.
	 */
	private static boolean openEmailBack = false;
	private static boolean openHelpPage = false;
	AppMain appMain;
	TextView version;
	
	static String email = "feedback@support.example";
	
	Button btn_feedback;
	Button btn_help;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_check_update);
		appMain = (AppMain)getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		TextView about = (TextView)findViewById(R.id.tv_title);
		about.setText(getString(R.string.abouttitle) + "  " + getString(R.string.app_name));
		
		version = (TextView)findViewById(R.id.version);
		// append keeps whatever text the layout already puts before the version.
		version.append(StreamData.Version);
		
		ClientCore clientCore = ClientCore.getInstance();
		String[] currentServer = clientCore.getCurrentServer();
		if(currentServer!=null){
			TextView serverText = (TextView)findViewById(R.id.server);
			// Uses the first two entries, so a non-null array needs at least two elements.
			serverText.setText("Ser:"+currentServer[0]+","+currentServer[1]);
		}
		
		btn_help = (Button)findViewById(R.id.rl_help_about);
		btn_help.setVisibility(openHelpPage ? View.VISIBLE : View.GONE);
		btn_help.setOnClickListener(this);
		
		btn_feedback = (Button)findViewById(R.id.btn_feedback);
		btn_feedback.setVisibility(openEmailBack ? View.VISIBLE : View.GONE);
		btn_feedback.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		// Falls through to finish: check_version runs no update check and just closes the screen,
		// like back.
		case R.id.check_version:
			finish();
			break;
		case R.id.btn_feedback:
			Log.d("EmailTest", "btn-feedback----------");  
			  
			  
	        String strUri="mailto:"+email;    
	        Uri uri=Uri.parse(strUri);    
	        Log.d("Test", "uri: "+uri);    
	       
	        String emailTitle="FEEDBACK From "+getString(R.string.app_name)+" Android-"+StreamData.Version;
	        String emailBody="";
	            
	        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle email; the
	        // body is left empty for the user to fill in.
	        Intent it = new Intent(Intent.ACTION_SENDTO,uri);   
	        it.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);  
	        it.putExtra(Intent.EXTRA_TEXT, emailBody);   
	        startActivity(Intent.createChooser(it, "Please choose the Email type"));  
			break;
		case R.id.rl_help_about:
			startActivity(new Intent(AcCheckUpdate.this, AcHelpAbout.class));
			break;

		default:
			break;
		}
	}

}
