package com.garlatia.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the items of a {@link WheelAdapter} roll past a highlighted centre
 * row, which is the current item. Dragging or flinging turns the wheel; when it stops it settles
 * on the nearest item. Every change of the current item, by touch or by
 * {@link #setCurrentItem(int)}, is reported to the listeners added with
 * {@link #addChangingListener(OnWheelChangedListener)}.
 */
public class WheelView extends View {
	/** Rows shown at once; the middle one is the current item. */
	private static final int VISIBLE_ITEMS = 5;
	/** Duration of the settling scroll in milliseconds. */
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * Colors are ARGB; CENTER_COLOR is a mostly transparent black, so items show through the band.
	 */
	private static final int ITEMS_COLOR = 0xFF888888;
	private static final int VALUE_COLOR = 0xFF111111;
	private static final int CENTER_COLOR = 0x22000000;
	private static final int LINE_COLOR = 0xFFAAAAAA;

	/** Text size of the items in pixels; it may be changed before the wheel is laid out. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	/** Pixels the rows are moved away from their rest position by the running scroll. */
	private int scrollingOffset;
	private int lastScrollY;
	private boolean isJustifying;
	/** A finger is on the wheel, so the rows follow it rather than settle. */
	private boolean isTouching;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint centerPaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		// Default size is 20 sp in pixels; scaledDensity includes the user's font scale.
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press on, GestureDetector stops reporting scrolls once a finger has rested, so
		// a slow drag would freeze.
		gestureDetector.setIsLongpressEnabled(false);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items; a current item beyond the new count moves to the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A part-row offset from the old items must not carry over to the new ones.
		scrollingOffset = 0;
		// Example: a current item of 30 with a new count of 30 moves to 29. This clamp does not
		// notify listeners.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	/** A cyclic wheel goes on from the last item to the first and back. */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Text shown to the right of the current item, e.g. a unit. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item by index. On a cyclic wheel an index out of range is wrapped, otherwise it
	 * is ignored. Listeners hear of it when the current item changes.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Java's % keeps the sign, hence the second modulo: with 12 items, -1 becomes 11 and
			// 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// The offset is cleared even for the same index, so the item snaps exactly into the band.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// A copy is iterated, so a listener may add listeners while being notified.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		// A row is twice the text size. At least 1 keeps the divisions by row height in doScroll
		// valid when TEXT_SIZE is 0 or less.
		return Math.max(1, TEXT_SIZE * 2);
	}

	/** Text of the item at index, wrapped on a cyclic wheel; null where there is no item. */
	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	private float getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		valuePaint.setTextSize(TEXT_SIZE);
		// The label width includes a gap of half a text size.
		return valuePaint.measureText(label) + TEXT_SIZE / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			float textWidth = 0;
			if (adapter != null) {
				// The widest item is estimated as maximum length times the width of "0", or the
				// current text if that is wider. TEXT_SIZE adds a margin.
				textWidth = adapter.getMaximumLength() * valuePaint.measureText("0");
				String current = getItemText(currentItem);
				if (current != null) {
					textWidth = Math.max(textWidth, valuePaint.measureText(current));
				}
			}
			width = (int) Math.ceil(textWidth + getLabelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Five rows, e.g. TEXT_SIZE 40 gives 80 px rows and 400 px plus padding.
			height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		// The band marking the current row.
		centerPaint.setColor(CENTER_COLOR);
		canvas.drawRect(left, centerY - itemHeight / 2, right, centerY + itemHeight / 2, centerPaint);
		centerPaint.setColor(LINE_COLOR);
		canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, centerPaint);
		canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, centerPaint);

		float labelWidth = getLabelWidth();
		// Items are centred in the space left of the label.
		float textX = left + (right - left - labelWidth) / 2;
		// half is 3, so rows -3..3 are drawn: one beyond each edge of the five visible rows, so a
		// row scrolling in is drawn before it arrives.
		int half = VISIBLE_ITEMS / 2 + 1;
		canvas.save();
		canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Row i sits i rows from the centre, shifted by the running scroll.
			float y = centerY + i * itemHeight + scrollingOffset;
			Paint paint = (i == 0) ? valuePaint : itemsPaint;
			// ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
			// y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, textX, baseline, paint);
		}
		canvas.restore();

		if (labelWidth > 0) {
			String current = getItemText(currentItem);
			// The label starts half the current text's width right of the centre, plus a quarter
			// text size.
			float currentWidth = current == null ? 0 : valuePaint.measureText(current);
			float baseline = centerY - (valuePaint.descent() + valuePaint.ascent()) / 2;
			// valuePaint is shared with the item drawing, which needs CENTER, so the alignment is
			// put back.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textX + currentWidth / 2 + TEXT_SIZE / 4, baseline, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			// Touches are consumed even without an adapter or when disabled, so nothing beneath
			// reacts to them.
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			if (getParent() != null) {
				// The wheel keeps the vertical drag for itself rather than a scrolling parent.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			// On up, handled is true only after a fling, which settles through computeScroll. A
			// plain release, or any cancel, settles here.
			if (!handled || action == MotionEvent.ACTION_CANCEL) {
				justify();
			}
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A finger on the wheel stops a running fling or settling scroll.
			scroller.forceFinished(true);
			isJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the last position minus the current one. Negating it makes a downward
			// drag move the rows down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			isJustifying = false;
			// The fling starts at 0, and computeScroll feeds its progress to doScroll as
			// differences from lastScrollY.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
			postInvalidateOnAnimation();
			return true;
		}
	};

	/**
	 * Moves the rows by delta pixels; each time the offset passes half a row the current item
	 * steps by one. A wheel that is not cyclic stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Rounds to the nearest whole row. With 80 px rows, an offset of 50 gives 1 step, 30 gives
		// 0 and -50 gives -1. A positive offset moves to earlier items.
		int steps = (scrollingOffset + (scrollingOffset > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the ends, steps is cut to the items actually passed, so the offset is reduced
			// only by those.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset is read before listeners run, since a listener calling setCurrentItem or
		// setAdapter on this wheel resets it to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		// The remainder stays under half a row: 50 - 1 × 80 = -30.
		scrollingOffset = offset - steps * itemHeight;
		// A non-cyclic wheel is not pulled past its ends. A fling stops there, but a settling
		// scroll is left to finish.
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			if (!isJustifying) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	/** Scrolls the rows back so that the current item sits exactly in the centre band. */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			isJustifying = true;
			// The scroll runs through computeScroll and doScroll, so the current item and
			// listeners update as in a drag.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			postInvalidateOnAnimation();
		} else {
			isJustifying = false;
		}
	}

	@Override
	public void computeScroll() {
		// doScroll reads the adapter, so nothing runs without one.
		if (adapter == null) {
			return;
		}
		// Scroller gives absolute positions, and doScroll takes relative moves, hence lastScrollY.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			postInvalidateOnAnimation();
		} else if (!isTouching && !isJustifying && scrollingOffset != 0) {
			// A fling has ended between two items.
			justify();
		} else if (isJustifying) {
			// Settling has finished, and any rounding remainder is dropped.
			isJustifying = false;
			if (scrollingOffset != 0) {
				scrollingOffset = 0;
				invalidate();
			}
		}
	}
}
