/*
 * Robolectric tests of the FgPlay live view, run with native graphics so the pixels of the
 * pictures shown can be read. Most tests log in a user whose "Porch" device is answered by
 * SimulatedDevice, open the device in the list, tap its first channel and wait until window 0 is
 * in STATE_PLAYING and holds a bitmap. Checks compare pixels against the device's color(i), track
 * the box of white pixels to see pan, zoom and focus, read files from Config.UserImageDir, and
 * read drawable resource ids through shadows. Some tests change the device itself through the
 * SimulatedDevice returned by contact to make it go offline or change its stream.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.SimulatedDevice;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.entity.Config;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.fragment.FgPlay;
import com.landaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;

/** The live view: play, grid, PTZ, snapshot, record, audio, talk, stream, stop and reconnect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends AppTestSupport {

	@Test
	public void tappingAnOnlineCameraPlaysItLive() throws Exception {
		AcMain main = loginWith("lv1", "UMID7001", 1);
		FgPlay play = playFromList(main);
		VideoCanvas window = play.playLayout.canvas[0];
		// Pixel (2, 2) of the picture must equal the colour the simulated device gives channel 0.
		assertEquals(device("UMID7001").color(0), shown(window).getPixel(2, 2));
		assertEquals("Porch 1", ((TextView) window.getView().findViewById(R.id.video_canvas_name)).getText().toString());
		assertEquals("Porch 1", ((TextView) play.getView().findViewById(R.id.tv_title)).getText().toString());
		// While the window plays, the stop button is expected to show the play_view drawable.
		waitFor(() -> imageOf(play, R.id.playview_cloud_stop) == R.drawable.playview_play);

		// a phone turned sideways hides the bars; its hide-menu button shows them and hides them again
		Configuration land = new Configuration(main.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The new configuration is handed to the activity directly instead of rotating the device.
		main.onConfigurationChanged(land);
		View bar = play.getView().findViewById(R.id.title_layout);
		View hide = play.getView().findViewById(R.id.btn_hide_menu);
		assertEquals(View.GONE, bar.getVisibility());
		hide.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		hide.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		// The hide-menu button itself stays visible, so the bars can be brought back.
		assertEquals(View.VISIBLE, hide.getVisibility());
	}

	@Test
	public void emptyWindowsAddButtonPlaysTheChosenCamera() throws Exception {
		AcMain main = loginWith("lv2", "UMID7002", 1);
		// The device is opened first, so its channel rows exist in AcAddToPlay as well.
		deviceList(main);
		click(main, R.id.menu_live);
		FgPlay play = fgPlay(main);
		// The add button of an empty window opens AcAddToPlay.
		play.playLayout.canvas[0].btnAdd.performClick();
		AcAddToPlay add = next(AcAddToPlay.class);
		ListView rows = (ListView) add.findViewById(R.id.lvLive);
		waitFor(() -> rows.getAdapter().getCount() > 1); // the device is open as in the device list
		// Position 0 is the device row, so position 1 is its first channel.
		rows.performItemClick(null, 1, 1);
		// AcAddToPlay's result is delivered to main by hand with RESULT_OK.
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitPlaying(play.playLayout, 0);
		assertEquals("Porch 1", play.playLayout.canvas[0].Name);
	}

	@Test
	public void chosenChannelsPlayInTheGridAndOneAPagePagesThroughThem() throws Exception {
		AcMain main = loginWith("lv3", "UMID7003", 4);
		deviceList(main);
		click(main, R.id.menu_live);
		FgPlay play = fgPlay(main);
		// menu_btn1 opens AcAddToPlay for choosing several channels at once.
		play.getView().findViewById(R.id.menu_btn1).performClick();
		AcAddToPlay add = next(AcAddToPlay.class);
		ListView rows = (ListView) add.findViewById(R.id.lvLive);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		// Selecting the device row at position 0 is expected to choose all four of its channels.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_select).performClick();
		click(add, R.id.start_liveview);
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		PlayLayout layout = play.playLayout;
		for (int i = 0; i < 4; i++) {
			waitPlaying(layout, i);
			assertEquals(device("UMID7003").color(i), shown(layout.canvas[i]).getPixel(2, 2));
		}
		// Four chosen channels give four windows on a page.
		assertEquals(4, layout.onePageNums);

		// One window per page is also saved as ROW_TOTAL 1 in FgPlay's preferences.
		play.getView().findViewById(R.id.liveview_page_one_img).performClick();
		assertEquals(1, main.getSharedPreferences(FgPlay.class.getName(), 0).getInt("ROW_TOTAL", 0));
		// Turning to page 1 stops window 0 and plays window 1, so only the page in view plays.
		layout.setCurrentItem(1);
		waitFor(() -> !layout.canvas[0].isPlayed() && layout.canvas[1].getState() == PlayerCore.STATE_PLAYING);
		assertEquals(1, layout.index);
		// the window in view is stopped; playing the current page starts it, not the first page's
		play.getView().findViewById(R.id.playview_cloud_stop).performClick();
		waitFor(() -> layout.canvas[1].getState() == PlayerCore.STATE_STOP);
		// Only the window in view, window 1, is expected to start here.
		layout.playCurrentPage();
		waitPlaying(layout, 1);
		assertFalse(layout.canvas[0].isPlayed());

		// With nine windows per page, all four channels are on one page again and all must play.
		play.getView().findViewById(R.id.liveview_page_nine_img).performClick();
		assertEquals(9, layout.onePageNums);
		assertEquals(9, main.getSharedPreferences(FgPlay.class.getName(), 0).getInt("ROW_TOTAL", 0));
		for (int i = 0; i < 4; i++) {
			waitPlaying(layout, i);
		}
	}

	@Test
	public void ptzSwipeZoomIrisAndFocusMoveThePicture() throws Exception {
		AcMain main = loginWith("lv4", "UMID7004", 1);
		FgPlay play = playFromList(main);
		VideoCanvas window = play.playLayout.canvas[0];
		play.getView().findViewById(R.id.playview_cloud_ptz).performClick();
		assertEquals(View.VISIBLE, play.getView().findViewById(R.id.layoutPTZ).getVisibility());

		// a swipe to the right pans the camera right: the text moves right
		int left = whiteBox(shown(window))[0];
		// The touches go to the view of the page currently shown.
		View page = play.playLayout.contentViews[play.playLayout.getCurrentItem()];
		touch(page, MotionEvent.ACTION_DOWN, 50, 100);
		touch(page, MotionEvent.ACTION_MOVE, 250, 100);
		touch(page, MotionEvent.ACTION_UP, 250, 100);
		// The camera gets a second to move before its picture is checked.
		Thread.sleep(1000);
		// A pan to the right must move the text's left edge more than 50 pixels to the right.
		waitFor(() -> whiteBox(shown(window))[0] > left + 50);

		// The text height is its bottom minus its top.
		int height = whiteBox(shown(window))[3] - whiteBox(shown(window))[1];
		lens(play, R.id.ptz_focal_length, R.id.ptz_pop_focal_length_add);
		// Zooming in must grow the text height by more than half; for example, 20 pixels must
		// become more than 30.
		waitFor(() -> whiteBox(shown(window))[3] - whiteBox(shown(window))[1] > height * 3 / 2);

		// The count of white pixels shrinks when focus blurs the text; fewer than half must
		// remain.
		int sharp = whiteBox(shown(window))[4];
		lens(play, R.id.ptz_focus, R.id.ptz_pop_focus_add);
		waitFor(() -> whiteBox(shown(window))[4] < sharp / 2);

		// The aperture check needs red to grow by at least half, capped at 255: red 100 needs 150,
		// while red 200 needs the full 255.
		int red = Color.red(shown(window).getPixel(2, 2));
		lens(play, R.id.ptz_aperture, R.id.ptz_pop_aperture_add);
		waitFor(() -> Color.red(shown(window).getPixel(2, 2)) >= Math.min(255, red * 3 / 2));
	}

	@Test
	public void snapshotAndRecordingLandInTheImageFolder() throws Exception {
		AcMain main = loginWith("lv5", "UMID7005", 1);
		FgPlay play = playFromList(main);
		File folder = new File(Config.UserImageDir);
		// The folder is emptied so the snapshot can be counted as its only file.
		folder.mkdirs();
		for (File old : folder.listFiles()) {
			old.delete();
		}
		play.getView().findViewById(R.id.btn_snap).performClick();
		// Waiting for GetIsSnapPicture to turn false as well as for the file means the snapshot
		// has been fully taken.
		waitFor(() -> folder.list().length == 1 && !play.playLayout.canvas[0].GetIsSnapPicture());
		byte[] jpeg = Files.readAllBytes(folder.listFiles()[0].toPath());
		Bitmap snap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The snapshot has the stream's 640-pixel width.
		assertEquals(640, snap.getWidth());
		int color = device("UMID7005").color(0);
		// Green only has to come within 8 of the device colour, since JPEG does not keep colours
		// exactly.
		assertTrue(Math.abs(Color.green(snap.getPixel(2, 2)) - Color.green(color)) < 8);

		CheckBox record = (CheckBox) play.getView().findViewById(R.id.btn_record);
		record.performClick();
		assertTrue(play.playLayout.canvas[0].getVideoRecordState());
		long second = System.currentTimeMillis() + 1000;
		// Waits about a second of wall-clock time so the recording has content.
		waitFor(() -> System.currentTimeMillis() > second);
		record.performClick();
		assertFalse(play.playLayout.canvas[0].getVideoRecordState());
		// Only .mp4 files are counted, since the earlier snapshot shares the folder.
		File[] mp4 = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, mp4.length);
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets.
		String text = new String(Files.readAllBytes(mp4[0].toPath()), "ISO-8859-1");
		// In an MP4 file, bytes 4 to 8 hold the type of the first box, which must be "ftyp"; a
		// "moov" box must follow somewhere.
		assertEquals("ftyp", text.substring(4, 8));
		assertTrue(text.contains("moov"));
	}

	@Test
	public void soundAndTalkFollowTheirButtons() throws Exception {
		AcMain main = loginWith("lv6", "UMID7006", 1);
		FgPlay play = playFromList(main);
		VideoCanvas window = play.playLayout.canvas[0];
		// Sound toggles audio on the window and switches its icon to the _h drawable while it is
		// on.
		play.getView().findViewById(R.id.playview_cloud_sound).performClick();
		assertTrue(window.IsAudio());
		waitFor(() -> imageOf(play, R.id.playview_cloud_sound) == R.drawable.playview_cloud_sound_h);
		play.getView().findViewById(R.id.playview_cloud_sound).performClick();
		assertFalse(window.IsAudio());
		waitFor(() -> imageOf(play, R.id.playview_cloud_sound) == R.drawable.playview_cloud_sound);

		play.getView().findViewById(R.id.playview_cloud_talk).performClick();
		View talk = play.getView().findViewById(R.id.talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// Talk works by holding: a press turns push-to-talk on and shows talk_h, and lifting turns
		// it off.
		touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(window.IsPPt());
		assertEquals(R.drawable.talk_h, imageOf(play, R.id.talk));
		touch(talk, MotionEvent.ACTION_UP, 5, 5);
		assertFalse(window.IsPPt());
	}

	@Test
	public void streamSwitchFollowsTheEncoderSettings() throws Exception {
		AcMain main = loginWith("lv7", "UMID7007", 1);
		FgPlay play = playFromList(main);
		VideoCanvas window = play.playLayout.canvas[0];
		// The default main stream shows pictures 640 pixels wide.
		assertEquals(640, shown(window).getWidth());
		play.getView().findViewById(R.id.playview_cloud_stream).performClick();
		// The "clear" quality switches to stream type 1, which shows pictures 352 pixels wide.
		play.getView().findViewById(R.id.quality_clear).performClick();
		waitFor(() -> window.getStreamType() == 1 && window.isPlayed() && shown(window).getWidth() == 352);

		// the camera's main stream is set to 1280x720 (as the encoder settings screen does)
		device("UMID7007").customFunc(SimulatedDevice.COMMAND_DEVICE,
				"{\"Operation\":2,\"Request_Type\":1,\"Value\":{\"Channel\":0,\"M_Video_Resolution\":2}}".getBytes(), 0);
		// Switching back to stream type 0 must now show the new 1280x720 size.
		play.getView().findViewById(R.id.quality_high).performClick();
		waitFor(() -> window.getStreamType() == 0 && window.isPlayed() && shown(window).getWidth() == 1280);
		assertEquals(720, shown(window).getHeight());
	}

	@Test
	public void stopOneStopAllAndTheControlsNeedAPicture() throws Exception {
		AcMain main = loginWith("lv8", "UMID7008", 1);
		FgPlay play = playFromList(main);
		VideoCanvas window = play.playLayout.canvas[0];
		play.getView().findViewById(R.id.playview_cloud_stop).performClick();
		// A stopped window clears its picture and shows its add button again.
		waitFor(() -> window.getState() == PlayerCore.STATE_STOP && shown(window) == null
				&& window.btnAdd.getVisibility() == View.VISIBLE);

		// nothing shows: no snapshot, no recording, no PTZ panel
		play.getView().findViewById(R.id.btn_snap).performClick();
		assertEquals(main.getString(R.string.only_play_snap), lastToast());
		CheckBox record = (CheckBox) play.getView().findViewById(R.id.btn_record);
		record.performClick();
		// A refused recording leaves the checkbox unchecked.
		assertFalse(record.isChecked());
		assertEquals(main.getString(R.string.only_play_record), lastToast());
		play.getView().findViewById(R.id.playview_cloud_ptz).performClick();
		assertEquals(main.getString(R.string.noPlay), lastToast());

		// Pressing stop on a stopped window plays it again.
		play.getView().findViewById(R.id.playview_cloud_stop).performClick();
		waitPlaying(play.playLayout, 0);
		play.getView().findViewById(R.id.playview_cloud_stop_all).performClick();
		// The stop-all button shows the liveview_play drawable once everything has stopped, and
		// pressing it again restarts playback.
		assertEquals(R.drawable.liveview_play, imageOf(play, R.id.playview_cloud_stop_all));
		waitFor(() -> window.getState() == PlayerCore.STATE_STOP);
		play.getView().findViewById(R.id.playview_cloud_stop_all).performClick();
		waitPlaying(play.playLayout, 0);
	}

	@Test
	public void offlineCameraShowsConnectFailAndReconnectsWhenBack() throws Exception {
		AcMain main = loginWith("lv9", "UMID7009", 1);
		FgPlay play = playFromList(main);
		VideoCanvas window = play.playLayout.canvas[0];
		// The window is expected to show net_connect_fail while the device is offline and to play
		// again without any tap once it is back.
		device("UMID7009").setOnline(false);
		waitFor(() -> main.getString(R.string.net_connect_fail).equals(stateText(window)));
		device("UMID7009").setOnline(true);
		waitPlaying(play.playLayout, 0);
	}

	@Test
	public void refusedPasswordShowsTheError() throws Exception {
		// The device is contacted before login with "another" where device() passes null; the
		// window is then expected to end in ERROR_PASSWORD.
		SimulatedDevice.contact("UMID7010", null, 0, "another", 1);
		AcMain main = loginWith("lv10", "UMID7010", 1);
		// tapCamera is used rather than playFromList, because this camera never reaches
		// STATE_PLAYING.
		FgPlay play = tapCamera(main);
		waitFor(() -> play.playLayout.canvas[0].getState() == SimulatedDevice.ERROR_PASSWORD
				&& main.getString(R.string.passworderro).equals(stateText(play.playLayout.canvas[0])));
	}

	@Test
	public void acLivePlaysTheCameraOfItsIntent() throws Exception {
		AcMain main = loginWith("lv11", "UMID7011", 1);
		// Row 1 is the first channel of the opened device.
		PlayNode camera = deviceList(main).get(1);
		// AcLive is started with the node as its "node" extra and must play it in its own FgPlay.
		AcLive live = Robolectric.buildActivity(AcLive.class, new Intent().putExtra("node", camera)).setup().get();
		waitPlaying(live.fgPlay.playLayout, 0);
		assertEquals("Porch 1", live.fgPlay.playLayout.canvas[0].Name);
		live.fgPlay.getView().findViewById(R.id.playview_cloud_sound).performClick();
		assertTrue(live.fgPlay.playLayout.canvas[0].IsAudio());
		// The menu button finishes AcLive.
		live.fgPlay.getView().findViewById(R.id.menu_btn).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void playedWindowsAreSavedWhenTheLiveViewStops() throws Exception {
		AcMain main = loginWith("lv12", "UMID7012", 1);
		// The old memory file is removed, so the file read below comes from this run.
		new File(AcLogin.memorypath).delete();
		playFromList(main);
		// Leaving the live view for the device list must write the played windows to
		// AcLogin.memorypath as a serialized NodeMemory.
		click(main, R.id.menu_devices);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(AcLogin.memorypath));
		NodeMemory memory = (NodeMemory) in.readObject();
		in.close();
		assertEquals(1, memory.nodeList.size());
		assertEquals("Porch 1", memory.nodeList.get(0).getName());
	}

	// ---- helpers

	private AcMain loginWith(String user, String umid, int channels) throws Exception {
		server.addUser(user, "secret");
		// Unlike the helper in DevicesTest, this one always adds the device.
		server.addDevice(user, "Porch", umid, "", channels);
		return login(start(), user, "secret");
	}

	private static SimulatedDevice device(String umid) {
		// The tests use the returned SimulatedDevice to read channel colours and to change the
		// device's state.
		return SimulatedDevice.contact(umid, null, 0, null, 1);
	}

	/** Waits for the device list with its device online and opened; returns its rows. */
	private static List<PlayNode> deviceList(AcMain main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		// Waits until the adapter exists, has rows and its first row is online before opening that
		// device.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && rows(list).get(0).isOnline());
		list.performItemClick(null, 0, 0);
		// More than one row means the channel rows have appeared below the device.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return rows(list);
	}

	private static List<PlayNode> rows(ListView list) {
		// The adapter is expected to be a DeviceManagerAdapterNew, whose node list matches the row
		// positions.
		return ((DeviceManagerAdapterNew) list.getAdapter()).getNodeList();
	}

	/** Taps the first camera of the device list; returns the live view it switches to. */
	private static FgPlay tapCamera(AcMain main) throws Exception {
		deviceList(main);
		((ListView) main.findViewById(R.id.lvLive)).performItemClick(null, 1, 1);
		// The live view is the fragment that replaced the list in main_content.
		return fgPlay(main);
	}

	private static FgPlay playFromList(AcMain main) throws Exception {
		FgPlay play = tapCamera(main);
		waitPlaying(play.playLayout, 0);
		return play;
	}

	private static FgPlay fgPlay(AcMain main) {
		return (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static void waitPlaying(PlayLayout layout, int i) throws Exception {
		// The length check keeps the index in range until the layout has made its windows.
		waitFor(() -> layout.canvas.length > i && layout.canvas[i].getState() == PlayerCore.STATE_PLAYING
				&& shown(layout.canvas[i]) != null);
	}

	/** The picture a window shows, null for none. */
	private static Bitmap shown(VideoCanvas window) {
		// A window without a drawable gives null, which stopped windows are expected to have.
		BitmapDrawable picture = (BitmapDrawable) window.imgVideo.getDrawable();
		return picture == null ? null : picture.getBitmap();
	}

	private static String stateText(VideoCanvas window) {
		// The state text is trimmed so it can be compared with a plain string resource.
		return ((TextView) window.getView().findViewById(R.id.video_canvas_state)).getText().toString().trim();
	}

	private static int imageOf(FgPlay play, int id) {
		// Reads which drawable resource the button's image was created from.
		return shadowOf(((ImageButton) play.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Opens a lens panel of the PTZ bar, presses its button and lets the camera move a second. */
	private static void lens(FgPlay play, int panel, int button) throws InterruptedException {
		play.getView().findViewById(panel).performClick();
		// The lens panel opens as a PopupWindow, taken as the latest one the application shadow
		// has seen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		Thread.sleep(1000);
	}

	/** {left, top, right, bottom, count} of the white (text) pixels of a picture. */
	private static int[] whiteBox(Bitmap picture) {
		// The box starts inverted so the first white pixel replaces every edge; a picture without
		// white keeps {width, height, -1, -1, 0}.
		int[] box = { picture.getWidth(), picture.getHeight(), -1, -1, 0 };
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				int c = picture.getPixel(x, y);
				// A pixel counts as white only when all three channels are above 240.
				if (Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
					box[4]++;
				}
			}
		}
		return box;
	}
}
