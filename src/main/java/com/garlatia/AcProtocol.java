package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.landaria.R;

/**
 * Shows the privacy agreement that the register screen links to.
 */
public class AcProtocol extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_protocol);
		// Back only closes this page, returning to the screen that opened it.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
