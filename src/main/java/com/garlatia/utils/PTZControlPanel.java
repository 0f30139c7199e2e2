/*
 * Turns a radio group of PTZ options into popup windows whose add and subtract buttons send camera
 * commands through the PlayLayout. The constructor binds the group and its five buttons to this
 * object, and onClick decides per press whether to open a popup, switch the layout's scrolling
 * off, or toggle the current mode off. showPopuWindow replaces any open popup and places it near
 * the bottom of the layout. Closing the popup resets the check, scrolling and selectId, just as a
 * second press does. Each popup button press sends one command, then a stop command one second
 * later.
 */
package com.garlatia.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.garlatia.entity.PlayLayout;
import com.garlatia.fragment.FgPlay;
import com.landaria.R;

public class PTZControlPanel implements OnCheckedChangeListener,OnClickListener,OnDismissListener{

	Context context;

	PopupWindow popupWindow;
	
	PlayLayout showParentView;

	RadioButton rbDirection,rbFocalLength,rbAperture,rbFoucs,rbPreset;
	
	RadioGroup radioGroup;
	
	public PTZControlPanel(Context context,RadioGroup radioGroup, PlayLayout showParentView) {
		this.context = context;
		this.radioGroup = radioGroup;
		this.radioGroup.setOnCheckedChangeListener(this);
		this.showParentView = showParentView;
		// The button with id ptz_auto is kept as rbDirection; onClick treats that id as the
		// pan/tilt mode, which opens no popup.
		rbDirection = (RadioButton) radioGroup.findViewById(R.id.ptz_auto);
		rbFocalLength = (RadioButton) radioGroup.findViewById(R.id.ptz_focal_length);
		rbAperture = (RadioButton) radioGroup.findViewById(R.id.ptz_aperture);
		rbFoucs = (RadioButton) radioGroup.findViewById(R.id.ptz_focus);
		rbPreset = (RadioButton) radioGroup.findViewById(R.id.ptz_preset_point);
		
		// All five buttons route here, and the group's check-change callback below is empty, so
		// onClick carries all of the panel's behaviour.
		rbDirection.setOnClickListener(this);
		rbFocalLength.setOnClickListener(this);
		rbAperture.setOnClickListener(this);
		rbPreset.setOnClickListener(this);
		rbFoucs.setOnClickListener(this);
	}
	
	void dismissWindowPtz(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	void showPopuWindow(View contentView){
		// The current popup is closed before the field is overwritten, so only one popup is shown
		// at a time.
		dismissWindowPtz();
		// The popup takes the playback time bar's height and wraps its content horizontally.
		int height = (int) context.getResources().getDimension(R.dimen.playback_timebar_height);
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,height);
		popupWindow.setFocusable(true);
		// Outside touches close the window; the background drawable is set because older Android
		// releases close on an outside touch only when a background is present.
		popupWindow.setOutsideTouchable(true); 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		showParentView.getLocationOnScreen(location);
		// Example: layout top at 100 px on screen, layout height 600 and popup height 80 give y =
		// 100 + 600 - 80 - 20 = 600. The popup's bottom then sits 20 px, a quarter of its height,
		// above the layout's bottom edge.
		popupWindow.showAtLocation(showParentView, Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, location[1]+showParentView.getHeight()-height-height/4);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	
	}
	
	public void clearCheck(){
		radioGroup.clearCheck();
	}
	
	/**
	 * Id of the button whose mode is active, or 0 when none is; a second press of the same id
	 * takes the toggle-off branch.
	 */
	int selectId = 0;

	@Override
	public void onClick(View v) {
		// Presses are acted on when the layout's onePageNums is 1, so the panel works only in
		// single-view layout.
		if(showParentView==null||showParentView.onePageNums==1){
			if(selectId!=v.getId()){
				selectId = v.getId();
				View view = null;
				PtzClick ptzClick = new PtzClick();
				switch (v.getId()) {
				case R.id.ptz_auto://调节上下和左右
					
					showParentView.setCanScroll(false);
					break;
				case R.id.ptz_aperture://调节光圈大小
					view = LayoutInflater.from(context).inflate(R.layout.ptz_pop_aperture_frame, null);
					view.findViewById(R.id.ptz_pop_aperture_add).setOnClickListener(ptzClick);
					view.findViewById(R.id.ptz_pop_aperture_subtract).setOnClickListener(ptzClick);
					break;
				case R.id.ptz_focal_length://调节焦距大小
					view = LayoutInflater.from(context).inflate(R.layout.ptz_pop_focal_length_frame, null);
					view.findViewById(R.id.ptz_pop_focal_length_add).setOnClickListener(ptzClick);
					view.findViewById(R.id.ptz_pop_focal_length_subtract).setOnClickListener(ptzClick);
					break;
				case R.id.ptz_focus://调节焦距
					view = LayoutInflater.from(context).inflate(R.layout.ptz_pop_focus_frame, null);
					view.findViewById(R.id.ptz_pop_focus_add).setOnClickListener(ptzClick);
					view.findViewById(R.id.ptz_pop_focus_subtract).setOnClickListener(ptzClick);
					break;
				// The preset button ends up here: selectId records it but no popup opens, so
				// pressing it again only clears the check.
				default:
					break;
				}
				if(view!=null){
					showPopuWindow(view);
				}
			}else{
				// Toggle-off: scrolling is restored and the check cleared, and selectId is reset
				// so the next press of any button starts a mode again.
				if(!showParentView.isCanScroll()){
					showParentView.setCanScroll(true);
				}
				radioGroup.clearCheck();
				selectId = 0;
			}
		}
	}
	
	/**
	 * One instance is created per popup and shared by that popup's add and subtract buttons.
	 */
	class PtzClick implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			if(showParentView!=null){
				switch (v.getId()) {
				// Every movement command carries the argument 3; the id picks the command.
				case R.id.ptz_pop_aperture_add:
					showParentView.setPTZ(FgPlay.ACTION_Circle_Add, 3);
					break;
				case R.id.ptz_pop_aperture_subtract:
					showParentView.setPTZ(FgPlay.ACTION_Circle_Reduce, 3);
					break;
				case R.id.ptz_pop_focal_length_add://拉近
					showParentView.setPTZ(FgPlay.ACTION_ZOOMADD, 3);
					break;
				case R.id.ptz_pop_focal_length_subtract://拉远
					showParentView.setPTZ(FgPlay.ACTION_ZOOMReduce, 3);
					break;
				case R.id.ptz_pop_focus_add://拉近
					showParentView.setPTZ(FgPlay.ACTION_FOCUSADD, 3);
					break;
				case R.id.ptz_pop_focus_subtract://拉远
					showParentView.setPTZ(FgPlay.ACTION_FOCUSReduce, 3);
					break;
				default:
					break;
				}
				// The Handler is built on the clicking thread. After 1000 ms it sends MD_STOP with
				// 0, so each press drives the camera for about one second; the stop is posted even
				// when the id matched no case.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showParentView.setPTZ(FgPlay.MD_STOP, 0);
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onDismiss() {
		radioGroup.clearCheck();
		if(!showParentView.isCanScroll()){
			showParentView.setCanScroll(true);
		}
		selectId = 0;
	}
}
