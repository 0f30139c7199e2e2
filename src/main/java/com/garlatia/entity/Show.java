/*
 * Static helpers for toasts: short text toasts from a string or a string resource, and image
 * toasts whose background is a drawable. The Rect overload picks one of eight arrow drawables by
 * move direction and places its toast beside the given rectangle. It keeps the shown toast in the
 * static field, so each new call first cancels the previous one. Its context must be an Activity,
 * since it reads the window manager and the decor view.
 */
package com.garlatia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatia.fragment.FgPlay;
import com.landaria.R;

public class Show {
	/**
	 * Last toast shown by the Rect overload. It is null until the first call, and it still holds
	 * the cancelled toast when the direction matches no case.
	 */
	public static Toast toast;
	
	public static void toast(Context con, int id) {
		Toast.makeText(con, con.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
	
	public static void toast(Context con, String text) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context con, int drawableId, int id) {
		toast(con, drawableId, con.getString(id));
	}

	public static void toast(Context con, int drawableId, String text) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
		Toast toast = new Toast(con);
		toast.setGravity(Gravity.CENTER, 0, 0);
		View view = LayoutInflater.from(con).inflate(R.layout.layout_show_progress, null);
		TextView message = (TextView) view.findViewById(R.id.tv_message);
		message.setText(text);
		toast.setView(view);
	}

	
	/**
	 * Shows a toast whose view has bmpId as its background. (Since Android 11 a text toast has no
	 * view of its own, so the toast gets one.) Returns the toast so the caller can cancel it later.
	 */
	public static Toast toast(Context con, int bmpId, int gravity, int xOffset, int yOffset) {
		Toast toast = new Toast(con);
		LinearLayout toastView = new LinearLayout(con);
		toast.setView(toastView);
		toastView.setBackgroundResource(bmpId);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		return toast;
	}

	/**
	 * Offsets are pixels measured from the gravity edge. Top cases use the rectangle's top, bottom
	 * cases measure up from the screen bottom, and side cases are centred vertically and then
	 * lifted.
	 */
	public static void toast(Context con, Rect rect, int moveDirection,
			boolean isLand) {
		if (toast != null) {
			toast.cancel();
		}
		
		int offset = rect.top;
		
		// Throws ClassCastException when con is not an Activity.
		Activity ac = (Activity) con;
		WindowManager wm = ac.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();

		// In portrait the top of the visible frame is subtracted: rect.top 600 and a frame top of
		// 72 give an offset of 528.
		if (!isLand) {
			Rect outRect = new Rect();
			ac.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			offset = rect.top - outRect.top;
		}
		
		Log.d("rect", rect.toString());
		switch (moveDirection) {
		case FgPlay.MD_UP:// 上
			toast = Show.toast(con, R.drawable.btn_ptz_up_toast,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
			break;
		case FgPlay.MD_DOWN:// 下
			// The offset is measured up from the screen bottom, so the toast ends where the
			// rectangle ends: height 1920 and rect.bottom 1500 give 420.
			toast = Show.toast(
					con,
					R.drawable.btn_ptz_down_toast,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,
					height - rect.bottom);
			break;
		case FgPlay.MD_LEFT:// 左
			// Example: height 1920 and a rectangle 400 pixels tall give -(960 - 200) / 2 = -380,
			// so the centred toast moves 380 pixels up.
			toast = Show.toast(con, R.drawable.btn_ptz_left_toast,
					Gravity.LEFT | Gravity.CENTER_VERTICAL, 0,
					-(height / 2 - (rect.bottom - rect.top) / 2) / 2);
			break;
		case FgPlay.MD_RIGHT:// 右
			toast = Show.toast(con, R.drawable.btn_ptz_right_toast,
					Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0,
					-(height / 2 - (rect.bottom - rect.top) / 2) / 2);
			break;
		case FgPlay.CORE_UP_LEFT:// 左上
			toast = Show.toast(con, R.drawable.btn_ptz_upleft_toast,
					Gravity.TOP | Gravity.LEFT, 0, offset);
			break;
		case FgPlay.CORE_UP_RIGHT:// 右上
			toast = Show.toast(con, R.drawable.btn_ptz_upright_toast,
					Gravity.TOP | Gravity.RIGHT, 0, offset);
			break;

		case FgPlay.CORE_DOWN_LEFT:// 左下
			toast = Show.toast(con, R.drawable.btn_ptz_downleft_toast,
					Gravity.BOTTOM | Gravity.LEFT, 0, height - rect.bottom);
			break;
		case FgPlay.CORE_DOWN_RIGHT:// 右下
			toast = Show.toast(con, R.drawable.btn_ptz_downright_toast,
					Gravity.BOTTOM | Gravity.RIGHT, 0, height - rect.bottom);
			break;
		}
	}

}
