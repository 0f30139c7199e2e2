/*
 * A bottom-anchored dialog with three looping wheels for choosing a resolution, a frame setting
 * and a rate from fixed string arrays. The constructor builds the view, fills each wheel from its
 * array and starts each one at item 0. On confirm, onClick reads each wheel's current item through
 * its adapter and passes the three strings to the PositiveListener, if one is set. Confirm leaves
 * the dialog open, and only cancel, or a touch outside, closes it.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.garlatia.ui.wheelview.ArrayWheelAdapter;
import com.garlatia.ui.wheelview.WheelView;
import com.landaria.R;

public class ChooseDialog extends Dialog implements View.OnClickListener {

	/**
	 * Wheel labels in display order. The confirm button returns the chosen string itself, not its
	 * index.
	 */
	String[] arryResolute = {
	  "QCIF", "CIF", "VGA", "4CIF", "HD1", "D1", "720P", "1080P" };
	  
	String[] arryFrame = {"1/16", "1/8", "1/4", "1/2", "1~30"};
	  
	/**
	 * For example, with the rate wheel on index 5, confirm passes "128".
	 */
	String[] arryRate = {"32", "48", "64", "80", "96", "128", "160", "192", "224"
				, "320", "384", "448", "512", "640", "768", "896", "1024", "1280", "1536"
				, "1792", "2048", "3072", "4096", "8192", "16384"};

	 WheelView wvResolution;
	 WheelView wvFrame;
	 WheelView wvRate;
	 
	 PositiveListener onPositiveListener;
		 
	 public ChooseDialog(Context context) {
		super(context, R.style.MMTheme_DataSheet);
			
		con = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.choose_stream_layout, null);
	
		// A minimum width larger than any screen makes the content as wide as the window allows.
		view.setMinimumWidth(10000);
	
		wvResolution = (WheelView) view.findViewById(R.id.wv_resolute);
		wvFrame = (WheelView) view.findViewById(R.id.wv_frame);
		wvRate = (WheelView) view.findViewById(R.id.wv_rate);
		
		wvResolution.setAdapter(new ArrayWheelAdapter<String>(arryResolute, arryResolute.length));
		// Cyclic wheels wrap around, so scrolling past "1080P" comes back to "QCIF".
		wvResolution.setCyclic(true);
		wvResolution.setLabel(context.getString(R.string.resolut));
		// TEXT_SIZE is set directly on each wheel instance, after its adapter, to the same value
		// on all three.
		wvResolution.TEXT_SIZE = 20;
		wvResolution.setCurrentItem(0);
		
		wvFrame.setAdapter(new ArrayWheelAdapter<String>(arryFrame, arryFrame.length));
		wvFrame.setCyclic(true);
		wvFrame.setLabel(context.getString(R.string.frame));
		wvFrame.TEXT_SIZE = 20;
		wvFrame.setCurrentItem(0);
		
		wvRate.setAdapter(new ArrayWheelAdapter<String>(arryRate, arryRate.length));
		wvRate.setCyclic(true);
		wvRate.setLabel(context.getString(R.string.rate));
		wvRate.TEXT_SIZE = 20;
		wvRate.setCurrentItem(0);
	
		sure = (Button) view.findViewById(R.id.btn_sure);
		cancel = (Button) view.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With BOTTOM gravity, y is an offset from the bottom edge. onWindowAttributesChanged then
		// applies these layout params to the window.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		this.onWindowAttributesChanged(lp);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(view);
	}

	

	public PositiveListener getOnPositiveListener() {
		return onPositiveListener;
	}

	public void setOnPositiveListener(PositiveListener onPositiveListener) {
		this.onPositiveListener = onPositiveListener;
	}

	Context con;
	Button sure;
	Button cancel;
	
	/**
	 * Receives the three chosen strings in the order resolution, frame, rate.
	 */
	public interface PositiveListener {
		public void getValue(String resolution, String Frame, String Rate);
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_sure:
			if (onPositiveListener!=null) {
				// Each value comes from the wheel's own adapter at its current index, so the
				// strings always match what the wheels show.
				String resolution = wvResolution.getAdapter().getItem(wvResolution.getCurrentItem());
				String frame = wvFrame.getAdapter().getItem(wvFrame.getCurrentItem());
				String rate = wvRate.getAdapter().getItem(wvRate.getCurrentItem());
                onPositiveListener.getValue(resolution, frame, rate);
				}
			break;
			
		case R.id.btn_cancel:
			this.dismiss();
			break;
		}
	}
}
