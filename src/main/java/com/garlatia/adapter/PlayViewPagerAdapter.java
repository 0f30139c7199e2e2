package com.garlatia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Pages of the live view: page N is contentViews[N], the RelativeLayout holding that page's
 * video windows.
 */
public class PlayViewPagerAdapter extends PagerAdapter {
	private RelativeLayout[] contentViews;

	public PlayViewPagerAdapter(RelativeLayout[] contentViews) {
		this.contentViews = contentViews;
	}

	@Override
	public int getCount() {
		// The page count is fixed by the array handed in; the array must not be null.
		return contentViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout page = contentViews[position];
		// A page may still sit in the pager of an earlier adapter.
		ViewGroup parent = (ViewGroup) page.getParent();
		if (parent != null) {
			parent.removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only removes the view; the layout stays in the array for the next instantiateItem.
		container.removeView((View) object);
	}
}
