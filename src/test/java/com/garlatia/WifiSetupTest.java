/*
 * Runs the Wi-Fi setup screens under Robolectric against a shadowed WifiManager and simulated
 * cameras. Before each test, the phone joins the camera's network, two other networks show up in
 * the scan results, and the camera's address is set as the DHCP gateway. The access-point tests
 * open AcApWifiSetting and reach AcWifiSetGrop through toWifiSetting. They then fill in and send
 * the camera login and Wi-Fi password with send, and check what the camera at GATEWAY stored. The
 * QR test decodes the image AcWifiScanQr shows with ZXing's reader. The spinner property set
 * before each test is cleared after it, so other tests keep the default.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.SimulatedDevice;
import com.Player.Source.TDevWifiInfor;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landaria.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A camera in access-point mode is given the Wi-Fi; the QR code shows the Wi-Fi to a camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSetupTest extends AppTestSupport {
	/** the phone's gateway: the camera whose access point the phone joined */
	private static final String GATEWAY = "10.77.0.1";

	/** The phone is on the camera's network "CAM-AP"; "HomeNet" and "Office" are around. */
	@Before
	public void phoneOnTheCameraNetwork() {
		// a spinner tells its selection as on a phone: only of an item it holds, once laid out
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The connection info, scan results and DHCP info all go on the application's WifiManager,
		// the one the screens look up.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CAM-AP");
		shadowOf(wifi).setConnectionInfo(info);
		// Two networks besides the joined one; toWifiSetting waits for exactly two entries in the
		// spinner.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412),
				ShadowScanResult.newInstance("Office", "02:00:00:00:00:02", "[WPA2-PSK-CCMP]", -60, 2437)));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 10 | 77 << 8 | 0 << 16 | 1 << 24;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	@After
	public void spinnersAsBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void apSetupFromTheLoginScreenStoresTheNetworkAndRestartsTheCamera() throws Exception {
		AcLogin login = start();
		// Denied before the button is clicked, so the AP screen finds the permission missing and
		// explains it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(login, R.id.server_btn);
		AcApWifiSetting ap = next(AcApWifiSetting.class);
		assertTrue(text(ap, R.id.tv_current_wifi).contains("CAM-AP"));

		// the one missing permission is explained, then asked for
		clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
				Arrays.asList(shadowOf(ap).getLastRequestedPermission().requestedPermissions));
		// The grant goes in first; onRequestPermissionsResult is then called by hand with request
		// code 100, since Robolectric does not call it by itself.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ap.onRequestPermissionsResult(100, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("WIFI" + ap.getString(R.string.permission_note_0), lastToast());

		AcWifiSetGrop setting = toWifiSetting(ap);
		Spinner networks = (Spinner) setting.findViewById(R.id.sp_wifi_enter_ssid);
		// The scan results are listed in the order given, so HomeNet is at 0 and selecting 1 picks
		// Office.
		assertEquals("HomeNet", networks.getItemAtPosition(0));
		assertEquals("Office", networks.getItemAtPosition(1));
		networks.setSelection(1);
		// the camera slow to answer: the screen does not wait for it, its progress shows
		final SimulatedDevice camera = SimulatedDevice.contact(null, GATEWAY, 34567, "cam-pass", 1);
		final CountDownLatch busy = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
		final boolean[] answered = new boolean[1];
		// The thread holds the camera's lock until answer is counted down, or 10 s pass; only then
		// does answered become true.
		new Thread(() -> {
			synchronized (camera) {
				busy.countDown();
				try {
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				answered[0] = true;
			}
		}).start();
		// Waits until the thread holds the lock before anything is sent.
		busy.await();
		send(setting, "34567", "admin", "cam-pass", "office-pass");
		// Still false, so send returned while the camera was held, and the screen did not block on
		// it.
		assertFalse(answered[0]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Releases the camera so the pending setting can finish.
		answer.countDown();
		waitFor(() -> "RESTART success1".equals(lastToast()));
		TDevWifiInfor stored = camera.getWifi();
		assertEquals("Office", stored.sWifiSSID);
		assertEquals("office-pass", stored.sWifiPwd);
	}

	@Test
	public void apSetupFromTheMoreMenuReportsACameraThatRefuses() throws Exception {
		// The camera's password is right and the test sends wrong, so the camera is not reached,
		// and no Wi-Fi is stored on it.
		SimulatedDevice camera = SimulatedDevice.contact(null, GATEWAY, 34568, "right", 1);
		server.addUser("wifi2", "secret");
		AcMain main = login(start(), "wifi2", "secret");
		click(main, R.id.menu_more);
		click(main, R.id.rl_help_wifi_set);
		AcWifiSetGrop setting = toWifiSetting(next(AcApWifiSetting.class));
		send(setting, "34568", "admin", "wrong", "home-pass");
		waitFor(() -> setting.getString(R.string.wifi_set_fail).equals(lastToast()));
		assertNull(camera.getWifi());
	}

	@Test
	public void qrCodeHoldsTheCurrentNetworkAndItsPassword() throws Exception {
		server.addUser("wifi3", "secret");
		AcMain main = login(start(), "wifi3", "secret");
		click(main, R.id.menu_more);
		click(main, R.id.rl_wifi_settings);
		AcWifiTool tool = next(AcWifiTool.class);
		// The SSID field fills after the screen opens.
		waitFor(() -> text(tool, R.id.txt_wifi_ssid).length() > 0);
		assertEquals("CAM-AP", text(tool, R.id.txt_wifi_ssid));
		// The semicolon must come out escaped in the code's text.
		type(tool, R.id.txt_wifi_pass, "pa;ss");
		click(tool, R.id.wifi_tool_next);
		AcWifiScanQr qr = next(AcWifiScanQr.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// The pixels are copied out as ARGB ints, the form RGBLuminanceSource takes.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// Wi-Fi QR text: type WPA, the SSID, and the password with the semicolon escaped, closed
		// by two semicolons.
		assertEquals("WIFI:T:WPA;S:CAM-AP;P:pa\\;ss;;", read);
	}

	// ---- helpers

	/** On the phone's Wi-Fi, the AP screen's next step opens the Wi-Fi setting, which lists the networks around. */
	private static AcWifiSetGrop toWifiSetting(AcApWifiSetting ap) throws Exception {
		// Reports an active Wi-Fi connection, so the AP screen's next step goes on to the setting
		// screen.
		shadowOf((ConnectivityManager) ap.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		click(ap, R.id.steup_to_connect_wifi);
		AcWifiSetGrop setting = next(AcWifiSetGrop.class);
		// The spinner fills after the screen opens; both scanned networks must be there before a
		// test selects one.
		waitFor(() -> ((Spinner) setting.findViewById(R.id.sp_wifi_enter_ssid)).getCount() == 2);
		return setting;
	}

	/** Fills in the camera's port, user and password and the Wi-Fi password, and sends them. */
	private static void send(AcWifiSetGrop setting, String port, String user, String password, String wifiPassword)
			throws Exception {
		type(setting, R.id.ed_wifi_enter_port, port);
		type(setting, R.id.ed_wifi_enter_user, user);
		type(setting, R.id.ed_wifi_enter_userpass, password);
		type(setting, R.id.ed_wifi_enter_pass, wifiPassword);
		// Runs the main looper so the typed text has settled before the send button is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(setting, R.id.btn_async_sure_ws);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clickButton(View view, String label) {
		// Walks the whole tree depth first and clicks every Button whose text equals label, not
		// only the first one.
		if (view instanceof Button && label.equals(((Button) view).getText().toString()))
			view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			clickButton(((ViewGroup) view).getChildAt(i), label);
	}
}
