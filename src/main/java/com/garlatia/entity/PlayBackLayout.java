package com.garlatia.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.AcAddToPlay;
import com.garlatia.adapter.PlayViewPagerAdapter;
import com.garlatia.ui.component.CustomViewPager;
import com.garlatia.utils.SeekTimeBar;
import com.landaria.R;

import java.util.List;

/**
 * Playback counterpart of PlayLayout: pages of video windows (VideoCanvas) that play back the
 * recordings of their device channels over one time range. The selected window drives the title,
 * the StateChangeListener and the SeekTimeBar (whose drag moves its playback). States are
 * PlayLayout's (READY, CONNECTTING, PLAYING, STOP...), plus 10 buffering and -10 no recording.
 */
@SuppressLint("HandlerLeak")
public class PlayBackLayout extends CustomViewPager {
	/** request code the playback screen opens AcAddToPlay with */
	private static final int REQUEST_ADD = 3;

	private Activity con;
	private VideoCanvas[] canvas = new VideoCanvas[0];
	/** recordings found for each window */
	private VideoListResult[] results = new VideoListResult[0];
	/** one RelativeLayout a page */
	private RelativeLayout[] contentViews = new RelativeLayout[0];
	/**
	 * Windows per page, expected to be a square (1, 4, 9 or 16), since buildPages lays a page out
	 * as sqrt by sqrt windows.
	 */
	private int onePageNums = 4;
	/**
	 * The last count other than 1, so a double tap in single-window view goes back to it.
	 */
	private int preOnePageNums = 4;
	private int pageNums = 1;
	private int currentPage;
	private int index;
	private int total;
	private int playWidth, playHight;
	private boolean isScreenScale;
	private volatile boolean isRun;
	private TextView tvTitle;
	private StateChangeListener stateChangeListener;
	private SeekTimeBar seekTimeBar;
	private TDateTime startDateTime, endDateTime;
	private long startTime, endTime;
	private long lastTap;

