package com.garlatia.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off. While it is off the pager neither
 * intercepts nor handles touches, so they reach the pages' own listeners (the play screen uses
 * them to steer the camera).
 */
public class CustomViewPager extends ViewPager {
	private boolean canScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While paging is off, this returns false without asking the pager, so the event goes on
		// to the child views.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here also keeps the pager from consuming touches that are sent to it
		// directly.
		return canScroll && super.onTouchEvent(ev);
	}
}
