package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.landaria.R;

/**
 * Picks the stream of a device: 0 main stream, 1 sub stream. The current choice comes in as the
 * "stream" extra and the new one goes back under the same name with RESULT_OK.
 */
public class AcStreamSelect extends Activity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stream_select);
		RadioGroup group = (RadioGroup) findViewById(R.id.rg_stream);
		// Any value other than 0 shows the sub stream, as the caller displays it.
		group.check(getIntent().getIntExtra("stream", 1) == 0 ? R.id.rb_main_stream : R.id.rb_sub_stream);
		// Set after the initial check so that showing the current value returns nothing.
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
		// Any id other than the main stream button maps to 1.
		int stream = checkedId == R.id.rb_main_stream ? 0 : 1;
		setResult(RESULT_OK, new Intent().putExtra("stream", stream));
		// The page closes on the first change; leaving by back without a change returns
		// RESULT_CANCELED and no stream.
		finish();
	}
}
