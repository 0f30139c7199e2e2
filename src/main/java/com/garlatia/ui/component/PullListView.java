package com.garlatia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landaria.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-to-refresh. Its first row (position 0) is a header that stays hidden above
 * the list; pulling down at the top of the list reveals it, and letting go once it shows fully
 * calls OnRefreshListener.onRefresh and keeps it showing with a spinner until
 * onRefreshComplete is called. Rows of the adapter therefore start at position 1.
 */
public class PullListView extends ListView {
	/**
	 * Pull states. DONE keeps the header hidden. PULL_TO_REFRESH and RELEASE_TO_REFRESH move it
	 * with the finger. REFRESHING holds it fully open until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header follows the finger at half its speed. */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tvTips;
	private TextView tvLastUpdated;
	private ProgressBar progressBar;
	private int headContentHeight;

	private int state = DONE;
	/** A pull is being tracked from startY. */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// This is 10 dp in pixels; at density 2 it is 20 px.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, pad, pad, pad);
		tvTips = new TextView(context);
		tvTips.setText(R.string.pull_list_pull);
		texts.addView(tvTips);
		tvLastUpdated = new TextView(context);
		tvLastUpdated.setVisibility(View.GONE);
		texts.addView(tvLastUpdated);
		headView.addView(texts);
		headView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The header is measured once so it can be hidden by a negative top padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the header's height pushes the whole header above the list's top
		// edge.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is not selectable, so it never takes clicks or selection.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends the refresh started by a pull: the header hides and shows the time of this update. */
	public void onRefreshComplete() {
		// This hides the header from any state, even when no refresh was running.
		state = DONE;
		tvLastUpdated.setText(getResources().getString(R.string.pull_list_updated,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		tvLastUpdated.setVisibility(View.VISIBLE);
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only while position 0, the header, is the first visible row, that is
			// at the very top of the list.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A scroll that reaches the top mid-gesture starts a pull from where the finger is at
			// that moment.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			// Moves are ignored while refreshing, so the open header stays put.
			if (state != REFRESHING && isRecored) {
				// A 300 px drag gives a distance of 150 px.
				int distance = (y - startY) / RATIO;
				int oldState = state;
				if (state == RELEASE_TO_REFRESH) {
					// Pinning the list to its top makes the drag open the header rather than
					// scroll the rows.
					setSelection(0);
					if (distance <= 0) {
						state = DONE;
					} else if (distance < headContentHeight) {
						state = PULL_TO_REFRESH;
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (distance <= 0) {
						state = DONE;
					} else if (distance >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
					}
				} else if (distance > 0) {
					state = PULL_TO_REFRESH;
				}
				if (state != oldState) {
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// With a header height of 80 and a distance of 30, the padding is -50, so 30
					// px of header show. From distance 80 on, the whole header shows.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go before the header shows fully hides it again. Only a release from
			// RELEASE_TO_REFRESH starts a refresh.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Every up or cancel ends tracking, so the next pull takes a new start point.
			isRecored = false;
			break;
		}
		// The list always gets the event as well, so scrolling and clicks on rows go on working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tvTips.setText(R.string.pull_list_pull);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tvTips.setText(R.string.pull_list_release);
			break;
		case REFRESHING:
			// Zero padding holds the header fully open while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tvTips.setText(R.string.pull_list_refreshing);
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tvTips.setText(R.string.pull_list_pull);
			break;
		}
	}
}
