/*
 * Shows one picture fetched from the URL in the intent extra "PicUrl". onCreate wires the views
 * and calls setNetworkBitmap, which shows a progress dialog and starts a worker thread. The thread
 * downloads and decodes the image into the shared bitmap field, then posts a message to handler.
 * On the main thread, handler dismisses the dialog and either shows the bitmap or shows a toast
 * and closes the screen.
 */
package com.garlatia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tapping the image is routed to onClick too, but only the back button has a case there, so image
 * taps do nothing.
 */
public class ShowAlarmPic extends Activity implements View.OnClickListener{
	private ImageView img_show;
	private URL httpUrl;
	private Bitmap bitmap;
	private static final int NULL_URL = 0;
	private static final int VALUE_URL = 1;
	public ShowProgress pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_show_pic);
		img_show = (ImageView) findViewById(R.id.img_alarm_picshow);
		img_show.setOnClickListener(this);
		findViewById(R.id.btn_back_pic).setOnClickListener(this);
		setNetworkBitmap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_pic:
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// A download still running ends the wait with the screen, so its window is not leaked.
		pd.dismiss();
		super.onDestroy();
	}

	public void showProgressDialog(String message) {
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	/**
	 * Built in a field initializer while the activity is being constructed, so it is bound to that
	 * thread's looper and handleMessage runs on the UI thread, where touching img_show is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome ends the wait, so the dialog closes on success and on failure alike.
			pd.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case NULL_URL:
				Show.toast(ShowAlarmPic.this, R.string.no_pic_show);
				ShowAlarmPic.this.finish();
				break;
			case VALUE_URL:
				img_show.setImageBitmap(bitmap);
				break;
			}
		}
	};

	/**
	 * 通过单开的线程来处理获取图片的操作
	 */
	public void setNetworkBitmap() {
		Runnable networkImg = new Runnable() {
			@Override
			public void run() {
				try {
					// A missing extra or a malformed URL throws here, and the catch below turns
					// that into NULL_URL.
					httpUrl = new URL(getIntent().getStringExtra("PicUrl"));
					HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setDoInput(true);
					conn.setUseCaches(false);

					InputStream in = conn.getInputStream();
					// bitmap is written on the worker thread and read later by handler; the
					// message sent afterwards is what orders the two.
					bitmap = BitmapFactory.decodeStream(in);
					// decodeStream returns null for data it cannot decode, which is treated the
					// same way as a failed download.
					if (bitmap != null) {
						handler.sendEmptyMessage(VALUE_URL);
					} else {
						handler.sendEmptyMessage(NULL_URL);
					}
					in.close();
				} catch (Exception e) {
					handler.sendEmptyMessage(NULL_URL);
					e.printStackTrace();
				}
			}
		};
		showProgressDialog("");
		new Thread(networkImg).start();
	}
}
