/*
 * Robolectric UI tests of the alarm screens, run with native graphics on AppTestSupport's server
 * and login helpers. Each test logs in a user with one camera and then puts alarms on the server
 * or delivers pushes. It drives the alarm page of AcMain, the picture and pop-up activities, and
 * the alarm settings with their sensitivity picker and arming schedule. Because the screens load
 * in the background, most steps end in waitFor on a condition, usually that no dialog is showing.
 * The private helpers find fragments, adapters and rows, fake a pull-to-refresh, confirm dialogs
 * and run the push service by hand.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.SimulatedDevice;
import com.garlatia.adapter.AlarmEventAdapter;
import com.garlatia.adapter.AlarmShowTimeAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgActionCheck;
import com.garlatia.fragment.FgAlarmEvent;
import com.garlatia.fragment.FgPlay;
import com.garlatia.fragment.FgSystemEvent;
import com.garlatia.ui.ShowAlarmPic;
import com.getui.demo.DemoIntentService;
import com.igexin.sdk.PushManager;
import com.landaria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Alarms: the list, deleting, pictures, playing, the push pop-up, device alarm settings and the arming schedule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmsTest extends AppTestSupport {

	@Before
	public void forgetLocalAlarmFiles() {
		// Both files are removed before each test, so alarm state an earlier test left on disk
		// cannot reach the next one.
		new File("/data/data/com.landaria/AlarmList.xml").delete();
		new File("/data/data/com.landaria/AlarmTime.dat").delete();
	}

	@Test
	public void listShowsAlarmsNewestFirstWithTheNewCountAndPullRefreshes() throws Exception {
		PlayNode camera = loginWithCamera("amy");
		// Two alarms, with events 1 and 4. The page must list them newest first, and the badge
		// must count 2.
		server.addAlarm(camera.node.sDevId, 1, "2026-01-01 10:00:00", null);
		server.addAlarm(camera.node.sDevId, 4, "2026-01-02 10:00:00", null);
		AcMain main = openAlarms(2);
		TextView badge = (TextView) main.findViewById(R.id.tv_alarm);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		View row = row(main, 0);
		// Row 0 is the event-4 alarm. Its name ends with the channel name and its message with the
		// alarminfo_video_lose text.
		assertTrue(text(row, R.id.show_name).endsWith("Porch 1"));
		assertTrue(text(row, R.id.tv_message).endsWith(main.getString(R.string.alarminfo_video_lose)));
		assertEquals("2026-01-02 10:00:00", text(row, R.id.show_time));

		// the newest is read; a pull brings the next alarm, and the read one stays read
		alarmList(main).performItemClick(row, 1, 1);
		// A newer third alarm arrives after row 0 was clicked. After the pull it heads the list
		// with its new mark shown, while the clicked alarm, now row 1, keeps its mark hidden.
		server.addAlarm(camera.node.sDevId, 2, "2026-01-03 10:00:00", null);
		refresh(main);
		assertEquals(3, adapter(main).getCount());
		assertEquals("2026-01-03 10:00:00", text(row(main, 0), R.id.show_time));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.item_new).getVisibility());
		assertEquals(View.GONE, row(main, 1).findViewById(R.id.item_new).getVisibility());
	}

	@Test
	public void longPressDeletesOneAndTheButtonDeletesAll() throws Exception {
		PlayNode camera = loginWithCamera("ben");
		server.addAlarm(camera.node.sDevId, 1, "2026-01-01 10:00:00", null);
		server.addAlarm(camera.node.sDevId, 2, "2026-01-02 10:00:00", null);
		server.addAlarm(camera.node.sDevId, 4, "2026-01-03 10:00:00", null);
		AcMain main = openAlarms(3);
		ListView list = alarmList(main);
		// The long press is on adapter row 1 at list position 2, one past the row because of the
		// wrapping adapter. This removes the middle alarm once confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, row(main, 1), 2, 2);
		confirm();
		waitForRows(main, 2);
		assertEquals(main.getString(R.string.delete_success), lastToast());
		// Rows are checked after a refresh: the newest and the oldest alarm must remain.
		refresh(main);
		assertEquals("2026-01-03 10:00:00", text(row(main, 0), R.id.show_time));
		assertEquals("2026-01-01 10:00:00", text(row(main, 1), R.id.show_time));

		// menu_btn1 deletes every alarm after confirmation, and the empty refresh after it must
		// toast nodataerro.
		click(main, R.id.menu_btn1);
		confirm();
		waitForRows(main, 0);
		refresh(main);
		assertEquals(main.getString(R.string.nodataerro), lastToast());
		assertEquals(0, adapter(main).getCount());
	}

	@Test
	public void systemTabListsThePushedMessages() throws Exception {
		loginWithCamera("cal");
		// A message with title and content but no cameraName is a system message.
		// DemoIntentService posts it to the main looper, so the test waits for the badge.
		push("{\"title\":\"Notice\",\"content\":\"Server upgrade tonight\"}");
		AcMain main = openAlarms(0);
		final TextView badge = (TextView) main.findViewById(R.id.tv_system);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		((CheckBox) main.findViewById(R.id.rb_system)).performClick();
		// idle lets the system tab's fragment come up before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) fragment(main, FgSystemEvent.class).getView().findViewById(R.id.lvLive);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Notice", text(row, R.id.show_title));
		assertEquals("Server upgrade tonight", text(row, R.id.show_txt));
	}

	@Test
	public void pictureButtonShowsTheAlarmPictureAndAMissingOneClosesWithATip() throws Exception {
		PlayNode camera = loginWithCamera("dee");
		// The older alarm has a picture URL that is expected to give no picture, while the newer
		// one gets a picture from the server. Rows are newest first, so row 0 has the picture.
		server.addAlarm(camera.node.sDevId, 1, "2026-01-01 10:00:00", "http://127.0.0.1:28475/alarm/none.jpg");
		server.addAlarmWithPicture(camera.node.sDevId, 1, "2026-01-02 10:00:00", null);
		AcMain main = openAlarms(2);
		row(main, 0).findViewById(R.id.btn_showpic).performClick();
		final ShowAlarmPic picture = next(ShowAlarmPic.class);
		final ImageView image = (ImageView) picture.findViewById(R.id.img_alarm_picshow);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// The picture loads in the background; 160 is the width expected of the server's picture.
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		row(main, 1).findViewById(R.id.btn_showpic).performClick();
		final ShowAlarmPic missing = next(ShowAlarmPic.class);
		// With no picture, ShowAlarmPic must close itself and toast no_pic_show.
		waitFor(() -> missing.isFinishing());
		assertEquals(main.getString(R.string.no_pic_show), lastToast());

		// leaving while a picture is still on its way closes the wait with the screen
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// A socket with a backlog of one that accepts the request but never answers it, so the
			// load is still pending while the activity is torn down.
			Intent slowPicture = new Intent(app(), ShowAlarmPic.class).putExtra("PicUrl",
					"http://127.0.0.1:" + slow.getLocalPort() + "/alarm/slow.jpg");
			ActivityController<ShowAlarmPic> leaving = Robolectric.buildActivity(ShowAlarmPic.class, slowPicture).setup();
			// accept returns once the request has arrived, so the progress dialog is known to be
			// waiting on it.
			Socket request = slow.accept();
			assertTrue(leaving.get().pd.isShowing());
			// Destroying the activity must dismiss its dialog. Closing the socket then ends the
			// pending load, which must bring exactly one more toast.
			leaving.pause().stop().destroy();
			assertFalse(leaving.get().pd.isShowing());
			final int toasts = ShadowToast.shownToastCount();
			request.close();
			slow.close();
			waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		}
	}

	@Test
	public void playButtonOfARowPlaysThatCamera() throws Exception {
		PlayNode camera = loginWithCamera("eli");
		server.addAlarm(camera.node.sDevId, 1, "2026-01-01 10:00:00", null);
		AcMain main = openAlarms(1);
		// The row's play button must switch the main screen to FgPlay with this camera's node in
		// the first canvas.
		row(main, 0).findViewById(R.id.item_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(camera.node.dwNodeId, playing(main).node.dwNodeId);
	}

	@Test
	public void pushedAlarmPopsUpAndGoesToLiveAndANameWithoutChannelShows() throws Exception {
		PlayNode camera = loginWithCamera("fay");
		// "Porch 1" is the channel name: the pop-up must show the device "Porch", the channel as
		// "Channel: 1", and the alarminfo_move text for alarmType 2.
		push("{\"cameraName\":\"Porch 1\",\"alarmType\":2,\"alarmTime\":\"2026-01-05 08:00:00\",\"alarmChNo\":1}");
		AcShowAlarm alarm = next(AcShowAlarm.class);
		assertEquals("Porch", text(alarm, R.id.tv_show_alarm_dev));
		assertEquals("2026-01-05 08:00:00", text(alarm, R.id.tv_show_alarm_time));
		assertEquals(alarm.getString(R.string.alarminfo_move), text(alarm, R.id.tv_show_alarm_type));
		assertEquals("Channel: 1", text(alarm, R.id.tv_show_alarm_channel));
		// a second alarm while the pop-up shows comes to the same pop-up, which shows it
		push("{\"cameraName\":\"Porch 1\",\"alarmType\":4,\"alarmTime\":\"2026-01-05 08:30:00\",\"alarmChNo\":1}");
		// DemoIntentService starts the pop-up single-top, so the second alarm's intent is passed
		// here to onNewIntent of the open pop-up instead of building a new activity.
		alarm.onNewIntent(shadowOf(app()).getNextStartedActivity());
		assertEquals("2026-01-05 08:30:00", text(alarm, R.id.tv_show_alarm_time));
		assertEquals(alarm.getString(R.string.alarminfo_video_lose), text(alarm, R.id.tv_show_alarm_type));
		// btn_to_live_alarm must open AcMain playing the camera that raised the alarm.
		click(alarm, R.id.btn_to_live_alarm);
		AcMain live = next(AcMain.class);
		assertEquals(camera.node.dwNodeId, playing(live).node.dwNodeId);

		// A name without a channel suffix is shown as it is, with the channel taken from
		// alarmChNo.
		push("{\"cameraName\":\"Porch\",\"alarmType\":1,\"alarmTime\":\"2026-01-05 09:00:00\",\"alarmChNo\":2}");
		AcShowAlarm plain = next(AcShowAlarm.class);
		assertEquals("Porch", text(plain, R.id.tv_show_alarm_dev));
		assertEquals("Channel: 2", text(plain, R.id.tv_show_alarm_channel));
	}

	@Test
	public void deviceAlarmSettingsSavePushAndMotionAndReadThemBack() throws Exception {
		PlayNode camera = loginWithCamera("gus");
		AcAlertSettings settings = openAlertSettings(camera);
		// A new camera starts with notification and motion switched off.
		assertFalse(toggle(settings, R.id.toggle_notify).isChecked());
		assertFalse(toggle(settings, R.id.toggle_action_switch).isChecked());
		toggle(settings, R.id.toggle_notify).performClick();
		toggle(settings, R.id.toggle_action_switch).performClick();
		click(settings, R.id.rl_sensor_level);
		pickHighest(settings);
		final int toasts = ShadowToast.shownToastCount();
		click(settings, R.id.save_btn);
		// The save is expected to bring two toasts, the last one modify_success.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(settings.getString(R.string.modify_success), lastToast());

		// A fresh screen must read back both switches and the Highest level.
		AcAlertSettings again = openAlertSettings(camera);
		assertTrue(toggle(again, R.id.toggle_notify).isChecked());
		assertTrue(toggle(again, R.id.toggle_action_switch).isChecked());
		assertEquals("Highest", text(again, R.id.tv_sensor));
	}

	@Test
	public void withTheCameraGoneAMotionSaveFailsAndKeepsItsStateAndALatePickDoesNoHarm() throws Exception {
		PlayNode camera = loginWithCamera("jay");
		// This device's id is "UMID" plus the user name, as loginWithCamera made it, so the test
		// can take it offline and read its motion values.
		SimulatedDevice device = SimulatedDevice.contact("UMIDjay", null, 0, null, 1);
		AcAlertSettings settings = openAlertSettings(camera);
		// only the level changed: the switch stays off, and a save once the camera is back sends the level
		device.setOnline(false);
		click(settings, R.id.rl_sensor_level);
		pickHighest(settings);
		click(settings, R.id.save_btn);
		// With the camera offline the save must toast modify_failed and leave the motion switch
		// off.
		waitFor(() -> settings.getString(R.string.modify_failed).equals(lastToast()));
		assertFalse(toggle(settings, R.id.toggle_action_switch).isChecked());
		device.setOnline(true);
		click(settings, R.id.save_btn);
		waitFor(() -> settings.isFinishing());
		// Once the camera is back, the second save closes the screen. The camera's motion values
		// for channel 0 must then be 0 for the switch, still off, and 6 for the picked level.
		assertEquals(0, device.getMotion(0)[0]);
		assertEquals(6, device.getMotion(0)[1]);

		// the level picked after the camera's settings failed to load
		device.setOnline(false);
		// Opened while offline, so the settings fail to load. The level row then hides, and a pick
		// that comes after that must not close the screen.
		AcAlertSettings late = alertSettings(camera);
		click(late, R.id.rl_sensor_level);
		waitFor(() -> late.findViewById(R.id.rl_sensor_level).getVisibility() == View.GONE);
		pickHighest(late);
		assertFalse(late.isFinishing());
	}

	@Test
	public void armingScheduleAddsAndRemovesPeriodsAndKeepsThemWithTheArming() throws Exception {
		PlayNode camera = loginWithCamera("hal");
		AcAlertSettings settings = openAlertSettings(camera);
		final FgActionCheck schedule = fragment(settings, FgActionCheck.class);
		waitFor(() -> settled());
		ListView periods = (ListView) schedule.getView().findViewById(R.id.lvLive);
		// The schedule starts with three periods.
		assertEquals(3, schedule(schedule).getCount());
		schedule.getView().findViewById(R.id.add_time).performClick();
		// The add button starts AcAlertAddTime. The test builds it from that intent and later
		// passes its result back to the settings screen, as the system would.
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AcAlertAddTime addTime = Robolectric.buildActivity(AcAlertAddTime.class, add).setup().get();
		ListView times = (ListView) addTime.findViewById(R.id.lv_time);
		View first = times.getAdapter().getView(0, null, times);
		first.findViewById(R.id.item_add).performClick();
		((TextView) first.findViewById(R.id.tv_start)).setText("07:15:00");
		// the same row view, scrolled to the added range, edits that one alone, up to the last hour
		View second = times.getAdapter().getView(1, first, times);
		((TextView) second.findViewById(R.id.tv_start)).setText("23:00:00");
		((TextView) second.findViewById(R.id.tv_end)).setText("23:59:00");
		((CheckBox) addTime.findViewById(R.id.ck_week_6)).setChecked(true);
		click(addTime, R.id.btn_save);
		// Passing the result back must add one period, four in all.
		shadowOf(settings).receiveResult(add, shadowOf(addTime).getResultCode(), shadowOf(addTime).getResultIntent());
		assertEquals(4, schedule(schedule).getCount());
		// Row 0 is cleared, then switching arming on saves the schedule, which set_ok confirms.
		schedule(schedule).getView(0, null, periods).findViewById(R.id.item_clear).performClick();
		ToggleButton armed = (ToggleButton) schedule.getView().findViewById(R.id.toggle_action_switch);
		armed.performClick();
		waitFor(() -> settings.getString(R.string.set_ok).equals(lastToast()));

		AcAlertSettings again = openAlertSettings(camera);
		final FgActionCheck kept = fragment(again, FgActionCheck.class);
		waitFor(() -> ((ToggleButton) kept.getView().findViewById(R.id.toggle_action_switch)).isChecked());
		AlarmShowTimeAdapter rows = schedule(kept);
		assertEquals(3, rows.getCount());
		View added = rows.getView(2, null, periods);
		// Worked case: "07:15~12:30" is the first range with its start edited and its end left as
		// it was, and "23:00~23:59" is the second range set to the last hour. Each is followed by
		// two spaces.
		assertEquals("07:15~12:30  23:00~23:59  ", text(added, R.id.tv_time));
		assertTrue(text(added, R.id.tv_weeks).contains(settings.getString(R.string.week_6)));
	}

	@Test
	public void withTheServerGoneDeleteAndPushSaveFailAndKeepTheirState() throws Exception {
		PlayNode camera = loginWithCamera("ivy");
		server.addAlarm(camera.node.sDevId, 1, "2026-01-01 10:00:00", null);
		final AcMain main = openAlarms(1);
		AcAlertSettings settings = openAlertSettings(camera);
		// The server stops only after both screens have loaded, so the delete and the save fail on
		// screens that are already showing.
		server.stop();
		ListView list = alarmList(main);
		list.getOnItemLongClickListener().onItemLongClick(list, row(main, 0), 1, 1);
		confirm();
		waitFor(() -> main.getString(R.string.delete_failed).equals(lastToast()));
		// A failed delete must leave the alarm listed.
		assertEquals(1, adapter(main).getCount());

		toggle(settings, R.id.toggle_notify).performClick();
		click(settings, R.id.save_btn);
		waitFor(() -> settings.getString(R.string.modify_failed).equals(lastToast()));
		// A failed save must turn the notify switch back off and keep the screen open.
		assertFalse(toggle(settings, R.id.toggle_notify).isChecked());
		assertFalse(settings.isFinishing());

		// the arming schedule, opened now, says it could not read the arming
		Robolectric.buildActivity(AcAlertSettings.class, settings.getIntent()).setup();
		// A second settings screen, built from the same intent while the server is down, must
		// toast alarm_get_failed and leave no dialog showing.
		waitFor(() -> settings.getString(R.string.alarm_get_failed).equals(lastToast()) && settled());
	}

	// ---- helpers

	private static AppMain app() {
		return (AppMain) RuntimeEnvironment.getApplication();
	}

	/** A user with a one-channel device "Porch", logged in; returns the channel "Porch 1". */
	private PlayNode loginWithCamera(String user) throws Exception {
		server.addUser(user, "secret");
		// The device id "UMID" plus the user name lets SimulatedDevice.contact find the same
		// camera later.
		server.addDevice(user, "Porch", "UMID" + user, "", 1);
		login(start(), user, "secret");
		// The login loads the node list in the background; the first child node is the device's
		// only channel.
		waitFor(() -> app().getAllChildNodeList().size() > 0);
		return app().getAllChildNodeList().get(0);
	}

	/** The main screen showing the alarm page, with this many alarms listed. */
	private AcMain openAlarms(int alarms) throws Exception {
		// The static AcMain.mContext is taken as the main screen that is running.
		AcMain main = (AcMain) AcMain.mContext;
		main.fragmentTransaction(AcMain.FG_ALARM);
		waitForRows(main, alarms);
		return main;
	}

	private static ListView alarmList(FragmentActivity main) {
		return (ListView) fragment(main, FgAlarmEvent.class).getView().findViewById(R.id.lvLive);
	}

	private static AlarmEventAdapter adapter(FragmentActivity main) {
		// The alarm adapter sits inside a HeaderViewListAdapter, so positions handed to the list
		// are one past the adapter row.
		return (AlarmEventAdapter) ((HeaderViewListAdapter) alarmList(main).getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(final FragmentActivity main, final int rows) throws Exception {
		// Every part must hold together: the fragment and its view exist, the count matches and no
		// dialog is showing, so a load that is only half done does not pass.
		waitFor(() -> fragment(main, FgAlarmEvent.class) != null && fragment(main, FgAlarmEvent.class).getView() != null
				&& adapter(main).getCount() == rows && settled());
	}

	/** No progress (or other) dialog is showing: the screens' requests are answered. */
	private static boolean settled() {
		// ShadowDialog keeps every dialog that was ever shown, so each one is checked for whether
		// it is still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Pulls the alarm list down and waits for the refresh. */
	private static void refresh(FragmentActivity main) throws Exception {
		pull(alarmList(main));
		waitFor(() -> settled());
	}

	private static View row(FragmentActivity main, int position) {
		// A newly inflated view with no convertView, so it shows the adapter's current data.
		return adapter(main).getView(position, null, alarmList(main));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Returns the first fragment of that class held by the support manager, or null.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		return null;
	}

	private static AlarmShowTimeAdapter schedule(FgActionCheck fragment) {
		ListView list = (ListView) fragment.getView().findViewById(R.id.lvLive);
		return (AlarmShowTimeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A pull down on the list, let go far enough down to refresh. */
	private static void pull(ListView list) {
		// Every event has the same time. The finger goes down at y 5, moves in 20 steps of 50 px
		// to 1000 and lifts there.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		for (int y = 50; y <= 1000; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	private static void confirm() {
		// Presses the positive button of the most recent alert dialog, which is the delete
		// confirmation in these tests.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A message from the push service, handed to the app's push receiver as the system would. */
	private static void push(String message) throws Exception {
		// deliverMessage may start several services. They are skipped until the DemoIntentService
		// intent turns up, which is then run by hand, and idle runs whatever it posted to the main
		// looper.
		PushManager.getInstance().deliverMessage(app(), message.getBytes("UTF-8"));
		Intent started;
		do {
			started = shadowOf(app()).getNextStartedService();
		} while (!DemoIntentService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildIntentService(DemoIntentService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device settings of the camera, from the device list, and its alarm settings, loaded. */
	private static AcAlertSettings openAlertSettings(PlayNode camera) throws Exception {
		final AcAlertSettings settings = alertSettings(camera);
		// The settings count as loaded once tv_sensor shows a level.
		waitFor(() -> text(settings, R.id.tv_sensor).length() > 0);
		return settings;
	}

	/** The alarm settings of the camera opened from its device settings, still loading. */
	private static AcAlertSettings alertSettings(PlayNode camera) throws Exception {
		// The node's dwNodeId goes in as position and 0 as iChNo. Clicking the defence settings
		// row then starts AcAlertSettings, which next picks up.
		Intent modify = new Intent(app(), AcModifyDevice.class).putExtra("iConnMode", camera.node.iConnMode)
				.putExtra("iChNo", 0).putExtra("position", camera.node.dwNodeId);
		AcModifyDevice device = Robolectric.buildActivity(AcModifyDevice.class, modify).setup().get();
		click(device, R.id.layout_m_defence_settings);
		return next(AcAlertSettings.class);
	}

	/** Picks the last sensitivity, "Highest", in the picker the settings opened. */
	private static void pickHighest(AcAlertSettings settings) {
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AcAlarmMotionDetect detect = Robolectric.buildActivity(AcAlarmMotionDetect.class, pick).setup().get();
		ListView levels = (ListView) detect.findViewById(R.id.list);
		// Index 5 is the last level. Its result is passed back to the settings screen as the
		// system would.
		levels.performItemClick(levels.getAdapter().getView(5, null, levels), 5, 5);
		shadowOf(settings).receiveResult(pick, shadowOf(detect).getResultCode(), shadowOf(detect).getResultIntent());
		assertEquals("Highest", text(settings, R.id.tv_sensor));
	}

	private static PlayNode playing(AcMain main) {
		// The node in the first canvas of FgPlay's layout is the one playing.
		return fragment(main, FgPlay.class).getPlayLayout().canvas[0].getNode();
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
