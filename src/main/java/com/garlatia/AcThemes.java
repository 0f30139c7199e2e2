package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.garlatia.utils.SharedPrefsUtil;
import com.landaria.R;

/**
 * Chooses the look of the main screen: theme 0 is AcMain with its list menu, theme 1 is
 * AcMainStyle. The choice is saved as the "theme" preference that AcLogo reads at start.
 */
public class AcThemes extends Activity implements RadioGroup.OnCheckedChangeListener {

	AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_themes);
		appMain = (AppMain) getApplication();
		RadioGroup group = (RadioGroup) findViewById(R.id.rg_themes);
		// Any stored value other than 1 shows the classic theme.
		group.check(SharedPrefsUtil.getValue(this, "theme", 0) == 1 ? R.id.rb_theme_style : R.id.rb_theme_classic);
		// Set after the initial check, so showing the saved theme does not restart the app.
		group.setOnCheckedChangeListener(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int theme = checkedId == R.id.rb_theme_style ? 1 : 0;
		SharedPrefsUtil.putValue(this, "theme", theme);
		appMain.setThemeStyle(theme);
		// The running main screen belongs to the old theme, so the task is started again on the
		// main screen of the new one.
		Intent intent = new Intent(this, theme == 1 ? AcMainStyle.class : AcMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
