/*
 * Drives the recording screens as a user would, under Robolectric with native graphics. Each test
 * registers a fresh user and one device with the given channel count, logs in, and sets a span in
 * AcAddToPlay's picker wheels. It then runs the record search and hands the result to AcMain as an
 * activity result, after which FgPlayBack plays. Progress is read only from the static
 * FgPlayBack.playerState and from the time label SeekTimeBar draws last. That label is captured by
 * drawing the bar onto a Canvas that records its text. The last test takes the device-settings
 * route instead: remote search, the result list, a download, then playback in AcVod.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TVideoFile;
import com.garlatia.adapter.RemoteDevAdapter;
import com.garlatia.adapter.SelectChannelAdapter;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoListResult;
import com.garlatia.fragment.FgPlayBack;
import com.garlatia.ui.component.TimePickerView;
import com.garlatia.ui.wheelview.WheelView;
import com.garlatia.utils.SeekTimeBar;
import com.landaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Recordings on the devices: record search and playback, its controls, the remote file list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest extends AppTestSupport {

	@Test
	public void recordSearchPlaysTheRecordingsFound() throws Exception {
		// Two channels, so the search gives one VideoListResult per channel, read below as
		// found.get(0) and found.get(1).
		AcMain main = loginWith("pia", "UMID8001", 2);
		AcAddToPlay add = openSearch(main);
		// three recordings on the first channel, two on the second: counts, not search statuses
		pick(add, R.id.cbox_time_start, 2024, 3, 5, 9, 0);
		// 09:00 to 09:12 on 2024-03-05; pick takes calendar months 1 to 12 and turns them into
		// wheel positions itself.
		pick(add, R.id.cbox_time_end, 2024, 3, 5, 9, 12);
		// Row 0 is the device row, so ticking it ticks both channels.
		List<VideoListResult> found = search(main, add, 0);
		assertEquals(3, found.get(0).multiData.size());
		assertEquals(2, found.get(1).multiData.size());

		final FgPlayBack fg = main.fgPlayBack;
		final SeekTimeBar bar = (SeekTimeBar) fg.getView().findViewById(R.id.seekbar);
		// Epoch millis in the default time zone, the same frame shown() uses, so the two compare
		// directly.
		final long first = startOf(found.get(0).multiData.get(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Playing with the cursor past the first recording's start shows playback began
				// with that recording.
				return FgPlayBack.playerState == PlayLayout.PLAYING && shown(bar) > first;
			}
		});
		// Within a minute of its start, so playback began at the first recording and not at a
		// later one in the span.
		assertTrue(shown(bar) < first + 60000);
	}

	@Test
	public void seekIntoARecordingPlaysItFromThere() throws Exception {
		// One channel, so only one result list comes back.
		AcMain main = loginWith("tia", "UMID8005", 1);
		AcAddToPlay add = openSearch(main);
		pick(add, R.id.cbox_time_start, 2024, 3, 5, 9, 0);
		pick(add, R.id.cbox_time_end, 2024, 3, 5, 9, 12);
		TVideoFile file = search(main, add, 0).get(0).multiData.get(0);
		final long start = startOf(file);
		// The end is built from the e* fields the way startOf builds the start from the s* fields,
		// with seconds added as milliseconds.
		final long end = startOf(file.eyear, file.emonth, file.eday, file.ehour, file.eminute) + file.esecond * 1000L;
		waitState(PlayLayout.PLAYING);

		// the cursor dragged to the middle of the recording and let go there
		final SeekTimeBar bar = (SeekTimeBar) main.fgPlayBack.getView().findViewById(R.id.seekbar);
		// Every event shares one timestamp; the bar reacts only to the x positions.
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
		float x = 0;
		// Moves right one pixel per event until the cursor label reads 30 s past the recording's
		// start.
		while (shown(bar) < start + 30000) {
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, ++x, 10, 0));
		}
		// Letting go at the last x commits the seek.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
		final long target = shown(bar);
		// At least 30 s of the recording must lie after the target, so the checks below have room
		// before the end.
		assertTrue(target < end - 30000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return FgPlayBack.playerState == PlayLayout.PLAYING && shown(bar) > target;
			}
		});
		// Still before the recording's end, so playback stayed inside the recording it was seeked
		// into.
		assertTrue(shown(bar) < end);
	}

	@Test
	public void searchContinuesPastAFullBatchAndSaysWhenNothingIsFound() throws Exception {
		final AcMain main = loginWith("quin", "UMID8002", 1);
		final AcAddToPlay add = openSearch(main);
		// A span in 2099 holds no recordings, which is what brings up the not-found message.
		pick(add, R.id.cbox_time_start, 2099, 3, 5, 9, 0);
		pick(add, R.id.cbox_time_end, 2099, 3, 5, 10, 0);
		// The ticking and the start click are done here rather than through search(), because that
		// helper waits for the screen to finish, and a search that finds nothing leaves it open.
		selectRow(add, 0);
		click(add, R.id.start_liveview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastToast() != null && lastToast().contains(main.getString(R.string.not_found_record));
			}
		});
		// The screen stays open, so the span can be changed and searched again below without
		// reopening it.
		assertFalse(add.isFinishing());

		// two days over a month's end: more than one batch of 256
		pick(add, R.id.cbox_time_start, 2024, 1, 31, 0, 0);
		// Jan 31 00:00 to Feb 1 23:00 spans 47 hours.
		pick(add, R.id.cbox_time_end, 2024, 2, 1, 23, 0);
		// -1 keeps the row ticked by the first search.
		List<TVideoFile> files = search(main, add, -1).get(0).multiData;
		assertTrue(files.size() > 256);
		// Each start is strictly after the previous one, so batches were joined in order with
		// nothing repeated at a batch boundary.
		for (int i = 1; i < files.size(); i++) {
			assertTrue(startOf(files.get(i)) > startOf(files.get(i - 1)));
		}
		TVideoFile last = files.get(files.size() - 1);
		// The last recording starts in February at 22h, so the search went on to the span's end
		// instead of stopping after the first batch.
		assertEquals(2, last.smonth);
		assertEquals(22, last.shour);
	}

	@Test
	public void playbackControls() throws Exception {
		AcMain main = loginWith("rex", "UMID8003", 1);
		AcAddToPlay add = openSearch(main);
		pick(add, R.id.cbox_time_start, 2024, 3, 5, 9, 0);
		pick(add, R.id.cbox_time_end, 2024, 3, 5, 11, 0);
		search(main, add, 0);
		final FgPlayBack fg = main.fgPlayBack;
		waitState(PlayLayout.PLAYING);

		// seek to three quarters of the bar: playback goes on from there
		final SeekTimeBar bar = (SeekTimeBar) fg.getView().findViewById(R.id.seekbar);
		// The assertion below asks only for a time past 10:15, a quarter hour short of the 10:30
		// that a straight 09:00–11:00 scale would give at three quarters.
		float x = bar.getWidth() * 0.75f;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same x make a tap seek with no drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
		final long target = shown(bar);
		assertTrue(target > startOf(2024, 3, 5, 10, 15));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Three seconds past the target shows playback moving on from the seek point; the
				// 60 s bound below shows it did not jump further.
				return FgPlayBack.playerState == PlayLayout.PLAYING && shown(bar) > target + 3000;
			}
		});
		assertTrue(shown(bar) < target + 60000);

		// pause, and play goes on from where it was paused
		fg.getView().findViewById(R.id.playview_cloud_stop).performClick();
		waitState(PlayLayout.STOP);
		long paused = shown(bar);
		fg.getView().findViewById(R.id.playview_cloud_stop).performClick();
		waitState(PlayLayout.PLAYING);
		// >= allows for the cursor not having moved yet after resuming.
		assertTrue(shown(bar) >= paused);

		// snapshot, then a recording of what plays
		fg.getView().findViewById(R.id.btn_snap).performClick();
		// savedPath waits for the snapshot message and takes the path after its prefix; a
		// non-empty file shows an image was written.
		assertTrue(new File(savedPath(main, R.string.video_snap_saved)).length() > 0);
		// First click starts recording; the second click below stops it and saves.
		fg.getView().findViewById(R.id.btn_record).performClick();
		final long recording = shown(bar);
		// Waits for at least a second of playback between start and stop, so the recording has
		// content.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shown(bar) > recording + 1000;
			}
		});
		fg.getView().findViewById(R.id.btn_record).performClick();
		assertTrue(new File(savedPath(main, R.string.video_record_saved)).length() > 0);

		// sound on and off
		fg.getView().findViewById(R.id.playview_cloud_sound).performClick();
		assertTrue(fg.playLayout.getAudio());
		fg.getView().findViewById(R.id.playview_cloud_sound).performClick();
		assertFalse(fg.playLayout.getAudio());

		// Stops every window, so playerState returns to STOP.
		fg.getView().findViewById(R.id.playview_cloud_stop_all).performClick();
		waitState(PlayLayout.STOP);
	}

	@Test
	public void remoteFileListDownloadsAndPlaysARecording() throws Exception {
		// Two channels, which the remote channel list below must show as two rows.
		AcMain main = loginWith("sue", "UMID8004", 2);
		PlayNode dvr = null;
		// Keeps the last DVR node in the app's node list; its node id is what AcModifyDevice takes
		// as its position extra.
		for (PlayNode node : ((AppMain) RuntimeEnvironment.getApplication()).getNodeList()) {
			if (node.IsDvr()) {
				dvr = node;
			}
		}
		AcModifyDevice modify = Robolectric
				.buildActivity(AcModifyDevice.class,
						new Intent(main, AcModifyDevice.class).putExtra("position", dvr.node.dwNodeId))
				.setup().get();
		// The remote entry of the device settings opens AcRemoteSearch.
		click(modify, R.id.layout_m_remote);
		AcRemoteSearch search = next(AcRemoteSearch.class);
		// Each date or time button opens a platform picker dialog; setDate and setTime fill in the
		// latest one and confirm it.
		click(search, R.id.btn_start_date);
		setDate((DatePickerDialog) ShadowDialog.getLatestDialog(), 2024, 3, 5);
		click(search, R.id.btn_start_time);
		setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 9, 0);
		click(search, R.id.btn_end_date);
		setDate((DatePickerDialog) ShadowDialog.getLatestDialog(), 2024, 3, 5);
		click(search, R.id.btn_end_time);
		setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 10, 0);
		ListView channels = (ListView) search.findViewById(R.id.lv_remote_dev);
		assertEquals(2, channels.getAdapter().getCount());
		// Ticks the second channel by clicking the check box of the row view the adapter builds
		// for position 1.
		channels.getAdapter().getView(1, null, channels).findViewById(R.id.ck_select).performClick();
		click(search, R.id.btn_search);

		final AcSearchRecordResult result = next(AcSearchRecordResult.class);
		ListView list = (ListView) result.findViewById(R.id.lvResult);
		assertTrue(list.getAdapter().getCount() > 5);
		TVideoFile file = (TVideoFile) list.getAdapter().getItem(0);
		// The file name is the failure message; the ch02 prefix and the searched date show the
		// results come from the ticked channel on that day.
		assertTrue(file.FileName, file.FileName.startsWith("ch02_20240305"));

		// a long press downloads it, its progress shown
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		File saved = new File(savedPath(main, R.string.video_record_saved));
		// The saved file's length equals nFileSize, so the whole file arrived.
		assertEquals(file.nFileSize, saved.length());
		assertEquals(100, progress.getProgress());
		// The progress dialog ended at 100 and was dismissed once the download was done.
		assertFalse(progress.isShowing());

		// a tap plays it
		list.performItemClick(null, 0, 0);
		AcVod vod = next(AcVod.class);
		waitState(PlayLayout.PLAYING);
		// The player's title must be the name of the channel ticked above.
		String channel = ((RemoteDevAdapter) channels.getAdapter()).getNodeList().get(1).getName();
		assertEquals(channel, ((TextView) vod.findViewById(R.id.tv_title)).getText().toString());
	}

	// ---- the screens as a user drives them

	private AcMain loginWith(String user, String umid, int channels) throws Exception {
		// Every user here gets the password secret, which the login below uses.
		server.addUser(user, "secret");
		server.addDevice(user, "Yard", umid, "", channels);
		return login(start(), user, "secret");
	}

	/** FgPlayBack's add button: AcAddToPlay in playback mode, its list loaded. */
	private static AcAddToPlay openSearch(AcMain main) throws Exception {
		// Switches to the playback fragment and runs the main looper, so the fragment's view
		// exists before its button is looked up.
		main.fragmentTransaction(AcMain.FG_PLAYBACK);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.fgPlayBack.getView().findViewById(R.id.menu_btn1).performClick();
		final AcAddToPlay add = next(AcAddToPlay.class);
		// The channel list fills after the screen opens; returning before it has rows would leave
		// selectRow nothing to tick.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) add.findViewById(R.id.lvLive)).getAdapter().getCount() > 0;
			}
		});
		return add;
	}

	/** Ticks a row of AcAddToPlay (a device row ticks all its channels). */
	private static void selectRow(AcAddToPlay add, int row) {
		ListView list = (ListView) add.findViewById(R.id.lvLive);
		((SelectChannelAdapter) list.getAdapter()).getView(row, null, list).findViewById(R.id.item_select).performClick();
	}

	/**
	 * Ticks the row (-1: none, it stays ticked), starts the search and hands the recordings found
	 * back to the main screen as the result of its request 3; returns them.
	 */
	@SuppressWarnings("unchecked")
	private static List<VideoListResult> search(AcMain main, final AcAddToPlay add, int row) throws Exception {
		// A negative row skips ticking and keeps the ticks of an earlier call.
		if (row >= 0) {
			selectRow(add, row);
		}
		click(add, R.id.start_liveview);
		// The screen finishes once recordings are found, so this helper suits only searches that
		// find some.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The result is handed to AcMain by hand, paired with the intent AcMain started the screen
		// with, since Robolectric does not pass results between activities on its own.
		Intent data = shadowOf(add).getResultIntent();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(add).getResultCode(), data);
		// The key is spelled vedioList, as it is written in the result intent.
		return (List<VideoListResult>) data.getSerializableExtra("vedioList");
	}

	/** Sets a time with the picker wheels while its check box is checked. */
	private static void pick(AcAddToPlay add, int box, int year, int month, int day, int hour, int minute) {
		((CheckBox) add.findViewById(box)).setChecked(true);
		TimePickerView picker = (TimePickerView) add.findViewById(R.id.time_picker);
		// Wheel positions: the year counted from 2000, month and day zero-based, hour and minute
		// as given; 2024-03-05 09:12 becomes 24, 2, 4, 9, 12.
		int[] items = { year - 2000, month - 1, day - 1, hour, minute };
		// Children 0 to 4 of the picker are taken as the year, month, day, hour and minute wheels,
		// in that order.
		for (int i = 0; i < items.length; i++) {
			((WheelView) picker.getChildAt(i)).setCurrentItem(items[i]);
		}
		((CheckBox) add.findViewById(box)).setChecked(false);
	}

	private static void setDate(DatePickerDialog dialog, int year, int month, int day) {
		// DatePicker months are zero-based, so a March passed in as 3 goes in as 2.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper, so the dialog's set listener has updated the screen before the
		// next step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void setTime(TimePickerDialog dialog, int hour, int minute) {
		// Sets a 24-hour time, then confirms it with the positive button.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Blocks until the shared static player state reaches the given value.
	 */
	private static void waitState(final int state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FgPlayBack.playerState == state;
			}
		});
	}

	/** Waits for the "... saved: path" message and returns the path. */
	private static String savedPath(AcMain main, int text) throws Exception {
		// Formatting with an empty argument leaves the message text that comes before the path,
		// used as the prefix.
		final String prefix = main.getString(text, "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastToast() != null && lastToast().startsWith(prefix);
			}
		});
		// Whatever follows the prefix in the latest message is the path.
		return lastToast().substring(prefix.length());
	}

	/** The time the bar's cursor shows (HH:mm:ss, drawn last), on 2024-03-05, the day searched here. */
	private static long shown(SeekTimeBar bar) {
		// A one-element array lets the anonymous Canvas hand its text back out.
		final String[] label = new String[1];
		// The bar is drawn onto a throwaway bitmap; drawText only records its text, so label ends
		// up holding the last text drawn.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				label[0] = text;
			}
		});
		// A label of 09:12:30 gives 09:12 on 2024-03-05, plus 30000 ms.
		String[] time = label[0].split(":");
		return startOf(2024, 3, 5, Integer.parseInt(time[0]), Integer.parseInt(time[1]))
				+ Integer.parseInt(time[2]) * 1000L;
	}

	private static long startOf(TVideoFile file) {
		// Seconds are added as milliseconds, because the five-field startOf has no seconds.
		return startOf(file.syear, file.smonth, file.sday, file.shour, file.sminute) + file.ssecond * 1000L;
	}

	private static long startOf(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the fields left unset, seconds and milliseconds included, so equal inputs
		// always give equal millis.
		c.clear();
		// The month comes in 1-based and goes into Calendar 0-based.
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}
}
