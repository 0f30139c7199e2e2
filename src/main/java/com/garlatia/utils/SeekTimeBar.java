package com.garlatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Time bar of the playback screen. It spans the searched range (setData), marks the recordings
 * found in it, and shows the playing position (setCurrentTime) as a cursor with its clock time.
 * Dragging the cursor picks a new position; on release it is reported to the OnSeekListener, moved
 * to the start of the next recording when it was let go between recordings. Times are epoch
 * milliseconds of the device's local clock fields.
 */
public class SeekTimeBar extends View {
	private static final int TRACK_COLOR = 0xFFBBBBBB;
	private static final int RECORD_COLOR = 0xFF2E9E4F;
	private static final int CURSOR_COLOR = 0xFFFF6600;
	private static final int TEXT_COLOR = 0xFF666666;

	/** Receives the position the user dragged the cursor to. */
	public interface OnSeekListener {
		void onSeek(long timeMillis);
	}

	private long startTime;
	private long endTime;
	private long currentTime;
	/** Recordings as {start, end} pairs, in the order given. */
	private List<long[]> records = new ArrayList<long[]>();
	private boolean isDragging;
	private OnSeekListener onSeekListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Sets the range the bar spans and the recordings in it; the cursor goes to the first
	 * recording, or to the start of the range when there is none.
	 */
	public void setData(TDateTime start, TDateTime end, List<TVideoFile> files) {
		startTime = toMillis(start);
		endTime = toMillis(end);
		records.clear();
		if (files != null) {
			for (TVideoFile file : files) {
				if (file == null) {
					continue;
				}
				records.add(new long[] {
						toMillis(file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond),
						toMillis(file.eyear, file.emonth, file.eday, file.ehour, file.eminute, file.esecond) });
			}
		}
		// The first recording in list order, not necessarily the earliest, and never before the
		// start of the range.
		currentTime = records.isEmpty() ? startTime : Math.max(startTime, records.get(0)[0]);
		invalidate();
	}

	/** Moves the cursor to the playing position; ignored while the user drags it. */
	public void setCurrentTime(long timeMillis) {
		if (!isDragging) {
			currentTime = timeMillis;
			invalidate();
		}
	}

	public void setOnSeekListener(OnSeekListener onSeekListener) {
		this.onSeekListener = onSeekListener;
	}

	/** Epoch milliseconds of a device date and time (month 1-based) in the local time zone. */
	public static long toMillis(TDateTime time) {
		if (time == null) {
			// A missing time counts as the epoch, 0.
			return 0;
		}
		return toMillis(time.iYear, time.iMonth, time.iDay, time.iHour, time.iMinute, time.iSecond);
	}

	private static long toMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// Clears every field first, so the milliseconds of the current moment do not leak into the
		// result.
		calendar.clear();
		// Calendar months are 0-based: device month 1 becomes 0, January.
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	private boolean hasRange() {
		// False for an empty or reversed range. Drawing then stops after the track and touches are
		// refused, which also keeps timeToX from dividing by zero.
		return endTime > startTime;
	}

	private float trackLeft() {
		// The 16 dp insets on both sides leave room for the 6 dp cursor circle at either end.
		return getPaddingLeft() + 16 * density;
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - 16 * density;
	}

	private float timeToX(long time) {
		// Times outside the range sit at the nearest end. Example: a range of 0 to 3,600,000 ms
		// and a time of 900,000 give a quarter of the track width from the left.
		long clamped = Math.max(startTime, Math.min(endTime, time));
		return trackLeft() + (trackRight() - trackLeft()) * (clamped - startTime) / (float) (endTime - startTime);
	}

	private long xToTime(float x) {
		float fraction = (x - trackLeft()) / (trackRight() - trackLeft());
		// Touches beyond the track ends map to the start or end of the range.
		fraction = Math.max(0f, Math.min(1f, fraction));
		// Computed in double: a 24-hour range of 86,400,000 ms at fraction 0.5 gives start +
		// 43,200,000.
		return startTime + (long) ((endTime - startTime) * (double) fraction);
	}

	/** The time itself when it lies in a recording, else the start of the next recording. */
	private long snapToRecord(long time) {
		// Ends are inclusive and list order does not matter: the nearest later start wins. Past
		// the last recording the time is kept as it is.
		long next = Long.MAX_VALUE;
		for (long[] record : records) {
			if (time >= record[0] && time <= record[1]) {
				return time;
			}
			if (record[0] > time && record[0] < next) {
				next = record[0];
			}
		}
		return next == Long.MAX_VALUE ? time : next;
	}

	private String format(long time) {
		// Ranges over 24 hours show date and minute, shorter ones the time of day. Uses the
		// default time zone, as toMillis does.
		String pattern = endTime - startTime > 24L * 3600 * 1000 ? "MM-dd HH:mm" : "HH:mm:ss";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = trackLeft();
		float right = trackRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float half = 3 * density;

		paint.setColor(TRACK_COLOR);
		rect.set(left, centerY - half, right, centerY + half);
		canvas.drawRoundRect(rect, half, half, paint);
		if (!hasRange()) {
			return;
		}

		paint.setColor(RECORD_COLOR);
		for (long[] record : records) {
			// Only recordings wholly outside the range are skipped; timeToX cuts those partly
			// outside at the ends.
			if (record[1] < startTime || record[0] > endTime) {
				continue;
			}
			// At least 1 px wide, so a very short recording still shows.
			rect.set(timeToX(record[0]), centerY - half, Math.max(timeToX(record[1]), timeToX(record[0]) + 1),
					centerY + half);
			canvas.drawRect(rect, paint);
		}

		float textHeight = textPaint.descent() - textPaint.ascent();
		float bottomBaseline = getHeight() - getPaddingBottom() - textPaint.descent();
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(format(startTime), left, bottomBaseline, textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(format(endTime), right, bottomBaseline, textPaint);

		float x = timeToX(currentTime);
		paint.setColor(CURSOR_COLOR);
		paint.setStrokeWidth(2 * density);
		canvas.drawLine(x, centerY - 2 * half - 2 * density, x, centerY + 2 * half + 2 * density, paint);
		canvas.drawCircle(x, centerY, 2 * half, paint);

		String current = format(currentTime);
		float width = textPaint.measureText(current);
		// Centred on the cursor but kept inside the padding at both edges.
		float textX = Math.max(getPaddingLeft(), Math.min(getWidth() - getPaddingRight() - width, x - width / 2));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(CURSOR_COLOR);
		canvas.drawText(current, textX, getPaddingTop() + textHeight - textPaint.descent(), textPaint);
		// Restores the colour the range labels need on the next draw.
		textPaint.setColor(TEXT_COLOR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touches go to the parent.
		if (!hasRange() || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isDragging = true;
			if (getParent() != null) {
				// The drag belongs to the bar, not to a sliding or scrolling parent.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			currentTime = xToTime(event.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			currentTime = xToTime(event.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			// Snapping happens only on release; while moving, the cursor follows the finger
			// freely.
			currentTime = snapToRecord(xToTime(event.getX()));
			invalidate();
			if (onSeekListener != null) {
				onSeekListener.onSeek(currentTime);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// No seek is reported; the cursor stays where it was dragged until the next
			// setCurrentTime.
			isDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
