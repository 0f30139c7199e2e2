package com.garlatia.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, centred in the view; the current page's dot is filled dark, the
 * others light. Nothing is drawn for a single page.
 */
public class PageIndicatorView extends View {
	private static final int CURRENT_COLOR = 0xFF555555;
	private static final int OTHER_COLOR = 0xFFCCCCCC;

	private int currentPage;
	private int totalPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param currentPage the 0-based page shown
	 * @param totalPage the number of pages
	 */
	public void setData(int currentPage, int totalPage) {
		// A currentPage outside 0 to totalPage-1 leaves every dot light.
		this.currentPage = currentPage;
		this.totalPage = totalPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero or fewer pages also draw nothing.
		if (totalPage <= 1) {
			return;
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float density = getResources().getDisplayMetrics().density;
		// The radius is at most 4dp and shrinks to fit the height. At density 2 with a 20px
		// height, it is 8px.
		float radius = Math.min(height / 2f, 4 * density);
		float space = radius * 3;
		float cy = getPaddingTop() + height / 2f;
		// Each dot is 2r wide, with gaps of space minus 2r, which is r. Three pages at r=8 give 48
		// + 16 = 64px.
		float rowWidth = totalPage * radius * 2 + (totalPage - 1) * (space - radius * 2);
		// This is the centre of the first dot. The row is centred by halving the width left over.
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? CURRENT_COLOR : OTHER_COLOR);
			canvas.drawCircle(cx + i * space, cy, radius, paint);
		}
	}
}
