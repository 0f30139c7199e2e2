package com.garlatia.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Row of a single-choice list: a name with a radio button at its end. The row is Checkable, so
 * a ListView in choice mode ticks the button; the button itself takes no clicks or focus, which
 * leaves the click to the list row.
 */
public class ChoiceListItemView extends LinearLayout implements Checkable {
	private TextView tvName;
	private RadioButton radioButton;

	public ChoiceListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp on every side, e.g. 24 px at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		tvName = new TextView(context);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Width 0 with weight 1 lets the name take all free width and pushes the button to the
		// end.
		addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		radioButton = new RadioButton(context);
		// Without this the button would take the touch and the list would never see the row click.
		radioButton.setFocusable(false);
		radioButton.setClickable(false);
		addView(radioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	@Override
	public void setChecked(boolean checked) {
		radioButton.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return radioButton.isChecked();
	}

	@Override
	public void toggle() {
		// Only the button's state is flipped; the list's own choice state is not told.
		radioButton.toggle();
	}
}
