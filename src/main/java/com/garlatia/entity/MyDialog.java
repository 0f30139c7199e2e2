/*
 * Builds the confirm dialog in code rather than from a layout. Builder stores the message, button
 * texts and listeners, and create() lays out a titleless window with the message above a row of
 * equal-width buttons, negative first. A button whose text was never set is left out. A listener
 * receives the dialog and the matching DialogInterface button constant, and the dialog is
 * dismissed automatically only for a button without a listener.
 */
package com.garlatia.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a message with a negative and a positive button, built with
 * {@link Builder}. A button without a listener just closes the dialog.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * The resource id is turned into a string at once, using the builder's context.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			// Must be called before setContentView; the window rejects feature requests made after
			// its content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 16 dp in pixels; at a density of 2 this is 32 pixels.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
					context.getResources().getDisplayMetrics());

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding);

			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			// Bottom padding separates the message from the buttons.
			tvMessage.setPadding(0, 0, 0, padding);
			root.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// A null text leaves the button out; with both left out the dialog has no buttons at
			// all.
			if (negativeText != null) {
				// A width of zero with weight 1 gives each present button an equal share of the
				// row.
				buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveText != null) {
				buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(root);
			return dialog;
		}

		private Button button(final MyDialog dialog, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener replaces the automatic dismiss, so it must close the dialog
					// itself if that is wanted.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
