package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlatia.fragment.FgImageList;
import com.landaria.R;

/**
 * The snapshots and recordings list opened from the More screen: FgImageList on a page of its
 * own, whose top-left button goes back instead of opening the menu.
 */
public class AcImageList extends FragmentActivity {

	FgImageList fgImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list_page);
		fgImageList = (FgImageList) getSupportFragmentManager().findFragmentById(R.id.image_list_content);
		// After a recreation the fragment manager restores the list, so a new one is added only
		// when none is found.
		if (fgImageList == null) {
			// Files may have been added or deleted since the list was last read.
			FgImageList.isLoadData = true;
			fgImageList = new FgImageList();
			getSupportFragmentManager().beginTransaction().add(R.id.image_list_content, fgImageList).commit();
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// The fragment's view is made after onCreate, so its top-left button is turned into back
		// here, once fragments resume; getView() is null before that.
		View view = fgImageList.getView();
		if (view != null) {
			view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
