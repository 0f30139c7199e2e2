/*
 * onCreate joins two string resources with a space to make the title and fills the version line
 * from the about_version format using the name that Utils.getVersionName returns; the back button
 * only closes the screen.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlatia.utils.Utils;
import com.landaria.R;

/**
 * The about page opened from the More screen: application name and version.
 */
public class AcHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help);
		((TextView) findViewById(R.id.title_name)).setText(getString(R.string.abouttitle) + " "
				+ getString(R.string.app_name));
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version,
				Utils.getVersionName(this)));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
