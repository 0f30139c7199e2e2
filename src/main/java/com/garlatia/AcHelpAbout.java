package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.landaria.R;

/**
 * The help page: how to add a device, watch it live, play back its recordings and receive its
 * alarms.
 */
public class AcHelpAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help_about);
		// The back button only closes this page, so the screen that opened it shows again.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
