/*
 * Exercises each device settings screen reached from AcModifyDevice against a SimulatedDevice
 * found by its UMID, checking both what the screen shows and what the device then holds. Each test
 * calls openSettings, which registers user sam with one device on the local server, logs in, finds
 * the wanted list row and presses its settings button. Sub-screens are opened with next(), and
 * their loaded values are awaited with waitFor. A save is checked by its toast, by the screen
 * finishing, by reopening the screen from the same AcModifyDevice, and by reading the device
 * directly through device() and ask().
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.SimulatedDevice;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.landaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The device settings screens reached from AcModifyDevice, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends AppTestSupport {

	/**
	 * Logs in with a device (umid, password "admin1") and opens the settings of the list row named
	 * row ("Porch", or a channel "Porch n") from its settings button.
	 */
	private AcModifyDevice openSettings(String umid, int channels, String row) throws Exception {
		// A new CloudServer is made for each test instance, so every test can add the same user
		// without a clash.
		server.addUser("sam", "secret");
		server.addDevice("sam", "Porch", umid, "admin1", channels);
		AcMain main = login(start(), "sam", "secret");
		final ListView list = (ListView) main.findViewById(R.id.lvLive);
		// The device list fills in after AcMain opens, so this waits for a non-empty adapter.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		final DeviceManagerAdapterNew adapter = (DeviceManagerAdapterNew) list.getAdapter();
		// Channel rows appear only after the device row is expanded. Waiting for more rows than
		// channels covers the device row plus each channel; for example, 2 channels need at least
		// 3 rows.
		if (!"Porch".equals(row)) {
			list.performItemClick(null, 0, 0); // the device row opens to its channels
			waitFor(() -> adapter.getCount() > channels);
		}
		// This is a linear search by name. A row that is not in the list runs past the end and
		// fails with an exception from get().
		int position = 0;
		while (!row.equals(adapter.getNodeList().get(position).getName()))
			position++;
		// A fresh row view is built through getView, so its settings button can be clicked even if
		// the ListView has laid out no children.
		adapter.getView(position, null, list).findViewById(R.id.item_stting).performClick();
		final AcModifyDevice modify = next(AcModifyDevice.class);
		// Returning only once the remote-config frame is visible lets callers click its entries at
		// once.
		waitFor(() -> modify.findViewById(R.id.frame_dev_remote_config).getVisibility() == View.VISIBLE);
		return modify;
	}

	/**
	 * Contacts the simulated device by UMID alone, with no address or port, unlike the Wi-Fi test,
	 * which contacts it by address and port.
	 */
	private static SimulatedDevice device(String umid) {
		return SimulatedDevice.contact(umid, null, 0, null, 1);
	}

	/** The Value of the device's answer to a read of a custom command. */
	private static JSONObject ask(String umid, int command, int operation) {
		// This sends a read request, Request_Type 0, with the given Operation. The reply bytes are
		// JSON whose Value object holds the settings; for example, Operation 1 returns the network
		// fields checked in the network test.
		String request = "{\"Operation\":" + operation + ",\"Request_Type\":0}";
		return JSON.parseObject(new String(device(umid).customFunc(command, request.getBytes(), 0))).getJSONObject("Value");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens a picker by its row and takes item. */
	private static void choose(Activity activity, int row, int item) {
		click(activity, row);
		// The picker is the latest AlertDialog. Clicking the item at its own position and id
		// selects it, and idling runs the resulting UI update.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(final Activity activity, final int id) throws Exception {
		waitFor(() -> activity.getString(id).equals(lastToast()));
	}

	@Test
	public void encodingShowsAndSavesTheChosenChannel() throws Exception {
		AcModifyDevice modify = openSettings("UMID6001", 2, "Porch 2");
		click(modify, R.id.layout_m_code);
		final AcDevCode code = next(AcDevCode.class);
		// tv_ch shows 2 once the chosen channel's encoding has loaded. The expected values are the
		// ones the simulated device starts with.
		waitFor(() -> "2".equals(text(code, R.id.tv_ch)));
		assertEquals("VGA 25 Good On", text(code, R.id.tv_resolution) + " " + text(code, R.id.tv_frame) + " "
				+ text(code, R.id.tv_image_quality) + " " + text(code, R.id.tv_audio));
		choose(code, R.id.layout_m_code_3, 0); // 720P, the first the device offers
		choose(code, R.id.layout_m_code_4, 11); // 12 frames
		choose(code, R.id.layout_m_code_2, 1); // the sub stream
		choose(code, R.id.layout_m_code_6, 0); // its sound off
		click(code, R.id.btn_coding_save);
		waitFor(code::isFinishing);
		assertEquals(code.getString(R.string.set_ok), lastToast());

		// On reopening, channel 2's main stream is read back. Switching to the sub stream then
		// shows what was saved for that stream.
		click(modify, R.id.layout_m_code);
		final AcDevCode again = next(AcDevCode.class);
		waitFor(() -> "2".equals(text(again, R.id.tv_ch)));
		assertEquals("720P 12", text(again, R.id.tv_resolution) + " " + text(again, R.id.tv_frame));
		choose(again, R.id.layout_m_code_2, 1);
		assertEquals("CIF Off", text(again, R.id.tv_resolution) + " " + text(again, R.id.tv_audio));
		// frameRate(0, 0) is still 25, so the 12 frames saved for channel 2 did not land there.
		assertEquals(25, device("UMID6001").frameRate(0, 0));
	}

	@Test
	public void networkShowsAndSavesTheAddressAndFillingSendsNoDhcpToggle() throws Exception {
		AcModifyDevice modify = openSettings("UMID6002", 1, "Porch");
		click(modify, R.id.layout_m_netconfig);
		final AcDevNetConfig net = next(AcDevNetConfig.class);
		// The TCP port field showing 34567 marks the network settings as loaded.
		waitFor(() -> "34567".equals(text(net, R.id.ed_tcp_set)));
		click(net, R.id.ck_isauto_get_ip); // DHCP on: sent at once, the screen stays
		waitForToast(net, R.string.set_ok);
		assertFalse(net.isFinishing());
		type(net, R.id.ed_ip, "192.168.1.77");
		type(net, R.id.ed_http_set, "8080");
		click(net, R.id.btn_ip_save);
		// Save closes the screen. The address and HTTP port go to the device while DHCP is still
		// on.
		waitFor(net::isFinishing);

		click(modify, R.id.layout_m_netconfig);
		final AcDevNetConfig again = next(AcDevNetConfig.class);
		waitFor(() -> "192.168.1.77".equals(text(again, R.id.ed_ip)));
		// The pause and idle let anything triggered by filling the checkbox run first. The final
		// device read still showing Net_DHCP 1 then shows that filling sent no toggle.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) again.findViewById(R.id.ck_isauto_get_ip)).isChecked());
		click(again, R.id.btn_ip_reset); // blanks the ports too
		click(again, R.id.btn_ip_save);
		// The check runs synchronously: empty fields stop the save before any request. The toast
		// can therefore be read at once, and the screen stays open.
		assertEquals(again.getString(R.string.input_not_empty), lastToast());
		assertFalse(again.isFinishing());
		// Operation 1 reads the network settings straight from the device, apart from what the
		// screen showed.
		JSONObject network = ask("UMID6002", SimulatedDevice.COMMAND_CONFIG, 1);
		assertEquals(Arrays.asList(1, "192.168.1.77", 8080), Arrays.asList(network.getIntValue("Net_DHCP"),
				network.getString("Net_IPAddr"), network.getIntValue("Net_HTTPPort")));
	}

	@Test
	public void generalShowsAndSavesFormatsAndThePickedDateAndTime() throws Exception {
		AcModifyDevice modify = openSettings("UMID6003", 1, "Porch");
		click(modify, R.id.layout_m_general_config);
		final AcDevGeneralConfig general = next(AcDevGeneralConfig.class);
		// The date field fills once the general settings arrive. The simulated device's date
		// matches today, formatted year.month.day with no zero padding.
		waitFor(() -> text(general, R.id.ed_day_config).length() > 0);
		Calendar today = Calendar.getInstance();
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
		assertEquals(y + "." + m + "." + d, text(general, R.id.ed_day_config));
		int[] spinners = { R.id.sp_date_format, R.id.sp_date_separator, R.id.sp_time_format, R.id.sp_language_choose,
				R.id.sp_video_type };
		// These are the positions picked for each spinner, in the same order as spinners. They are
		// compared again after reopening.
		int[] chosen = { 2, 2, 1, 1, 1 };
		for (int i = 0; i < spinners.length; i++)
			((Spinner) general.findViewById(spinners[i])).setSelection(chosen[i]);
		click(general, R.id.ed_day_config);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from 0, so 4 is May. After the format and separator choices, the
		// reopened field shows the day first, then the month, split by slashes.
		date.updateDate(2022, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(general, R.id.ed_time_show);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 22:20 reads back in 12-hour form. The pattern accepts minute 20 or 21 and any seconds,
		// because the device clock keeps running between the save and the read.
		time.updateTime(22, 20);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(general, R.id.btn_general_save);
		waitFor(general::isFinishing);
		assertEquals(general.getString(R.string.set_ok), lastToast());

		click(modify, R.id.layout_m_general_config);
		final AcDevGeneralConfig again = next(AcDevGeneralConfig.class);
		waitFor(() -> text(again, R.id.ed_day_config).length() > 0);
		for (int i = 0; i < spinners.length; i++)
			assertEquals(chosen[i], ((Spinner) again.findViewById(spinners[i])).getSelectedItemPosition());
		assertEquals("6/5/2022", text(again, R.id.ed_day_config));
		assertTrue(text(again, R.id.ed_time_show), text(again, R.id.ed_time_show).matches("10:2[01]:\\d+PM"));
		long picked = new GregorianCalendar(2022, 4, 6, 22, 20).getTimeInMillis();
		// The check allows 120000 ms, two minutes, between the device clock and the picked moment,
		// which is built in the JVM's default time zone.
		assertTrue(Math.abs(device("UMID6003").now() - picked) < 120000);
	}

	@Test
	public void deviceTimeShowsAndSetsTheClockFromSettingsAndCameraParameters() throws Exception {
		AcModifyDevice modify = openSettings("UMID6004", 1, "Porch");
		// Operation 3 with Request_Type 1 writes a system time to the device directly. That fixed
		// clock lets the screens' reading be told apart from the real time.
		device("UMID6004").customFunc(SimulatedDevice.COMMAND_CONFIG, ("{\"Operation\":3,\"Request_Type\":1,"
				+ "\"Value\":{\"SystemTime\":{\"Year\":2020,\"Month\":1,\"Day\":2,\"Hour\":3}}}").getBytes(), 0);
		click(modify, R.id.layout_m_camera);
		AcCameraParameters camera = next(AcCameraParameters.class);
		// The time screen can also be reached from camera parameters, and both routes must show
		// the same device clock.
		click(camera, R.id.layout_m_time);
		final AcDevTime fromCamera = next(AcDevTime.class);
		waitFor(() -> text(fromCamera, R.id.tv_dev_time).startsWith("2020-01-02 03:00"));

		click(modify, R.id.layout_m_time);
		final AcDevTime time = next(AcDevTime.class);
		waitFor(() -> text(time, R.id.tv_dev_time).startsWith("2020-01-02 03:00"));
		// Sync sets the device clock from the phone. A clock within a minute of the test's own
		// time counts as synced, and the shown year becomes the current one.
		click(time, R.id.btn_sync_time);
		waitForToast(time, R.string.set_ok);
		assertTrue(Math.abs(device("UMID6004").now() - System.currentTimeMillis()) < 60000);
		assertTrue(text(time, R.id.tv_dev_time).startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
	}

	@Test
	public void deviceInformationShowsTheHardware() throws Exception {
		AcModifyDevice modify = openSettings("UMID6005", 2, "Porch");
		click(modify, R.id.layout_m_info);
		final AcDevInfo info = next(AcDevInfo.class);
		// The serial field equals the UMID once the device information has arrived. The model,
		// type, channel count and build values are what the simulated two-channel device reports.
		waitFor(() -> "UMID6005".equals(text(info, R.id.tv_dev_serial)));
		assertEquals("SIM-DVR2 DVR 2 2019-06-18", text(info, R.id.tv_dev_model) + " " + text(info, R.id.tv_dev_type) + " "
				+ text(info, R.id.tv_channel_num) + " " + text(info, R.id.tv_sys_build));
		assertEquals(info.getString(R.string.dev_cloud_online), text(info, R.id.tv_cloud_state));
	}

	@Test
	public void devicePasswordNeedsTheOldOneAndIsStoredOnTheServer() throws Exception {
		AcModifyDevice modify = openSettings("UMID6006", 1, "Porch");
		click(modify, R.id.layout_m_set_password);
		final AcDevSetPassword password = next(AcDevSetPassword.class);
		// A wrong old password is refused by the device with the access-rejected toast, before the
		// right one is tried on the same screen.
		type(password, R.id.old_password, "wrong");
		type(password, R.id.new_password, "admin2");
		type(password, R.id.again_password, "admin2");
		click(password, R.id.btnSave);
		waitForToast(password, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
		type(password, R.id.old_password, "admin1");
		click(password, R.id.btnSave);
		waitFor(password::isFinishing);
		assertEquals(password.getString(R.string.modify_success), lastToast());
		assertTrue(device("UMID6006").accepts("admin2"));
		// The node id of the only device in the app's list links it to the connection parameters
		// the server stores for sam. Those parameters must end with the new device password.
		String nodeId = ((AppMain) RuntimeEnvironment.getApplication()).getNodeList().get(0).node.dwNodeId;
		assertTrue(server.getConnParams("sam", nodeId).endsWith("DevUserPwd=admin2"));
	}

	@Test
	public void cameraParametersFlipThePictureAndReadItBack() throws Exception {
		AcModifyDevice modify = openSettings("UMID6007", 2, "Porch 2");
		click(modify, R.id.layout_m_camera);
		final AcCameraParameters camera = next(AcCameraParameters.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Channel 2 starts unflipped.
		assertFalse(((ToggleButton) camera.findViewById(R.id.camera_rotate)).isChecked());
		// One click on the toggle saves at once and closes the screen.
		click(camera, R.id.camera_rotate);
		waitFor(camera::isFinishing);
		assertEquals(camera.getString(R.string.modify_success), lastToast());
		// Of the two flip values, only index 1, the second channel's, becomes 1.
		assertEquals(Arrays.asList(0, 1), Arrays.asList(device("UMID6007").getFlip(0), device("UMID6007").getFlip(1)));

		click(modify, R.id.layout_m_camera);
		final AcCameraParameters again = next(AcCameraParameters.class);
		waitFor(() -> ((ToggleButton) again.findViewById(R.id.camera_rotate)).isChecked());
	}

	@Test
	public void videoSettingsShowAndSaveTheRecording() throws Exception {
		AcModifyDevice modify = openSettings("UMID6008", 1, "Porch");
		click(modify, R.id.layout_m_video_config);
		final AcDevVideoConfig video = next(AcDevVideoConfig.class);
		// A record length of 60 and spinner position 2 are the device's initial recording
		// settings.
		waitFor(() -> "60".equals(text(video, R.id.ed_record_length)));
		assertEquals(2, ((Spinner) video.findViewById(R.id.sp_record_state)).getSelectedItemPosition());
		((Spinner) video.findViewById(R.id.sp_record_state)).setSelection(1);
		type(video, R.id.ed_record_length, "30");
		click(video, R.id.btn_video_save);
		waitFor(video::isFinishing);
		assertEquals(video.getString(R.string.set_ok), lastToast());

		click(modify, R.id.layout_m_video_config);
		final AcDevVideoConfig again = next(AcDevVideoConfig.class);
		waitFor(() -> "30".equals(text(again, R.id.ed_record_length)));
		assertEquals(1, ((Spinner) again.findViewById(R.id.sp_record_state)).getSelectedItemPosition());
		// Operation 2 reads the recording settings. After the save, the first WeekSect time slot
		// must start at midnight.
		JSONObject record = ask("UMID6008", SimulatedDevice.COMMAND_CONFIG, 2);
		assertEquals("00:00:00", record.getJSONObject("WeekSect").getJSONArray("Time").getJSONObject(0).getString("StartTime"));
	}

	@Test
	public void restartAfterAccessPointSetupGoesOfflineBrieflyOrIsNotSupported() throws Exception {
		// The phone's Wi-Fi is faked with one scanned network, Home, and a DHCP gateway at the
		// same address the test later uses to contact the device.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ScanResult network = new ScanResult();
		network.SSID = "Home";
		shadowOf(wifi).setScanResults(Arrays.asList(network));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101a8c0; // the camera's access point, 192.168.1.1
		shadowOf(wifi).setDhcpInfo(dhcp);
		final AcWifiSetGrop setup = Robolectric.buildActivity(AcWifiSetGrop.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		type(setup, R.id.ed_wifi_enter_port, "34567");
		type(setup, R.id.ed_wifi_enter_user, "admin");
		type(setup, R.id.ed_wifi_enter_userpass, "admin1");
		type(setup, R.id.ed_wifi_enter_pass, "homepass");
		click(setup, R.id.btn_async_sure_ws);
		// String.valueOf turns a missing toast into "null", so startsWith does not throw before
		// the first toast appears.
		waitFor(() -> String.valueOf(lastToast()).startsWith("RESTART success"));
		SimulatedDevice device = SimulatedDevice.contact(null, "192.168.1.1", 34567, null, 1);
		assertEquals("Home", device.getWifi().sWifiSSID);
		// Right after the restart the device is offline. waitFor then fails after 60 s unless the
		// device comes back online.
		assertFalse(device.isOnline());
		waitFor(device::isOnline);

		// An older firmware build makes the same request answer that restart is unsupported, and
		// the device stays online.
		device.setFirmware("2017-12-01");
		click(setup, R.id.btn_async_sure_ws);
		waitFor(() -> "Not support to RESTART".equals(lastToast()));
		assertTrue(device.isOnline());
	}

	@Test
	public void deviceWifiListsWhatTheDeviceSeesAndJoinsTheChosenNetwork() throws Exception {
		AcModifyDevice modify = openSettings("UMID6010", 1, "Porch 1");
		click(modify, R.id.layout_m_wifi);
		final AcWifiList wifi = next(AcWifiList.class);
		final ListView list = (ListView) wifi.findViewById(R.id.lv_wifi);
		// The device reports three networks it can see, and before joining, no current network is
		// shown.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(wifi.getString(R.string.wifi_none), text(wifi, R.id.tv_wifi_current));
		// Row 1's name is kept to compare with the current-network text after reopening.
		String chosen = (String) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("netpass");
		// The password dialog's view is the EditText itself. Confirming it sends the join request,
		// and success closes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(wifi::isFinishing);
		assertEquals(wifi.getString(R.string.wifi_set_success), lastToast());
		assertEquals("netpass", device("UMID6010").getWifi().sWifiPwd);

		click(modify, R.id.layout_m_wifi);
		final AcWifiList again = next(AcWifiList.class);
		// wifi_current is a format string that takes the joined network's name.
		waitFor(() -> again.getString(R.string.wifi_current, chosen).equals(text(again, R.id.tv_wifi_current)));
	}

	/** A device whose password was changed elsewhere: a save says it could not save, a read that it could not read. */
	@Test
	public void aDeviceThatNoLongerTakesThePasswordFailsSavesAndReads() throws Exception {
		AcModifyDevice modify = openSettings("UMID6011", 1, "Porch 1");
		click(modify, R.id.layout_m_code);
		final AcDevCode code = next(AcDevCode.class);
		waitFor(() -> "1".equals(text(code, R.id.tv_ch)));
		// Changing the device password after the screen has loaded makes the next save fail with
		// set_fail, while the screen stays open.
		device("UMID6011").setPassword("admin1", "other");
		click(code, R.id.btn_coding_save);
		waitForToast(code, R.string.set_fail);
		assertFalse(code.isFinishing());

		click(modify, R.id.layout_m_info);
		final AcDevInfo info = next(AcDevInfo.class);
		// A read of the information with the old password fails, and the screen closes itself with
		// the get_failed toast.
		waitFor(info::isFinishing);
		assertEquals(info.getString(R.string.get_failed), lastToast());
	}
}
