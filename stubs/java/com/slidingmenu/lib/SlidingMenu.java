/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib, jfeinstein10/SlidingMenu, not served
 * by Maven Central): a small working sliding menu. The content panel lies above the menu panel
 * and slides aside, by a call or by a horizontal drag, to uncover the menu.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu panel behind a content panel. The menu is as wide as this view less the behind offset,
 * on the left; showing it slides the content that far aside. Dragging horizontally from the left
 * edge slides the content with the finger (an open menu can always be closed by dragging or
 * tapping the content still in view). setSlidingEnabled(false) turns dragging off altogether.
 */
public class SlidingMenu extends ViewGroup {
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int LEFT = 0;

	private static final int ANIMATION_DURATION = 250;
	private static final int MARGIN_DP = 48;
	private static final int MIN_FLING_DP = 400;

	private final FrameLayout behindView;
	private final FrameLayout aboveView;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private boolean menuShowing;

	private final int touchSlop;
	private final float density;
	private float downX;
	private float downY;
	private float lastX;
	/** The current gesture may move the content. */
	private boolean canDrag;
	private boolean isDragging;
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		density = context.getResources().getDisplayMetrics().density;
		behindView = new FrameLayout(context);
		behindView.setVisibility(View.INVISIBLE);
		aboveView = new FrameLayout(context);
		addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts this menu into the activity around its content view (SLIDING_CONTENT; set it first
	 * with setContentView).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored. This stub always moves the activity's content view into the
		// sliding panel, as SLIDING_CONTENT does. The library also takes SLIDING_WINDOW, which
		// slides the whole window's decor view, action bar included.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		aboveView.removeAllViews();
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			aboveView.addView(child);
		}
		// The content must hide the menu lying under it.
		if (aboveView.getBackground() == null && background != 0) {
			aboveView.setBackgroundResource(background);
		}
		parent.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Fills the menu panel from a layout. */
	public void setMenu(int layoutResId) {
		behindView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behindView, true);
	}

	/** LEFT, the side the menu is on here. */
	public void setMode(int mode) {
	}

	/** TOUCHMODE_MARGIN, dragging from the menu's edge, the touch mode here. */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	/** Pixels of the content still in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Content position with the menu open: the menu's width to the right. */
	private int getOpenOffset() {
		// setMode is ignored, so the menu always lies on the left. The library can also put it on
		// the RIGHT or on both sides with LEFT_RIGHT.
		return getMenuWidth();
	}

	private void setContentOffset(float offset) {
		aboveView.animate().cancel();
		aboveView.setTranslationX(offset);
		behindView.setVisibility(offset != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void slideTo(final boolean open) {
		menuShowing = open;
		float target = open ? getOpenOffset() : 0;
		aboveView.animate().cancel();
		if (aboveView.getTranslationX() == target) {
			setContentOffset(target);
			return;
		}
		behindView.setVisibility(View.VISIBLE);
		aboveView.animate().translationX(target).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					behindView.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		aboveView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		behindView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
				heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		aboveView.layout(0, 0, width, height);
		behindView.layout(0, 0, behindView.getMeasuredWidth(), height);
		// A menu opened before the size was known, or a resize, puts the content where it belongs.
		if (changed && !isDragging) {
			setContentOffset(menuShowing ? getOpenOffset() : 0);
		}
	}

	/** Whether a gesture starting at x may move the content. */
	private boolean canStartDrag(float x) {
		if (!slidingEnabled) {
			return false;
		}
		if (menuShowing) {
			return isOnContent(x);
		}
		// The mode given to setTouchModeAbove is ignored, so a closed menu opens only by a drag
		// from this edge margin. The library also offers TOUCHMODE_FULLSCREEN and TOUCHMODE_NONE.
		return x <= MARGIN_DP * density;
	}

	/** x lies on the part of the content that is in view. */
	private boolean isOnContent(float x) {
		float left = aboveView.getTranslationX();
		return x >= left && x <= left + getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			isDragging = false;
			canDrag = canStartDrag(downX);
			// With the menu open, touches on the content close it instead of reaching it.
			return canDrag && menuShowing;
		case MotionEvent.ACTION_MOVE:
			if (canDrag && startDragIfMoved(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			isDragging = true;
			lastX = ev.getX();
			behindView.setVisibility(View.VISIBLE);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			canDrag = canStartDrag(downX);
			return canDrag;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && canDrag) {
				startDragIfMoved(ev);
			}
			if (isDragging) {
				float open = getOpenOffset();
				float offset = aboveView.getTranslationX() + ev.getX() - lastX;
				offset = Math.max(0, Math.min(open, offset));
				setContentOffset(offset);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				float open = getOpenOffset();
				boolean toOpen;
				if (Math.abs(velocity) > MIN_FLING_DP * density) {
					toOpen = velocity > 0;
				} else {
					toOpen = aboveView.getTranslationX() > open / 2;
				}
				slideTo(toOpen);
			} else if (menuShowing && canDrag) {
				// A tap on the content in view closes the menu.
				showContent();
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				slideTo(aboveView.getTranslationX() > getOpenOffset() / 2);
			}
			endDrag();
			return true;
		}
		return true;
	}

	private void endDrag() {
		isDragging = false;
		canDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
