/*
 * Hosts the record search page: the title comes from the "title" extra when it is not empty, back
 * finishes the page, and on first creation FgRemoteSearch is added with the "currentId" and
 * "title" extras as its arguments.
 */
package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlatia.fragment.FgRemoteSearch;
import com.landaria.R;

/**
 * Record search of one device ("currentId", its connection text, titled "title"): a page holding
 * FgRemoteSearch, which fills FgRemoteSearch.data and opens the result list.
 */
public class AcRemoteSearch extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title_name)).setText(title);
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When the page is made again, the fragment manager restores the fragment already added,
		// so adding one here would show two.
		if (savedInstanceState == null) {
			FgRemoteSearch fragment = new FgRemoteSearch();
			Bundle args = new Bundle();
			args.putString("currentId", getIntent().getStringExtra("currentId"));
			args.putString("title", title);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.remote_search_content, fragment).commit();
		}
	}
}
