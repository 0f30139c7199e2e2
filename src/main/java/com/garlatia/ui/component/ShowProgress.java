package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.landaria.R;

/**
 * Small modal "please wait" dialog: a spinner beside a message (R.layout.layout_show_progress).
 * The message reads R.string.loadingText until setMessage changes it; it can be changed while
 * the dialog shows.
 */
public class ShowProgress extends Dialog {
	private TextView tvMessage;

	public ShowProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_show_progress);
		Window window = getWindow();
		// getWindow may return null, so the background is set only when there is a window.
		if (window != null) {
			// A transparent window background leaves only the layout's own drawing visible.
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setText(R.string.loadingText);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setMessage(int resId) {
		tvMessage.setText(resId);
	}
}
