/*
 * Robolectric tests of the snapshots and recordings kept in Config.UserImageDir. Each test logs in
 * a user of its own, empties that folder, and makes real files by driving a VideoCanvas against a
 * camera of the test server. It then opens the pictures grid, the viewer or the player and checks
 * their views against the files on disk. snap and record take the first entry of
 * LocalFile.GetMatchExtFiles as the file just made, and the grid is expected to list the newest
 * file first. Playback is checked by matching each shown bitmap, pixel for pixel, against the JPEG
 * frames cut out of the recording.
 */
package com.garlatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.web.response.DevItemInfo;
import com.garlatia.adapter.ImageAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.fragment.FgImageList;
import com.garlatia.utils.LocalFile;
import com.landaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Snapshots and recordings on the phone: listed, selected and deleted, viewed, played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaTest extends AppTestSupport {

	@Test
	public void listShowsEachFileWithThumbnailAndKeepsTheSelection() throws Exception {
		AcMain main = loginWithCameras("lm_list");
		// the pictures page, once read, reads the folder again after a snapshot or recording
		click(main, R.id.menu_images);
		// The grid has been shown once, so it has read the folder; going back to the live view
		// lets the snapshot and recording be made while that page waits to read again.
		main.fragmentTransaction(AcMain.FG_PLAY);
		String snap = snap(main, "Porch");
		String video = record(main, "Porch", 1000);
		List<Runnable> thumbnails = new ArrayList<Runnable>();
		// Thumbnail AsyncTasks are queued here instead of running, so the tick below lands before
		// any thumbnail arrives.
		ShadowPausedAsyncTask.overrideExecutor(thumbnails::add);
		GridView grid = imagePage(main, 2);

		// the user ticks a file while the thumbnails are still loading
		waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(1).findViewById(R.id.gp_ck).performClick();
		// The loop checks emptiness on each pass, so tasks queued by a running task are run too,
		// in the order they were queued.
		while (!thumbnails.isEmpty())
			thumbnails.remove(0).run();
		// Lets the results the tasks posted to the main looper reach the cells.
		idle(300);

		ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
		// The recording was made after the snapshot and comes first, so the list runs newest
		// first.
		assertEquals(video, adapter.list.get(0).fileName);
		assertEquals(snap, adapter.list.get(1).fileName);
		for (int i = 0; i < 2; i++) {
			View cell = grid.getChildAt(i);
			assertTrue(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.gp_img)).getDrawable()).getBitmap() != null);
			// The video mark shows only on the recording's cell, which is index 0.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.video_img).getVisibility());
		}
		assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.gp_ck)).isChecked());
		// The tick made before the thumbnails loaded is still held by the adapter once they have
		// loaded.
		assertArrayEquals(new boolean[] { false, true }, adapter.isSelected);
	}

	@Test
	public void selectedFilesAreDeletedFromTheFolderAndTheList() throws Exception {
		AcMain main = loginWithCameras("lm_del");
		String porch = snap(main, "Porch");
		String gate = snap(main, "Gate");
		GridView grid = imagePage(main, 2);
		waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(1).findViewById(R.id.gp_ck).performClick();
		// With cell 1 ticked, menu_btn1 deletes; cell 1 is the older Porch snapshot.
		click(main, R.id.menu_btn1);
		// The toast and the shrunken adapter are both awaited, since deletion and the list refresh
		// end asynchronously.
		waitFor(() -> main.getString(R.string.delete_success).equals(lastToast()) && grid.getAdapter().getCount() == 1);
		assertFalse(new File(porch).exists());
		assertEquals(gate, ((ImageAdapter) grid.getAdapter()).list.get(0).fileName);
		assertEquals(1, LocalFile.GetMatchExtFiles(Config.UserImageDir).size());
	}

	@Test
	public void viewerShowsThePictureAtPositionAndMovesToTheOthers() throws Exception {
		AcMain main = loginWithCameras("lm_view");
		String porch = snap(main, "Porch");
		record(main, "Porch", 500);
		String gate = snap(main, "Gate");
		// Newest first, the grid holds Gate, the recording, then Porch at position 2.
		GridView grid = imagePage(main, 3);
		waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		AcImageViewer viewer = next(AcImageViewer.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
		// Only the two pictures reach the pager; the recording is left out.
		assertEquals(2, pager.getAdapter().getCount());
		assertShows(viewer, porch);
		// The pager holds Gate before Porch, so one page back from Porch shows Gate.
		pager.setCurrentItem(pager.getCurrentItem() - 1, false);
		assertShows(viewer, gate);
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		assertShows(viewer, porch);
	}

	@Test
	public void playbackShowsTheRecordedFramesInOrder() throws Exception {
		AcMain main = loginWithCameras("lm_play");
		// the picture grows halfway (sub stream 352x288, then main)
		String video = record(main, "Porch", 2500, 1200);
		List<int[]> recorded = jpegFrames(video);
		GridView grid = imagePage(main, 1);
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AcVideoPlayback player = next(AcVideoPlayback.class);
		ImageView screen = (ImageView) player.findViewById(R.id.img_video);
		List<Integer> shown = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + 20000;
		// A disabled play/pause button is taken as the end of playback; the 20 s limit keeps a
		// stuck player from hanging the test.
		while (player.findViewById(R.id.btn_play_pause).isEnabled() && System.currentTimeMillis() < end) {
			idle(20);
			Thread.sleep(5);
			if (screen.getDrawable() instanceof BitmapDrawable) {
				Bitmap picture = ((BitmapDrawable) screen.getDrawable()).getBitmap();
				// A missing or recycled bitmap gives an empty array, which matches no recorded
				// frame.
				int[] pixels = picture == null || picture.isRecycled() ? new int[0] : pixels(picture);
				// index is the first recorded frame with equal pixels; it is added only when it
				// differs from the last one added, so a frame shown over many polls counts once.
				int index = -1;
				for (int i = 0; i < recorded.size() && index < 0; i++)
					if (Arrays.equals(recorded.get(i), pixels))
						index = i;
				if (index >= 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != index))
					shown.add(index);
			}
		}
		assertFalse("played to the end", player.findViewById(R.id.btn_play_pause).isEnabled());
		assertTrue(shown.toString(), shown.size() >= 2);
		// Strictly rising indices mean no frame was shown out of order or twice apart.
		for (int i = 1; i < shown.size(); i++)
			assertTrue(shown.toString(), shown.get(i) > shown.get(i - 1));
		int grown = 0;
		// Sub stream frames have 352 * 288 = 101376 pixels; grown counts the leading frames of
		// that size, so it is the index of the first bigger frame.
		while (grown < recorded.size() && recorded.get(grown).length == 352 * 288)
			grown++;
		// The recording must hold both small and bigger frames, or the check below proves nothing.
		assertTrue(grown + " " + recorded.size(), grown > 0 && grown < recorded.size());
		assertTrue("the bigger pictures show: " + shown, shown.get(shown.size() - 1) >= grown);
	}

	@Test
	public void moreMenuShowsTheSameListOnAScreenOfItsOwn() throws Exception {
		AcMain main = loginWithCameras("lm_more");
		String snap = snap(main, "Porch");
		String video = record(main, "Porch", 500);
		// The image list row of the More page opens AcImageList, a screen of its own.
		click(main, R.id.menu_more);
		click(main, R.id.rl_image);
		AcImageList page = next(AcImageList.class);
		GridView grid = (GridView) page.findViewById(R.id.menu_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals(video, ((ImageAdapter) grid.getAdapter()).list.get(0).fileName);
		assertEquals(snap, ((ImageAdapter) grid.getAdapter()).list.get(1).fileName);
		// turned sideways, the page is made again and still lists the files to select
		ActivityController<AcImageList> turned = Robolectric.buildActivity(AcImageList.class).setup();
		waitFor(() -> ((GridView) turned.get().findViewById(R.id.menu_gridView)).getAdapter() != null);
		GridView again = (GridView) turned.recreate().get().findViewById(R.id.menu_gridView);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		// Nothing is ticked after recreation, so the button answers with tips_select.
		click(turned.get(), R.id.menu_btn1);
		assertEquals(page.getString(R.string.tips_select), lastToast());
		// The extra activity is torn down so that only page is left for the back press.
		turned.pause().stop().destroy();
		click(page, R.id.back_btn);
		assertTrue(page.isFinishing());
	}

	@Test
	public void emptyFolderNothingSelectedAndBrokenRecordingAreTold() throws Exception {
		AcMain main = loginWithCameras("lm_err");
		// The folder was emptied at login, so the grid reaches zero entries and toasts none_files.
		imagePage(main, 0);
		assertEquals(main.getString(R.string.none_files), lastToast());
		click(main, R.id.menu_btn1);
		assertEquals(main.getString(R.string.tips_select), lastToast());

		// A file named as a recording but holding plain text.
		File broken = new File(Config.UserImageDir, "broken.mp4");
		FileOutputStream out = new FileOutputStream(broken);
		out.write("not a recording".getBytes("US-ASCII"));
		out.close();
		// The player takes its file from the fileName extra.
		AcVideoPlayback player = Robolectric.buildActivity(AcVideoPlayback.class,
				new android.content.Intent().putExtra("fileName", broken.getPath())).setup().get();
		assertEquals(main.getString(R.string.video_open_failed), lastToast());
		// On a failed open the play button stays disabled, the same sign the playback test reads
		// as the end.
		assertFalse(player.findViewById(R.id.btn_play_pause).isEnabled());
	}

	// ---- helpers

	/** Logs in a user of its own (cameras Porch and Gate) with an empty picture folder; shows the live view. */
	private AcMain loginWithCameras(String user) throws Exception {
		server.addUser(user, "secret");
		AcMain main = login(start(), user, "secret");
		// listFiles returns null when the folder does not exist, hence the null check in the loop.
		File[] old = new File(Config.UserImageDir).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		FgImageList.isLoadData = true; // as at the start of the app
		main.fragmentTransaction(AcMain.FG_PLAY);
		return main;
	}

	/** A video window of the live view playing the camera, handing its refresh to the live view. */
	private VideoCanvas play(AcMain main, String name) throws Exception {
		VideoCanvas canvas = new VideoCanvas(0, 0, main, false);
		// The canvas hands its refreshes to the live view's PlayLayout.
		canvas.setRefreshListhandler(((PlayLayout) main.findViewById(R.id.play_layout)).getRefreshListhandler());
		canvas.Prepare(name, DevItemInfo.toConnectParams(1009, "UMID-" + name, "", 0, "admin", "", 1, 0, 1), "", -1, true);
		canvas.Play();
		// A first picture shows that the camera is connected and playing.
		waitFor(() -> canvas.imgVideo.getDrawable() != null);
		return canvas;
	}

	/** Takes a snapshot of the camera as the live view's snapshot button does; returns its file. */
	private String snap(AcMain main, String name) throws Exception {
		// The count before the snapshot lets the wait below see the new file appear.
		int before = LocalFile.GetMatchExtFiles(Config.UserImageDir).size();
		VideoCanvas canvas = play(main, name);
		canvas.setSnap();
		// Waits both for the snapshot flag to clear and for the folder to grow, so the file is
		// there before it is read.
		waitFor(() -> !canvas.GetIsSnapPicture() && LocalFile.GetMatchExtFiles(Config.UserImageDir).size() > before);
		canvas.release();
		return LocalFile.GetMatchExtFiles(Config.UserImageDir).get(0);
	}

	/** Records the camera for about ms as the live view's record button does; returns its file. */
	private String record(AcMain main, String name, long ms) throws Exception {
		return record(main, name, ms, -1);
	}

	/** As above; after growAfter ms (when not negative) the camera turns to its bigger main stream. */
	private String record(AcMain main, String name, long ms, long growAfter) throws Exception {
		VideoCanvas canvas = play(main, name);
		// setVideo is called twice: here to start recording and after the loop to stop it.
		canvas.setVideo();
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() < start + ms) {
			// Idling the main looper while sleeping lets frames arrive and be written for about
			// ms.
			idle(50);
			Thread.sleep(20);
			if (growAfter >= 0 && System.currentTimeMillis() > start + growAfter) {
				canvas.setStream();
				// growAfter is reset to -1 so setStream is called only once.
				growAfter = -1;
			}
		}
		canvas.setVideo();
		canvas.release();
		// Lets the work posted on stopping run before the folder is read.
		idle(100);
		return LocalFile.GetMatchExtFiles(Config.UserImageDir).get(0);
	}

	/** Shows the pictures page of the main screen; returns its grid once it lists count files. */
	private GridView imagePage(AcMain main, int count) throws Exception {
		// Showing the live view first makes the menu_images click show the pictures page again,
		// even when it is already in view.
		main.fragmentTransaction(AcMain.FG_PLAY);
		click(main, R.id.menu_images);
		GridView grid = (GridView) main.findViewById(R.id.menu_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	private static void idle(long ms) {
		// Advances the Robolectric main looper clock by ms, running each task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The viewer's title and the page in sight are those of the picture file. */
	private static void assertShows(Activity viewer, String file) throws Exception {
		idle(100);
		assertEquals(new File(file).getName(), ((TextView) viewer.findViewById(R.id.title_name)).getText());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
		Bitmap seen = null;
		// The page in sight is the child whose left edge equals the pager's scroll position.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				seen = ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
		assertArrayEquals(pixels(BitmapFactory.decodeFile(file)), pixels(seen));
	}

	private static int[] pixels(Bitmap bitmap) {
		// One int per pixel, so a 352x288 picture gives 101376 entries; the array length alone
		// tells the picture size.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** The pixels of the pictures of a recording in their order: each JPEG (FF D8 FF ...) in the file. */
	private static List<int[]> jpegFrames(String file) throws Exception {
		byte[] data = Files.readAllBytes(new File(file).toPath());
		List<Integer> starts = new ArrayList<Integer>();
		// i + 2 < length keeps the three-byte look-ahead inside the data.
		for (int i = 0; i + 2 < data.length; i++)
			if (data[i] == (byte) 0xFF && data[i + 1] == (byte) 0xD8 && data[i + 2] == (byte) 0xFF)
				starts.add(i);
		List<int[]> frames = new ArrayList<int[]>();
		for (int i = 0; i < starts.size(); i++) {
			// Each frame runs from its start marker to the next one, or to the end of the data for
			// the last frame.
			int to = i + 1 < starts.size() ? starts.get(i + 1) : data.length;
			frames.add(pixels(BitmapFactory.decodeByteArray(data, starts.get(i), to - starts.get(i))));
		}
		return frames;
	}
}
