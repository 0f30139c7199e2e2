package com.garlatia.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a TextView: shows the text followed by the seconds left, from max down to
 * 1 in steps of interval seconds, then calls the finish listener.
 */
public class CountDownTextViewHelper {
	private final TextView view;
	private final String text;
	private final CountDownTimer timer;
	private OnFinishListener onFinishListener;

	public interface OnFinishListener {
		void finish();
	}

	public CountDownTextViewHelper(TextView view, String text, int max, int interval) {
		this.view = view;
		this.text = text == null ? "" : text;
		// A little over max seconds, so the tick at each whole second is not skipped.
		timer = new CountDownTimer(max * 1000L + 50, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds to the nearest second, so a tick delivered late at 4,987 ms left shows 5,
				// not 4.
				CountDownTextViewHelper.this.view.setText(CountDownTextViewHelper.this.text
						+ ((millisUntilFinished + 500) / 1000));
			}

			@Override
			public void onFinish() {
				// No tick comes at zero, so 0 is shown here. The listener is read only now, so it
				// may be set after start.
				CountDownTextViewHelper.this.view.setText(CountDownTextViewHelper.this.text + 0);
				if (onFinishListener != null) {
					onFinishListener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public void start() {
		timer.start();
	}
}
