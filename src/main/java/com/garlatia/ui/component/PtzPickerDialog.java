/*
 * A bottom dialog with a single looping numeric wheel for choosing a preset position. The
 * constructor inflates the view, fills the wheel from 1 to size and selects the 1-based ptzLength.
 * A change listener copies each new wheel value into the ptz field. onCreate attaches the view and
 * places the window. Any button press closes the dialog, but only confirm first sends ptz to the
 * OnPTZSetListener.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlatia.ui.wheelview.NumericWheelAdapter;
import com.garlatia.ui.wheelview.OnWheelChangedListener;
import com.garlatia.ui.wheelview.WheelView;
import com.landaria.R;

public class PtzPickerDialog extends Dialog implements View.OnClickListener {

	public int height;
	public int width;
	public Context context;
	public View view = null;
	public LayoutInflater layoutInflate;
	private WheelView wv_ptz;
	/**
	 * Holds the last newValue the wheel reported, which is the item index and not the number on
	 * screen. It stays 0 if no change has been reported.
	 */
	int ptz;
	int layout;
	private final OnPTZSetListener mCallBack;

	public PtzPickerDialog(Context context, int theme, String Title, int ptzLength, OnPTZSetListener callBack, int size) {
		super(context, theme);
		this.context = context;
		this.mCallBack = callBack;
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ptz_choose_layout, null);
		wv_ptz = (WheelView)view.findViewById(R.id.ptz);
		wv_ptz.setAdapter(new NumericWheelAdapter(1, size));
		wv_ptz.setCyclic(true);
		int textSize = (int)context.getResources().getDimension(
				R.dimen.wheel_text_size1);
		
		setShowTitle(Title);
		
		Button sure = (Button) view.findViewById(R.id.btn_sure);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				ptz = newValue;
			}
		};
		// The listener is added before setCurrentItem below, so the initial selection can already
		// update ptz.
		wv_ptz.addChangingListener(wheelListener);
		wv_ptz.TEXT_SIZE = textSize;
		// Converts the 1-based position to an index, e.g. ptzLength 3 selects index 2, the item
		// showing 3.
		wv_ptz.setCurrentItem(ptzLength - 1);

	}

	/**
	 * Usable only while view exists. The constructor always inflates it, so this works from
	 * construction on.
	 */
	public void setShowTitle(String title){
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			this.onWindowAttributesChanged(lp);
			this.setCanceledOnTouchOutside(true);
		}
	}

	public interface OnPTZSetListener {
		void onPTZSet(int ptz);
	}
	/**
	 * Uses the same 1-based to index shift as the constructor, e.g. setPtz(1) selects index 0.
	 */
	public void setPtz(int ptz){
		wv_ptz.setCurrentItem(ptz - 1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			onClick();
			break;
		}
		// Runs for both buttons, after the callback in the confirm case.
		dismiss();
	}

	public void onClick() {
		if (mCallBack != null) {
			mCallBack.onPTZSet(ptz);
		}
	}
}
