/*
 * Shows the network chosen earlier as a QR code. The "ssid" and "pass" extras are turned into the
 * Wi-Fi QR text by wifiText and escape. ZXing encodes that text into a bitmap of square pixels
 * whose side is four fifths of the screen's shorter side. If encoding fails, the image view keeps
 * what the layout gives it.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landaria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the Wi-Fi name and password chosen in AcWifiTool ("ssid", "pass") as a QR code for the
 * camera to scan with its lens.
 */
public class AcWifiScanQr extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_scan_qr);
		String ssid = getIntent().getStringExtra("ssid");
		String pass = getIntent().getStringExtra("pass");
		((TextView) findViewById(R.id.tv_wifi_ssid)).setText(getString(R.string.current_wifi) + ssid);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Multiplying before dividing keeps integer precision. For example, a 1080 by 1920 screen
		// gives 1080 * 4 / 5 = 864 pixels.
		int size = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels) * 4 / 5;
		Bitmap qr = createQrCode(wifiText(ssid, pass), size);
		if (qr != null) {
			((ImageView) findViewById(R.id.img_qr)).setImageBitmap(qr);
		}
	}

	/**
	 * The common Wi-Fi QR text, e.g. WIFI:T:WPA;S:home;P:secret;; with \ ; , : and " escaped.
	 */
	static String wifiText(String ssid, String pass) {
		return "WIFI:T:WPA;S:" + escape(ssid) + ";P:" + escape(pass) + ";;";
	}

	static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		// A null value becomes empty, so a missing extra yields "S:;" or "P:;".
		for (char c : (text == null ? "" : text).toCharArray()) {
			// Each special character gets a backslash before it, so "a;b" becomes "a\;b".
			if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	static Bitmap createQrCode(String text, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 keeps non-ASCII network names intact, and the margin hint sets the quiet zone to
		// one module.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			// The size is read back from the matrix rather than assumed from the request.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The pixel array is row-major: row y starts at y * width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, width, 0, 0, width, height);
			return bmp;
		} catch (WriterException e) {
			Log.e("AcWifiScanQr", "QR code not made: " + e.getMessage());
			return null;
		}
	}
}
