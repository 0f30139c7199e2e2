/*
 * Downloads an image on a background thread and posts the result to a Handler. run sends what=-1
 * with no payload for an empty or null URL and for any exception. Otherwise it sends what=0 with
 * the decoded Bitmap as obj, which is null if the bytes could not be decoded. The connection is
 * disconnected in every case once it has been opened.
 */
package com.garlatia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImage extends Thread {

	Handler handler;
	String fileName, imageUrl;

	public LoadImage(String url, String name, Handler handler) {
		super();
		imageUrl = url;
		fileName = name;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(imageUrl)) {
			handler.sendEmptyMessage(-1);
		} else {
			Bitmap bmp=null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				// Asks the server for an uncompressed body, so the decoder reads the raw image
				// bytes.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setUseCaches(false);

				InputStream is = conn.getInputStream();

				// Wrapping is enough for decoding, and closing is done on the underlying stream.
				BufferedInputStream bis = new BufferedInputStream(is);
				bmp = BitmapFactory.decodeStream(bis);
				is.close();
				// Sent even when bmp is null, so receivers of what=0 must check obj.
				handler.sendMessage(Message.obtain(handler, 0, bmp));
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

	}

	private Bitmap drawableToBitamp(Drawable drawable) {
		// Throws ClassCastException if the drawable is not a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * Returns null when no drawable can be created or an IOException occurs. Other exceptions
	 * propagate.
	 */
	private Bitmap loadImageFromNetwork(String imageUrl) {

		Drawable drawable = null;
		Bitmap bitmap = null;
		try {
			drawable = Drawable
					.createFromStream(new URL(imageUrl).openStream(),
							"image.jpg");
			if (null == drawable) {
				Log.d("test", "null drawable");
			} else {
				bitmap = drawableToBitamp(drawable);
			}
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
		}

		return bitmap;
	}

}
