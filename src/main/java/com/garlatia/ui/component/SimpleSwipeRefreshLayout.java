package com.garlatia.ui.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * SwipeRefreshLayout that decides whether a pull may refresh by the scroll position of a given
 * view group (the list) instead of its direct child, so the list can sit anywhere inside it:
 * a pull starts a refresh only while that list is scrolled to its top.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {
	private ViewGroup viewGroup;

	public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean canChildScrollUp() {
		if (viewGroup != null) {
			// This is true while the list can still scroll up. The layout then leaves the pull to
			// the list instead of refreshing.
			return viewGroup.canScrollVertically(-1);
		}
		// Without a view group, the default check on the direct child applies.
		return super.canChildScrollUp();
	}
}