	private final Handler stopHandler = new Handler();
	private final Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			// Stopped windows keep tempbCleanLastView false, so playCurrentPage and paging start
			// them again, unlike windows the user stopped.
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].isPrepared() && canvas[i].isPlayed()) {
					canvas[i].Stop();
					canvas[i].SetbCleanLastView(false);
				}
			}
		}
	};

	/** State of window arg1 is arg2, polled by startGetState. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A poll may have read an older, longer array before initeData replaced it, so indexes
			// past the current array are dropped.
			if (msg.what != 0 || msg.arg1 >= canvas.length) {
				return;
			}
			VideoCanvas vc = canvas[msg.arg1];
			int state = msg.arg2;
			// The progress circle stays while connecting or buffering. The add button shows for an
			// empty, stopped or ready window.
			if (state != PlayLayout.CONNECTTING && state != PlayerCore.STATE_BUFFERING) {
				vc.setProgressVisible(false);
				vc.setBtnAddVisible(!vc.isPrepared() || state == PlayLayout.STOP || state == PlayLayout.READY);
			}
			// PLAYING has the empty state text, so a playing window shows only its frame rate,
			// e.g. "25fps".
			vc.setState(stateText(state) + (state == PlayLayout.PLAYING ? vc.getPlayFrameRate() : ""));
			// Only the selected window reaches the listener and moves the time bar.
			if (msg.arg1 == index) {
				sendState(index, state);
				if (seekTimeBar != null && state == PlayLayout.PLAYING) {
					seekTimeBar.setCurrentTime(vc.getPlayTime());
				}
			}
		}
	};

	/**
	 * -102 is the wrong password state. Every state not listed, including connect failed and other
	 * errors, reads as connect failed.
	 */
	private String stateText(int state) {
		switch (state) {
		case PlayLayout.READY:
			return con.getString(R.string.ready);
		case PlayLayout.CONNECTTING:
			return con.getString(R.string.connecting);
		case PlayLayout.PLAYING:
			return "";
		case PlayLayout.STOP:
			return con.getString(R.string.stop);
		case PlayerCore.STATE_BUFFERING:
			return con.getString(R.string.buffering);
		case PlayerCore.STATE_NO_DATA:
			return con.getString(R.string.no_data);
		case -102:
			return con.getString(R.string.passworderro);
		default:
			return con.getString(R.string.connect_fail);
		}
	}

	public PlayBackLayout(Context context) {
		super(context);
		setOnPageChangeListener(new PageListener());
	}

	public PlayBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new PageListener());
	}

	public void setTitleView(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	private void sendState(int i, int state) {
		if (stateChangeListener == null) {
			return;
		}
		VideoCanvas vc = canvas[i];
		stateChangeListener.stateChange(i, state, state == PlayLayout.PLAYING ? vc.getPlayFrameRate() : "", vc.Name,
				onePageNums);
		stateChangeListener.isPlaying(i, state == PlayLayout.PLAYING);
		stateChangeListener.isAudio(i, vc.IsAudio());
		stateChangeListener.isRecord(i, vc.getVideoRecordState());
		// Playback has no talk, so talk is always reported off.
		stateChangeListener.isTalk(i, false);
		stateChangeListener.isMainStream(i, vc.stream);
	}

	/**
	 * Builds the windows for nodeList (at least one page), each showing its node without playing
	 * yet.
	 */
	public void initeData(Activity con, List<PlayNode> nodeList, boolean isScreenScale) {
		this.con = con;
		this.isScreenScale = isScreenScale;
		total = nodeList == null ? 0 : nodeList.size();
		// At least one page, e.g. 5 nodes at 4 a page make (5 + 3) / 4 = 2 pages; 0 nodes make 1.
		pageNums = Math.max(1, (total + onePageNums - 1) / onePageNums);
		// release stops each old window and blocks until its player has stopped.
		for (VideoCanvas old : canvas) {
			old.release();
		}
		// The windows are made before they are handed on, as the state poll reads them meanwhile.
		VideoCanvas[] made = new VideoCanvas[pageNums * onePageNums];
		results = new VideoListResult[made.length];
		for (int i = 0; i < made.length; i++) {
			made[i] = newCanvas(i);
			// Null nodes, and slots past the list, stay empty windows with the add button.
			if (i < total && nodeList.get(i) != null) {
				PlayNode node = nodeList.get(i);
				made[i].setNode(node);
				// Stream -1 takes the stream of the connect string; false prepares playback rather
				// than live view.
				made[i].Prepare(node.getName(), node.getDeviceId(), node.getRoute(), -1, false);
			}
		}
		canvas = made;
		index = 0;
		currentPage = 0;
		buildPages();
	}

	private VideoCanvas newCanvas(final int i) {
		VideoCanvas vc = new VideoCanvas(0, 0, con, isScreenScale);
		vc.btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked window becomes the selected one before AcAddToPlay opens.
				selectCanvas(i);
				con.startActivityForResult(new Intent(con, AcAddToPlay.class).putExtra("isPlayBack", true),
						REQUEST_ADD);
			}
		});
		return vc;
	}

	/** Plays back the recordings of node (found in data) from start to end in the selected window. */
	public void initeData(PlayNode node, TDateTime start, TDateTime end, SeekTimeBar seekTimeBar, int streamType,
			VideoListResult data) {
		// The range comes first, as prepare copies startTime and endTime into the window.
		setRange(start, end, seekTimeBar);
		canvas[index].Stop();
		prepare(index, node, streamType, data);
		selectCanvas(index);
	}

	/**
	 * Stops every window on a worker thread, then rebuilds the windows for nodes (recordings of
	 * node i in results i) and calls stopLisenter.complete(null) on the thread of this view.
	 */
	public void initeData(final List<PlayNode> nodes, final TDateTime start, final TDateTime end,
			final SeekTimeBar seekTimeBar, final int streamType, final List<VideoListResult> results,
			final StopLisenter stopLisenter) {
		// The Handler is made on the calling thread, which needs a Looper; nodes and stopLisenter
		// must not be null.
		StopAll(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This prepares each window with the stream of its connect string; prepare below
				// sets the given stream and the time range.
				initeData(con, nodes, isScreenScale);
				setRange(start, end, seekTimeBar);
				for (int i = 0; i < nodes.size() && i < canvas.length; i++) {
					if (nodes.get(i) != null) {
						// A missing result leaves the window without recordings, so the time bar
						// shows none for it.
						prepare(i, nodes.get(i), streamType, results != null && i < results.size() ? results.get(i) : null);
					}
				}
				selectCanvas(0);
				stopLisenter.complete(null);
			}
		});
	}

	private void setRange(TDateTime start, TDateTime end, SeekTimeBar seekTimeBar) {
		startDateTime = start;
		endDateTime = end;
		startTime = SeekTimeBar.toMillis(start);
		endTime = SeekTimeBar.toMillis(end);
		this.seekTimeBar = seekTimeBar;
		if (seekTimeBar != null) {
			// Replaces any earlier listener. A seek applies to whichever window is selected at
			// that moment and plays from the dragged time to the end of the range.
			seekTimeBar.setOnSeekListener(new SeekTimeBar.OnSeekListener() {
				@Override
				public void onSeek(long timeMillis) {
					if (canvas[index].isPrepared()) {
						// The new start must be set before play, as Play reads it.
						canvas[index].setPlayBackTime(timeMillis, endTime);
						play(index);
					}
				}
			});
		}
	}

	private void prepare(int i, PlayNode node, int streamType, VideoListResult data) {
		canvas[i].setNode(node);
		canvas[i].Prepare(node.getName(), node.getDeviceId(), node.getRoute(), streamType, false);
		canvas[i].setPlayBackTime(startTime, endTime);
		canvas[i].SetbCleanLastView(false);
		results[i] = data;
		// Keeps total covering every prepared window, so setOnePageNum keeps enough pages for
		// them.
		total = Math.max(total, i + 1);
	}

	/** Starts the selected window. */
	public void playBack() {
		play(index);
	}

	private void play(int i) {
		// Playing clears the user-stopped flag, so paging may restart this window later.
		canvas[i].SetbCleanLastView(false);
		canvas[i].Play();
		if (canvas[i].getNode() != null) {
			canvas[i].getNode().nodeState = PlayLayout.PLAYING;
		}
		// A poll thread already running is reused.
		startGetState();
	}

	/** Starts the prepared windows of the current page that the user did not stop. */
	public void playCurrentPage() {
		// The windows of the current page, e.g. page 1 at 4 a page is 4 to 7.
		for (int i = currentPage * onePageNums; i < (currentPage + 1) * onePageNums && i < canvas.length; i++) {
			if (canvas[i].isPrepared() && !canvas[i].tempbCleanLastView) {
				play(i);
			}
		}
	}

	/** Window count per page: 1, 4, 9 or 16. */
	public void setOnePageNum(int num) {
		if (num <= 0) {
			return;
		}
		if (num != 1) {
			preOnePageNums = num;
		}
		onePageNums = num;
		// E.g. 5 windows at 4 a page give 2 pages; no windows still give 1.
		pageNums = Math.max(1, (Math.max(total, 1) + num - 1) / num);
		// The arrays only grow: existing windows keep their players and recordings, new slots get
		// empty windows.
		if (canvas.length < pageNums * num) {
			VideoCanvas[] more = new VideoCanvas[pageNums * num];
			VideoListResult[] moreResults = new VideoListResult[more.length];
			System.arraycopy(canvas, 0, more, 0, canvas.length);
			System.arraycopy(results, 0, moreResults, 0, results.length);
			for (int i = canvas.length; i < more.length; i++) {
				more[i] = newCanvas(i);
			}
			canvas = more;
			results = moreResults;
		}
		// Counted from the array, so every window has a page, e.g. 8 windows at 1 a page make 8
		// pages.
		pageNums = (canvas.length + num - 1) / num;
		// Shows the page holding the selected window, e.g. window 5 at 4 a page is page 1.
		currentPage = Math.min(index / num, pageNums - 1);
		buildPages();
	}

	/** The windows follow the size this view gets in either orientation. */
	public void setLand(boolean isLand) {
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a real size change rebuilds, posted so the pages are rebuilt after this layout pass
		// rather than inside it.
		if (w != playWidth || h != playHight) {
			playWidth = w;
			playHight = h;
			post(new Runnable() {
				@Override
				public void run() {
					buildPages();
				}
			});
		}
	}

	/** Puts the windows into pages of onePageNums, in rows of its square root, and shows the current page. */
	private void buildPages() {
		// Nothing to build before the first initeData.
		if (con == null) {
			return;
		}
		// Windows leave their old pages first; a view with a parent cannot be added to a new one.
		for (RelativeLayout page : contentViews) {
			page.removeAllViews();
		}
		// E.g. 9 a page gives 3 rows of 3, each window a third of the width and height; window 4
		// of the page sits at column 1, row 1.
		int rows = Math.max(1, (int) Math.sqrt(onePageNums));
		int w = playWidth / rows;
		int h = playHight / rows;
		contentViews = new RelativeLayout[pageNums];
		for (int page = 0; page < pageNums; page++) {
			contentViews[page] = new RelativeLayout(con);
			contentViews[page].setOnTouchListener(new TapListener());
			for (int j = 0; j < onePageNums && page * onePageNums + j < canvas.length; j++) {
				VideoCanvas vc = canvas[page * onePageNums + j];
				int x = (j % rows) * w;
				int y = (j / rows) * h;
				vc.setPosition(x, y);
				vc.setSize(w, h);
				// The same bounds in page coordinates, which TapListener hit-tests.
				vc.ci.left = x;
				vc.ci.top = y;
				vc.ci.right = x + w;
				vc.ci.bottom = y + h;
				contentViews[page].addView(vc.getView());
			}
		}
		setAdapter(new PlayViewPagerAdapter(contentViews));
		setCurrentItem(currentPage);
		// Reselecting reapplies the highlight, title and time bar to the new pages.
		if (index < canvas.length) {
			selectCanvas(index);
		}
	}

	/** Highlights window i, shows its name and its recordings on the time bar. */
	public void selectCanvas(int i) {
		// i must be a valid index; it is not checked.
		index = i;
		for (VideoCanvas vc : canvas) {
			vc.setHightLight(false);
		}
		canvas[i].setHightLight(true);
		if (tvTitle != null) {
			tvTitle.setText(TextUtils.isEmpty(canvas[i].Name) ? con.getString(R.string.main_category_live)
					: canvas[i].Name);
		}
		// The time bar is filled only once a range is set; a window without recordings shows none.
		if (seekTimeBar != null && startDateTime != null) {
			List<TVideoFile> files = results[i] == null ? null : results[i].multiData;
			seekTimeBar.setData(startDateTime, endDateTime, files);
		}
	}

	/** A tap selects a window; a double tap switches between one window and the page. */
	class TapListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a finger going down counts as a tap.
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
				return true;
			}
			for (int i = currentPage * onePageNums; i < (currentPage + 1) * onePageNums && i < canvas.length; i++) {
				if (event.getX() >= canvas[i].ci.left && event.getX() <= canvas[i].ci.right
						&& event.getY() >= canvas[i].ci.top && event.getY() <= canvas[i].ci.bottom) {
					long now = System.currentTimeMillis();
					// A second tap on the selected window within 500 ms switches between one
					// window and preOnePageNums. lastTap is reset so a third tap starts over.
					if (i == index && now - lastTap < 500) {
						setOnePageNum(onePageNums == 1 ? preOnePageNums : 1);
						lastTap = 0;
					} else {
						selectCanvas(i);
						lastTap = now;
					}
					break;
				}
			}
			return true;
		}
	}

	class PageListener extends ViewPager.SimpleOnPageChangeListener {
		/**
		 * The prepared windows of the new page start unless the user stopped them; those of
		 * other pages stop. The first window of the page is selected.
		 */
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			for (int i = 0; i < canvas.length; i++) {
				boolean visible = i >= position * onePageNums && i < (position + 1) * onePageNums;
				// Windows already playing or stopped by the user are not restarted.
				if (visible && canvas[i].isPrepared() && !canvas[i].isPlayed() && !canvas[i].tempbCleanLastView) {
					play(i);
				} else if (!visible && canvas[i].isPlayed()) {
					// Only the windows of the shown page keep playing.
					canvas[i].Stop();
				}
			}
			selectCanvas(position * onePageNums);
		}
	}

	/** Polls the states of the current page's windows (at most one thread, until isRun is cleared). */
	public void startGetState() {
		// At most one poll thread while isRun stays true; setRun(false) or stopDelayed(true) ends
		// it within about 500 ms.
		if (isRun) {
			return;
		}
		isRun = true;
		Thread poll = new Thread() {
			@Override
			public void run() {
				while (isRun) {
					// One array is read for a whole pass, even if initeData replaces it meanwhile.
					VideoCanvas[] windows = canvas;
					int first = currentPage * onePageNums;
					for (int i = first; i < first + onePageNums && i < windows.length; i++) {
						// The handler was made on the thread that built this view, so the states
						// are applied there.
						handler.obtainMessage(0, i, windows[i].getState()).sendToTarget();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon, so the poll does not keep the process alive.
		poll.setDaemon(true);
		poll.start();
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	/** fragmentIsStop true stops every window after time ms (polling ends now); false cancels that. */
	public void stopDelayed(boolean fragmentIsStop, int time) {
		// Only the latest call counts: a pending stop is always cancelled first.
		stopHandler.removeCallbacks(stopRunnable);
		if (fragmentIsStop) {
			isRun = false;
			stopHandler.postDelayed(stopRunnable, time);
		}
	}

	/** Stops every window; the user must start them again. */
	public void StopAll() {
		for (VideoCanvas vc : canvas) {
			if (vc.isPrepared()) {
				vc.SetbCleanLastView(true);
				vc.Stop();
				if (vc.getNode() != null) {
					vc.getNode().nodeState = PlayLayout.STOP;
				}
			}
		}
	}

	private void StopAll(final Handler done) {
		// Works on the windows of the moment; it does not mark the nodes stopped.
		final VideoCanvas[] windows = canvas;
		new Thread() {
			@Override
			public void run() {
				for (VideoCanvas vc : windows) {
					if (vc.isPrepared()) {
						vc.SetbCleanLastView(true);
						vc.stop();
					}
				}
				// Sent only after every window has stopped.
				done.sendEmptyMessage(0);
			}
		}.start();
	}

	/** Stops the selected window on a worker thread. */
	public void stopRun() {
		// Marked as user-stopped, so paging does not restart it.
		final VideoCanvas vc = canvas[index];
		vc.SetbCleanLastView(true);
		vc.Stop(null);
	}

	/** Stops the selected window when it plays, else (re)starts it. */
	public void playAndStop() {
		VideoCanvas vc = canvas[index];
		int state = vc.getState();
		// A window still running in the READY or STOP state counts as stopped and is started
		// again.
		if (state != PlayLayout.STOP && state != PlayLayout.READY && vc.isPlayed()) {
			// play resumes from the time shown now
			vc.setPlayBackTime(vc.getPlayTime(), endTime);
			vc.SetbCleanLastView(true);
			vc.Stop();
			if (vc.getNode() != null) {
				vc.getNode().nodeState = PlayLayout.STOP;
			}
		} else if (vc.isPrepared()) {
			play(index);
		}
	}

	public void setIsAudio(boolean isAudio) {
		if (canvas[index].isPrepared()) {
			canvas[index].setIsAudio(isAudio);
		}
	}

	public boolean getAudio() {
		// Sound is on when voice is not paused.
		return canvas[index].isPrepared() && !canvas[index].player.GetIsVoicePause();
	}

	/** Snapshot of the selected window, which must be playing. */
	public void snap() {
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setSnap();
			} else {
				Show.toast(con, R.string.only_play_snap);
			}
		}
	}

	/** Starts or ends recording the selected window; false when it does not play. */
	public boolean record() {
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setVideo();
				return canvas[index].getVideoRecordState();
			}
			Show.toast(con, R.string.only_play_record);
		}
		return false;
	}

	/** Bytes all windows have received. */
	public long getDataCount() {
		long count = 0;
		// Empty windows count too.
		for (VideoCanvas vc : canvas) {
			count += vc.getDatacount();
		}
		return count;
	}
}
