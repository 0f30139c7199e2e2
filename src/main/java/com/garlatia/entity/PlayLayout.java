/*
 * Shows a set of video slots (VideoCanvas) as pages of a ViewPager, onePageNums slots per page
 * laid out as a square grid, and plays only the slots on the page in view. initeData builds the
 * slot array together with the parallel arrays iPlayFlowState and reconnectTime, and
 * initeViewPagerContents turns them into pages; the three arrays are swapped only while holding
 * the lock on this. startGetState runs a background thread that polls each slot of the current
 * page, retries failed ones through reconnet, and posts each state to handler, which updates the
 * labels on the UI thread and reports the selected slot to stateChangeListener. Touches on a page
 * select a slot, switch to single view on a double tap, turn swipes into PTZ commands and turn
 * pinches into a different grid size. initeData must run first, with stateChangeListener,
 * pageIndicatorView, tvTitle and fgPlay already set, because most methods index canvas through the
 * shared index field without checks.
 */
package com.garlatia.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.garlatia.AcAddToPlay;
import com.garlatia.AcMain;
import com.garlatia.adapter.PlayViewPagerAdapter;
import com.garlatia.entity.json.CanvasInfo;
import com.garlatia.fragment.FgPlay;
import com.garlatia.ui.component.CustomViewPager;
import com.garlatia.ui.component.PageIndicatorView;
import com.garlatia.utils.ApplicationUtils;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable only so that clickHandler can post this layout to reset the tap counter 200
 * ms after a first tap; see isDoubleClick.
 */
@SuppressLint("HandlerLeak")
public class PlayLayout extends CustomViewPager implements Runnable {
	/*** 播放图像视图没有播放 */
	public static final byte READY = 0;
	/*** 播放图像视图正在连接中 */
	public static final byte CONNECTTING = 1;
	/*** 播放图像视图正在播放 */
	public static final byte PLAYING = 2;
	/*** 播放图像视图播放时连接失败 */
	public static final byte CONNECTTING_FAIL = 3;
	/*** 播放图像视图停止播放 */
	public static final byte STOP = 4;
	/*** 需要重连 */
	public static final byte RECONNECT = 12;
	/**
	 * Negative player states get their own labels in showState; reconnet stores the user and
	 * password codes as the flow state instead of running its retry logic on that poll.
	 */
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	/*** 密码错误 */
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
	/*** 权限不足 */
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;
	/**
	 * Built on the first showDialog call and reused afterwards, so the message of the first call
	 * is the one that is kept.
	 */
	private MyDialog dialog;
	/**
	 * Handed to every slot that initeData creates.
	 */
	Handler refreshListhandler;
	PageIndicatorView pageIndicatorView;
	/**
	 * 添加画面点击事件
	 * 
	 */
	class AddOnClick implements OnClickListener {

		int index;

		public AddOnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Selects the slot first, so index names this slot while the add screen, started with
			// request code ADDTOPLAY_SINGLE, is open.
			selectCanvas(index);
			// The cast needs con to be an Activity; initeData sets it from its Activity parameter.
			Activity ac = (Activity) con;
			ac.startActivityForResult(
					new Intent(con, AcAddToPlay.class).putExtra(
							"isSingleSelect", true), ADDTOPLAY_SINGLE);
		}

	}

	/**
	 * Finger distances for pinch detection: oldDist is taken when the second finger goes down,
	 * newDist on each move.
	 */
	private float newDist;
	private float oldDist;
	// 画面是否满屏填充
	private boolean isScreenScale = false;
	private boolean isShow;
	// 播放界面
	PlayViewPagerAdapter playViewPagerAdapter;
	FgPlay fgPlay;

	/*** 单画面播放状态 */
	public static final int STATE = 0;

	/*** 添加多画面播放 */
	public static final int ADDTOPLAY_MULTI = 1;

	/*** 添加单画面播放 */
	public static final int ADDTOPLAY_SINGLE = 2;

	public void setFgPlay(FgPlay fgPlay) {
		this.fgPlay = fgPlay;
	}

	public FgPlay getFgPlay() {
		return fgPlay;
	}

	public Handler getRefreshListhandler() {
		return refreshListhandler;
	}

	public PageIndicatorView getPageIndicatorView() {
		return pageIndicatorView;
	}

	public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
		this.pageIndicatorView = pageIndicatorView;
	}

	public void setRefreshListhandler(Handler refreshListhandler) {
		this.refreshListhandler = refreshListhandler;
	}

	public interface ShowStopLayoutListener {
		void showStateListener(boolean isShow);

		void isStop(boolean isStop);

		void isMoveVisibleListener(boolean isShowPtz);
	}

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	ShowStopLayoutListener showListener;

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	StateChangeListener stateChangeListener;
	/**
	 * Distance in pixels that a finger must travel from its down point along an axis before a move
	 * counts as a PTZ swipe in that direction.
	 */
	public final int OFFSET_VAULE = 120;
	int row, playState;
	float cx, cy;
	boolean isMoved;
	/**
	 * Must be set through setTitleView before selectCanvas runs, because selectCanvas writes the
	 * selected slot's name into it.
	 */
	TextView tvTitle;

	/**
	 * Flow state of each slot (CONNECTTING, STOP, RECONNECT or a login error code), kept at the
	 * same length as canvas and reconnectTime; reconnet reads it to decide whether to retry.
	 */
	int[] iPlayFlowState;
	// 重连时间
	long[] reconnectTime;
	/**
	 * 画面布局可显示的窗口数
	 */
	public static final int ROW_TOTAL_1 = 1, ROW_TOTAL_4 = 4, ROW_TOTAL_8 = 8,
			ROW_TOTAL_9 = 9, ROW_TOTAL_12 = 12, ROW_TOTAL_16 = 16,
			ROW_TOTAL_25 = 25;
	/**
	 * Page count, equal to ceil(total / onePageNums); for example, total 9 with 4 per page gives
	 * (8 / 4) + 1 = 3.
	 */
	int pageNums = 0;
	/**
	 * Slots per page; canvas() lays a page out with (int) sqrt(onePageNums) cells per row, so the
	 * grid fills evenly only for square counts.
	 */
	public int onePageNums = 4;
	/**
	 * Page in view; onPageSelected updates it, and the poll thread reads it to choose which slots
	 * to query.
	 */
	int currentPage = 0;
	/**
	 * Size of the whole pager, set in setLand's pre-draw callback; canvas() divides it into cells.
	 */
	int playWidth, playHight;

	public int viewsNum;
	private Context con;
	/**
	 * Starts with length 0 because pageNums is still 0 here; initeData replaces it with pageNums *
	 * onePageNums slots.
	 */
	public VideoCanvas[] canvas = new VideoCanvas[pageNums];
	public RelativeLayout[] contentViews;// 布局中每一页对应一个RelativeLayout
	/**
	 * Keeps the poll thread of startGetState looping; stopDelayed(true, ...) clears it, and so
	 * does StopRunable when a stop throws.
	 */
	private boolean isRun = false;
	/**
	 * Selected slot, counted across all pages; for example, slot 5 with 4 per page is the second
	 * slot of page 1.
	 */
	public int index = 0;
	/**
	 * Tap counter and time of the first tap, used by isDoubleClick and reset by run().
	 */
	private int count = 0;
	private long fTime = 0;
	boolean isMoveStop;
	boolean isShowPtz;
	/**
	 * isSinglePlayView is true while the grid shows one slot per page after a double tap or a
	 * pinch.
	 */
	public boolean isSinglePlayView, fragmentIsStop;
	public boolean isLand = false;
	boolean isStopMemory;
	boolean isScroll;

	/**
	 * Runs stopRunble once the delay given to stopDelayed has passed.
	 */
	public Handler stopHandler = new Handler();
	/**
	 * Posts this layout 200 ms after a first tap, which ends the double-tap window.
	 */
	public Handler clickHandler = new Handler();
	StopRunable stopRunble = new StopRunable();

	/**
	 * 实况获取播放状态并修改
	 */
	Handler handler = new Handler() {
		// Runs on the UI thread for each poll from startGetState: arg1 is the slot, arg2 its
		// player state, and obj the value of AcMain.isResume at the time of the poll.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The arrays may have been rebuilt smaller since the poll thread read this slot,
				// so slots past the end are dropped.
				if (msg.arg1 >= canvas.length) {
					break;
				}
				// While a slot is connecting, its progress indicator and add button are left
				// alone; otherwise the add button shows only for STOP or READY.
				if (msg.arg2 != CONNECTTING) {// 在更新状态的时候，判断是没有正在连接状态
					canvas[msg.arg1].setProgressVisible(false);
					if (msg.arg2 == STOP || msg.arg2 == READY) {
						canvas[msg.arg1].setBtnAddVisible(true);
					} else {
						canvas[msg.arg1].setBtnAddVisible(false);
					}
				}
				// Negative states are errors; while the activity is not resumed they are labelled
				// as connecting rather than as the error itself.
				if (msg.arg2 < 0) {// 播放失败,
					boolean isRseume = (Boolean) msg.obj;
					Log.i("playCoreGetState", "isRseume :" + msg.obj);
					if (!isRseume) {
						canvas[msg.arg1].setState(showState(CONNECTTING));
					} else {
						canvas[msg.arg1].setState(showState(msg.arg2));
					}
				} else {
					// For PLAYING, showState returns an empty string, so the label becomes a space
					// followed by the frame rate.
					if (msg.arg2 == CONNECTTING_FAIL) {
						canvas[msg.arg1].setState(showState(msg.arg2));
					} else {
						canvas[msg.arg1].setState(showState(msg.arg2) + " "
								+ (msg.arg2 == PLAYING ? canvas[msg.arg1]
										.getPlayFrameRate() : ""));
					}
				}
				// Only the selected slot is reported to the listener.
				if (index == msg.arg1) {
					sendSateMessage(msg.arg1, msg.arg2);
				}
			}
		}

	};

	/**
	 * Maps a player state to a label; PLAYING gives an empty string, and any state not listed
	 * falls to connect_fail.
	 */
	String showState(int state) {
		String ret = "";
		if (state == CONNECTTING) {
			ret = con.getString(R.string.connecting);
		} else if (state == PLAYING) {
			ret = "";
		} else if (state == CONNECTTING_FAIL) {
			ret = con.getString(R.string.net_connect_fail);
		} else if (state == STOP) {
			ret = con.getString(R.string.stop);
		} else if (state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			ret = con.getString(R.string.passworderro);
		} else if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR) {
			ret = con.getString(R.string.usererro);
		} else if (state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS) {
			ret = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
		} else if (state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS - 1) {
			// This is -112, one below REJECT_ACCESS.
			ret = con.getString(R.string.camera_offline);
		} else if (state == READY) {
			ret = con.getString(R.string.ready);
		} else if (state == PlayerCore.STATE_BUFFERING) {
			ret = con.getString(R.string.buffering);
		} else if (state == 7) {
			ret = con.getString(R.string.stop);
		} else {
			ret = con.getString(R.string.connect_fail);
		}
		return ret;
	}

	/**
	 * Pushes the full state of one slot to stateChangeListener: the state, plus the frame rate
	 * only while PLAYING, then the talk, playing, record, audio and stream flags.
	 * stateChangeListener must already be set, or this throws NullPointerException.
	 */
	public void sendSateMessage(int index, int state) {
		Log.i("handleMessage", index + "画面" + canvas[index].Name + "状态是："
				+ state);
		stateChangeListener.stateChange(//
				index,//
				state,//
				(state == PLAYING ? canvas[index].getPlayFrameRate() : ""),//
				canvas[index].Name, onePageNums);//

		stateChangeListener.isTalk(index, canvas[index].IsPPt());
		stateChangeListener.isPlaying(index, state == PLAYING);
		stateChangeListener.isRecord(index,
				canvas[index].getVideoRecordState());
		stateChangeListener.isAudio(index, canvas[index].IsAudio());
		stateChangeListener.isMainStream(index, canvas[index].stream);

	}

	/**
	 * Binds the selected slot to node and prepares it; nothing in this method starts the stream.
	 */
	public void initeData(PlayNode node, final int tmpMediaStreamType) {
		canvas[index].setNode(node);
		canvas[index].Prepare(node.getName(), //
				node.getDeviceId(), //
				node.getRoute(), //
				tmpMediaStreamType, //
				true);
	}

	/**
	 * Stops every prepared slot on a worker thread, then rebuilds the layout from nodeList and
	 * calls stopLisenter with a null canvas, both on the looper of the Handler created here. That
	 * Handler binds to the calling thread's looper, so the caller must be on a thread that has
	 * one, such as the UI thread.
	 */
	public void initeData(final Activity con, final List<PlayNode> nodeList,
			boolean isScreenScale, final int tmpMediaStreamType,
			final StopLisenter stopLisenter) {
		StopAll(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				initeData(con, nodeList, tmpMediaStreamType, isScreenScale);
				stopLisenter.complete(null);
				super.handleMessage(msg);
			}

		});
	}

	/**
	 * Creates pageNums * onePageNums slots and binds slot i to node i; for example, 6 nodes with 4
	 * per page give 2 pages and 8 slots, and slots 6 and 7 stay empty with their add buttons
	 * showing.
	 */
	public void initeData(Activity con, List<PlayNode> nodeList,
			final int tmpMediaStreamType, boolean isScreenScale) {
		this.isScreenScale = isScreenScale;
		this.con = con;
		// A null list closes the activity instead of showing an empty grid.
		if (nodeList == null) {
			Log.i("initeData", "nodeList 为空");
			con.finish();
			return;
		}
		this.nodeList = nodeList;
		total = nodeList.size();
		// A single node switches to one slot per page, and an empty list becomes 16 empty slots;
		// any other size keeps the current onePageNums.
		if (total == 1) {
			onePageNums = 1;
		} else if (total == 0) {
			total = 16;
		}
		pageNums = ((total - 1) / onePageNums) + 1;

		currentPage = 0;
		index = 0;
		contentViews = new RelativeLayout[pageNums];
		// Swapped under the lock on this because the poll thread reads the arrays under the same
		// lock.
		synchronized (this) {
			canvas = new VideoCanvas[pageNums * onePageNums];
			iPlayFlowState = new int[pageNums * onePageNums];
			reconnectTime = new long[pageNums * onePageNums];
		}
		for (int i = 0; i < pageNums * onePageNums; i++) {
			canvas[i] = new VideoCanvas(0, 0, con, isScreenScale);
			canvas[i].setRefreshListhandler(refreshListhandler);
			// Each add button selects its own slot and opens the add screen.
			canvas[i].btnAdd.setOnClickListener(new AddOnClick(i));
		}
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			// A null entry leaves its slot unbound.
			if (node != null) {
				canvas[i].setNode(node);
				canvas[i].Prepare(node.getName(), //
						node.getDeviceId(), //
						node.getRoute(), //
						tmpMediaStreamType, //
						true);
			}
		}
		// Snapshot of the bound slots that are not in STOP; getMemoryNodeList returns it later.
		memoryNodeList = getNodeList();
		// Sets row from the slot count, registers the size callback and cancels any pending
		// delayed stop.
		initeCanvas(total);
		// Pages are built here without starting playback.
		initeViewPagerContents(false);
	}

	/**
	 * nodeList holds the list given to initeData; memoryNodeList holds the snapshot taken there.
	 */
	List<PlayNode> nodeList, memoryNodeList;

	/**
	 * Rebuilds the pager pages from canvas for the current onePageNums and pageNums. The slot
	 * arrays are resized to pageNums * onePageNums: existing slots keep their position, flow state
	 * and retry time, and new positions get fresh slots with their add buttons wired.
	 */
	private void initeViewPagerContents(boolean isPlay) {
		// Old pages are emptied first, because a slot view that still has a parent cannot be added
		// to a new page.
		if (contentViews != null) {
			for (int i = 0; i < contentViews.length; i++) {
				if (contentViews[i] != null) {
					contentViews[i].removeAllViews();
				}
			}
		}
		// 将VIewCanvas进行分割
		synchronized (this) {
		VideoCanvas[] tempCanvas = new VideoCanvas[onePageNums * pageNums];
		int[] tiPlayFlowState = new int[pageNums * onePageNums];

		long treconnectTime[] = new long[pageNums * onePageNums];
		for (int i = 0; i < tempCanvas.length; i++) {
			if (i < canvas.length) {
				tempCanvas[i] = canvas[i];
				tiPlayFlowState[i] = iPlayFlowState[i];
				treconnectTime[i] = reconnectTime[i];
			} else {
				tempCanvas[i] = new VideoCanvas(0, 0, con, isScreenScale);
				tiPlayFlowState[i] = 0;
				treconnectTime[i] = 0;
				tempCanvas[i].btnAdd.setOnClickListener(new AddOnClick(i));
			}
		}
		iPlayFlowState = tiPlayFlowState;
		reconnectTime = treconnectTime;
		canvas = tempCanvas;
		}
		// One RelativeLayout per page, created at the first slot of each page; with 4 per page,
		// slots 0, 4 and 8 start pages 0, 1 and 2.
		for (int i = 0; i < canvas.length; i++) {
			int page = i / onePageNums;// 第几页
			if (i % onePageNums == 0) {
				RelativeLayout view = new RelativeLayout(con);
				canvas(view, page, onePageNums);
				view.setOnTouchListener(new ParentViewListener());
				contentViews[page] = view;
			}
		}

		playViewPagerAdapter = new PlayViewPagerAdapter(contentViews);
		setAdapter(playViewPagerAdapter);
		// A selection past the resized array falls back to slot 0, and currentPage follows the
		// selection; for example, index 5 with 4 per page gives page 1.
		if (canvas.length <= index) {
			index = 0;

		}
		currentPage = index / onePageNums;
		// When isPlay is true, a slot below total on the current page starts only if it is
		// prepared, not playing, not buffering, and not marked by SetbCleanLastView(true) as
		// playAndStop and StopAll do. Slots on other pages that are playing are stopped.
		if (isPlay) {
			for (int index = 0; index < canvas.length; index++) {
				if (index < total) {
					if (//
					index >= currentPage * onePageNums//
							&& index < currentPage * onePageNums + onePageNums) {
						Log.e("TEST", "canvas[index].isPlayed() = "
								+ canvas[index].isPlayed());
						Log.e("TEST", "canvas[index].getState() = "
								+ canvas[index].getState());
						Log.e("TEST", "canvas[index].isPrepared() = "
								+ canvas[index].isPrepared());
						Log.e("TEST", "canvas[index].tempbCleanLastView = "
								+ canvas[index].tempbCleanLastView);
						if (!canvas[index].isPlayed()
								&& canvas[index].getState() != PlayerCore.STATE_BUFFERING
								&& canvas[index].isPrepared()
								&& !canvas[index].tempbCleanLastView) {
							iPlayFlowState[index] = CONNECTTING;
							canvas[index].Play();
							canvas[index].getNode().nodeState = PLAYING;
						}
					} else {
						if (canvas[index].isPlayed()) {
							try {
								canvas[index].SetbCleanLastView(false);
								canvas[index].Stop();
								canvas[index].getNode().nodeState = STOP;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		setCurrentItem(currentPage);
		// pageIndicatorView must be set before this runs.
		pageIndicatorView.setData(currentPage, pageNums);

	}

	/**
	 * 设置 页面布局可显示窗口总数
	 * 
	 * @param num
	 *            窗口总数
	 */
	public void setOnePageNum(int num) {
		// A value equal to the current one does nothing. pageNums is recomputed from total; for
		// example, total 16 with num 9 gives 2 pages, so canvas grows to 18 slots. fgPlay must
		// already be set.
		if (num != onePageNums) {
			isSinglePlayView = false;
			fgPlay.setSelectPage(num);
			onePageNums = num;
			pageNums = ((total - 1) / onePageNums) + 1;
			isShowPtz = false;
			stateChangeListener.showControlBtn(index, isShowPtz);
			// Every page here is non-null only after initeData has built them.
			for (int i = 0; i < contentViews.length; i++) {
				contentViews[i].removeAllViews();
			}
			contentViews = new RelativeLayout[pageNums];
			initeViewPagerContents(true);
			selectCanvas(index);
		}
		return;
	}

	/**
	 * Slots per page before the last switch to single view; a double tap in single view restores
	 * it.
	 */
	private int preOnePageNums = 1;

	/**
	 * 设置页面布局单画面模式
	 * 
	 * @param index
	 *            窗口索引
	 */
	public void setOnePageOneNum(int index) {
		// pageNums becomes old pages times old slots per page, so the slot count stays the same;
		// for example, 2 pages of 4 become 8 pages of 1, and the tapped slot ends up on page
		// index.
		isSinglePlayView = true;
		preOnePageNums = onePageNums;
		onePageNums = 1;
		pageNums = pageNums * preOnePageNums;

		// Set before the rebuild, because initeViewPagerContents computes currentPage from it.
		this.index = index;
		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews = new RelativeLayout[pageNums];
		initeViewPagerContents(true);
		Log.d("setOnePageOneNum", "canvas length=" + canvas.length
				+ ",onePageNums=" + onePageNums + ",pageNums=" + pageNums
				+ ",currentPage=" + currentPage + ",index=" + index);
		selectCanvas(index);
		return;

	}

	/**
	 * 根据播放状态判断是否需要重连
	 * 
	 * @param index
	 * @param state
	 */
	private void reconnet(final int index, int state) {

		// Slots the user stopped, and slots past the array, are never retried.
		if (index >= iPlayFlowState.length || iPlayFlowState[index] == STOP) {
			return;
		}
		// Login errors are kept as the flow state, and the retry timer below is skipped on this
		// poll.
		if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR
				|| state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			iPlayFlowState[index] = state;
		} else {
			// RECONNECT, set by StopRunable after a delayed stop, asks for an immediate reconnect
			// on the UI thread.
			switch (iPlayFlowState[index]) {// 播放流程状态
			case RECONNECT:
				Log.e("playState", "重连设置44444.");

				handler.post(new PlayRunnble(index));

				break;
			}
			long current = System.currentTimeMillis();
			// The time of the first failure is recorded only once, and cleared once the slot plays.
			// reconnectTime of 0 means "not failing".
			if ((state < 0 || state == CONNECTTING_FAIL)// 重来中.
					&& reconnectTime[index] == 0) {
				reconnectTime[index] = current;
			} else if (state == PLAYING) {
				reconnectTime[index] = 0;
			}

			// Retries once a failure has lasted more than 6 seconds; for example, a first failure
			// at t polled again at t + 6001 ms posts a reconnect and clears the timer.
			if ((current - reconnectTime[index] > 6000) && reconnectTime[index] != 0) {// 超时，重连
				reconnectTime[index] = 0;

				handler.post(new PlayRunnble(index));

				Log.e("playState", "连接失败，重连设置1111111111.");
				iPlayFlowState[index] = CONNECTTING;

			}
		}
	}

	/**
	 * Posted to handler, so Reconnect runs on the UI thread; a slot that is not prepared is left
	 * as it is.
	 */
	class PlayRunnble implements Runnable {
		int index;

		public PlayRunnble(int index) {
			this.index = index;
		}

		@Override
		public void run() {

			Reconnect(index);
		}

		/**
		 * synchronized locks this runnable, not the layout.
		 */
		public synchronized void Reconnect(int index) {
			if (canvas[index].isPrepared()) {
				iPlayFlowState[index] = CONNECTTING;
				reconnectTime[index] = 0;

				canvas[index].Reconnect();
			}

		}
	}

	class ReconnectRun implements Runnable {
		int index;

		public ReconnectRun(int index) {
			this.index = index;
		}

		@Override
		public void run() {

		}

	}

	public boolean isLand() {
		return isLand;
	}

	/**
	 * Zeroing the stored size makes the next pre-draw resize the pager: the width is display width
	 * minus 5, and the height is the full display height in landscape or 9/10 of the width in
	 * portrait; for example, 1080 wide gives 1075 by 967.
	 */
	public void setLand(boolean isLand) {
		this.isLand = isLand;
		playHight = 0;
		playWidth = 0;
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				// 获取宽度
				int hight = getMeasuredHeight();
				int width = getMeasuredWidth();

				// Resizes only when both measured dimensions differ from the last applied size,
				// then rebuilds the pages with the new cell sizes and reselects the slot.
				if (width != playWidth && playHight != hight) {
					WindowManager wm = (WindowManager) con
							.getSystemService(Context.WINDOW_SERVICE);
					int screenwidth = wm.getDefaultDisplay().getWidth() - 5;
					int height = wm.getDefaultDisplay().getHeight();
					playWidth = screenwidth;

					Log.w("setLand", "isLand 播放:" + PlayLayout.this.isLand
							+ ",getMeasuredHeight=" + hight
							+ ",getMeasuredWidth=" + width + ",screenwidth="
							+ screenwidth + ",height=" + height);
					// The cast needs the pager to sit in a FrameLayout.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
					if (PlayLayout.this.isLand) {
						layoutParams.height = height;
						playHight = layoutParams.height;
					} else {

						layoutParams.height = playWidth * 9 / 10;
						playHight = layoutParams.height;
					}
					layoutParams.width = playWidth;
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					setLayoutParams(layoutParams);
					playWidth = screenwidth;
					initeViewPagerContents(false);
					selectCanvas(index);
				}

				// Returning true lets the current draw go ahead.
				return true;
			}
		});

	}

	/**
	 * Both constructors register the page listener that plays the page in view; the slots
	 * themselves come later from initeData.
	 */
	public PlayLayout(Context context) {
		super(context);

		setOnPageChangeListener(new ViewOnPageListener());
	}

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnPageChangeListener(new ViewOnPageListener());
	}

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	/**
	 * Stops the selected slot; see stop(int).
	 */
	public void stopRun() {
		stop(index);
	}

	public void release() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isPrepared()) {

				canvas[i].release();
			}

		}
	}

	/**
	 * Sends a PTZ command to the selected slot only while it is playing; time is passed through to
	 * SetPtz.
	 */
	public void setPTZ(int command, int time) {
		if (canvas[index].isPlayed()) {
			canvas[index].player.SetPtz(command, time);
		}
	}

	/**
	 * 播放当前页面
	 */
	public void playCurrentPage() {
		// Restarts the slots of the page in view. Each one is played again from the stop
		// callback, posted to the UI thread.
		for (int index = currentPage * onePageNums; index < currentPage * onePageNums + onePageNums; index++) {
			if (index < total && canvas[index].isPrepared()) {
				canvas[index].Stop(new CurrentStop(index));
			}
		}
	}

	class CurrentStop implements StopLisenter {
		int index;

		public CurrentStop(int index) {
			this.index = index;
		}

		@Override
		public void complete(VideoCanvas pCanvas) {

			PlayLayout.this.post(new Runnable() {

				@Override
				public void run() {

					play(index);

				}
			});

		}

	}

	public void play() {
		if (canvas[index].isPrepared()) {
			play(index);
		}
	}

	/**
	 * Clears the user-stop mark, resets the retry timer, starts playback and makes sure the poll
	 * thread is running. Unlike play(), it does not check that the slot is prepared.
	 */
	public void play(int index) {
		canvas[index].SetbCleanLastView(false);
		iPlayFlowState[index] = CONNECTTING;
		reconnectTime[index] = 0;
		canvas[index].Play();
		if (canvas[index].getNode() != null) {
			canvas[index].getNode().nodeState = PLAYING;
		}
		startGetState();
	}

	/**
	 * Returns a new list with every slot that has a node and is not in STOP.
	 */
	public List<PlayNode> getNodeList() {
		List<PlayNode> nodeList = new ArrayList<PlayNode>();
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i] != null && canvas[i].node != null
					&& canvas[i].getState() != STOP) {
				nodeList.add(canvas[i].getNode());
			}
		}
		return nodeList;
	}

	/**
	 * 
	 * @return 播放前记录播放设备
	 */
	public List<PlayNode> getMemoryNodeList() {
		return memoryNodeList;
	}

	/**
	 * Rebinds slot i to node i with stream type -1, skipping slots that are stopping; the list
	 * must not be longer than canvas.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		if (nodeList == null) {
			return;
		}
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			if (node != null && canvas[i].isStoping == false) {
				canvas[i].setNode(node);
				canvas[i].Prepare(node.getName(), //
						node.getDeviceId(), //
						node.getRoute(), //
						-1, //
						true);

			}
		}
	}

	/**
	 * 开启播放状态更新
	 */
	public void startGetState() {
		// isRun guards the start so only one thread is started per run; the thread ends once isRun
		// turns false.
		if (!isRun) {
			isRun = true;
			new Thread() {
				@Override
				public void run() {
					try {
							while (isRun) {
								// Nothing is polled while ApplicationUtils.netOK is false.
								if (ApplicationUtils.netOK && canvas != null) {

									int currentPageFirstIndex = currentPage
											* onePageNums;
									for (int i = currentPageFirstIndex; i < onePageNums
											+ currentPageFirstIndex; i++) {
										// Pause before each slot: 500 ms in single view and 100 ms
										// otherwise, so a 4-slot page is covered about every 400
										// ms.
										if (onePageNums == 1) {
											Thread.sleep(500);
										} else if (onePageNums == 4) {
											Thread.sleep(100);
										} else {
											Thread.sleep(100);
										}
										// Holds the layout, as the UI thread does while it
										// replaces the slot arrays, for each slot's turn.
										synchronized (PlayLayout.this) {
										// && binds tighter than ||, so the loop ends when the slot
										// is past both the array and total, or when the slot is
										// empty.
										if (i >= canvas.length
												&& i >= total || canvas[i] == null) {
											break;
										}
										int state = canvas[i].getState();
										reconnet(i, state);
										// The message carries AcMain.isResume so that
										// handleMessage can choose the label.
										Message message = new Message();
										message.what = 0;
										message.arg1 = i;
										message.arg2 = state;
										message.obj = AcMain.isResume;
										handler.sendMessage(message);
										}
									}
								}
							}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * 停止或者开始流
	 */
	public void playAndStop() {
		// Any state other than STOP or READY stops the selected slot and marks it so page changes
		// won't restart it; STOP or READY plays it and then calls fgPlay.defualtstate().
		if (canvas[index].getState() != STOP
				&& canvas[index].getState() != READY) // 停止
		{
			try {
				iPlayFlowState[index] = STOP;
				canvas[index].Stop();
				canvas[index].SetbCleanLastView(true);
				canvas[index].getNode().nodeState = STOP;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else // 播放
		{
			play(index);
			if (fgPlay != null) {
				fgPlay.defualtstate();
			}

		}
	}

	/**
	 * 视频流开启
	 * 
	 */
	public void PlayAll() {
		// Starts every slot below total on the current page without checking that it is prepared,
		// and clears the user-stop mark on every slot, including those on other pages.
		for (int index = 0; index < canvas.length; index++) {
			if (index >= currentPage * onePageNums//
					&& index < currentPage * onePageNums + onePageNums) {
				if (index < total) {
					iPlayFlowState[index] = CONNECTTING;
					canvas[index].Play();
					if (canvas[index].getNode() != null) {
						canvas[index].getNode().nodeState = PLAYING;
					}
				}
			}
			canvas[index].SetbCleanLastView(false);
		}

	}

	/**
	 * 
	 * 停止流
	 */
	public void StopAll(final Handler handler) {
		// Stops the prepared slots on a new thread, then sends message 0 to the given handler,
		// whose code runs on that handler's thread.
		new Thread() {
			public void run() {
				for (int i = 0; i < canvas.length; i++) {
					if (canvas[i].isPrepared()) {
						try {
							iPlayFlowState[i] = STOP;
							canvas[i].SetbCleanLastView(true);
							canvas[i].stop();
							// An exception, such as a prepared slot without a node, is printed and
							// the loop goes on to the next slot.
							canvas[i].getNode().nodeState = STOP;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				handler.sendEmptyMessage(0);
			};
		}.start();

	}

	/**
	 * Same as the threaded version but on the calling thread, using Stop().
	 */
	public void StopAll() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isPrepared()) {
				try {
					iPlayFlowState[i] = STOP;
					canvas[i].SetbCleanLastView(true);
					canvas[i].Stop();
					canvas[i].getNode().nodeState = STOP;
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
		// handleMessage reads this as slot 0 in READY: slot 0 shows the ready label and its add
		// button, and the listener is told if slot 0 is selected.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 
	 * 主码流转换
	 */
	public int setStream() {
		// A playing slot is stopped first; the flow state is then set to CONNECTTING with the
		// timer cleared, so reconnet retries a failing new stream after 6 s. Returns the value of
		// the slot's setStream.
		if (canvas[index].getState() == PLAYING) {
			iPlayFlowState[index] = STOP;
			canvas[index].stop();
			canvas[index].getNode().nodeState = STOP;
		}
		iPlayFlowState[index] = CONNECTTING;
		reconnectTime[index] = 0;
		return canvas[index].setStream();
	}

	public void snap(String path) throws Exception {

		if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
			canvas[index].setSnap(path);
		}
	}

	public boolean GetIsSnapPicture(int index) {
		if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
			return canvas[index].GetIsSnapPicture();
		}
		return false;
	}

	/**
	 * 视频抓拍，在正在播放的视频下才能生效
	 * 
	 * @throws Exception
	 */
	public void snap() throws Exception {
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setSnap();
			} else {
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 视频录制,视频录制保存格式可以自己设定，
	 * 
	 * @return true 成功创建视频保存文件，false失败
	 * @throws Exception
	 */
	public boolean record() throws Exception {
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setVideo();
				return true;
			} else {
				Show.toast(con, R.string.only_play_record);
			}
		}
		return false;
	}

	public String getCurrentSelectId() {
		return canvas[index].DevId;
	}

	/*
	 * 停止指定窗口索引的视频播放
	 */
	public void stop(final int index) {
		// The slot is marked STOP at once, so reconnet skips it, while the blocking Stop runs on a
		// new thread.
		iPlayFlowState[index] = STOP;
		new Thread() {
			public void run() {
				if (canvas[index].isPrepared()) {
					{
						try {
							Log.e("Stop()", "Stop()---->");
							canvas[index].Stop();
							canvas[index].getNode().nodeState = STOP;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		// Reported before the worker has finished stopping.
		sendSateMessage(index, iPlayFlowState[index]);
	}

	/** 刷新所有画面 */
	public void RefreshAll() {
		// No length check is needed, because the arrays always hold pageNums * onePageNums slots,
		// so every page is full.
		for (int i = currentPage * onePageNums; i < currentPage * onePageNums
				+ onePageNums; i++) {
			RefreshChannel(i);
		}
	}

	/**
	 * 刷新指定画面
	 * 
	 * @param index
	 *            画面索引
	 * */
	public void RefreshChannel(final int index) {

		// Skips slots that are not prepared or still connecting; the others are stopped and played
		// again.
		if (!canvas[index].isPrepared()
				|| canvas[index].getState() == CONNECTTING) {
			return;
		}
		try {
			if (canvas[index].isPrepared()) {
				canvas[index].stop();
				play(index);
				canvas[index].getNode().nodeState = PLAYING;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Number of bound slots (16 when the list was empty); it limits which slots get played and
	 * sets pageNums.
	 */
	public int total = 0;// total 一个窗口总数，

	/**
	 * 画面初始化
	 * 
	 * @param style
	 *            可见画面的View 总数
	 */
	public void initeCanvas(int style) {
		// Sets row for the standard counts; 25 and any other count leave row and total unchanged.
		viewsNum = style;
		switch (style) {
		case ROW_TOTAL_1:
			row = 1;
			total = 1;
			isSinglePlayView = true;
			break;
		case ROW_TOTAL_4:
			row = 2;
			total = 4;
			break;
		case ROW_TOTAL_8:
			row = 2;
			total = 8;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = 9;
			break;
		case ROW_TOTAL_12:
			row = 3;
			total = 12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = 16;
			break;
		case ROW_TOTAL_25:
			break;
		default:
			break;
		}
		// Registers the sizing callback for the current orientation and cancels any pending
		// delayed stop; false also clears fragmentIsStop.
		setLand(isLand);
		stopDelayed(false, 0);
	}

	/**
	 * 延时停止
	 * 
	 * @param fragmentIsStop
	 *            是否停止
	 * @param time
	 *            时间
	 */
	public void stopDelayed(boolean fragmentIsStop, int time) {
		// A pending stop is cancelled first, so only the latest call counts; with true, the poll
		// thread is told to end and StopRunable runs after time ms.
		this.fragmentIsStop = fragmentIsStop;
		stopHandler.removeCallbacks(stopRunble);
		if (fragmentIsStop) {
			isRun = false;
			stopHandler.postDelayed(stopRunble, time);
		}
	}

	public void playCanvas(int style) {
		initeCanvas(style);
	}

	/**
	 * 画面布局
	 * 
	 * @param view
	 *            画面View
	 * @param currentPage
	 *            页面顺序索引
	 * @param onePageNum
	 *            页面窗口个数
	 */
	public void canvas(RelativeLayout view, int currentPage, int onePageNum) {
		// Each cell measures (width / rows) by (height / rows), with rows = (int)
		// sqrt(onePageNum); cells are placed left to right and wrap every rows slots. For example,
		// 4 slots in a 1075 by 967 pager give 537 by 483 cells at x 0 and 537.
		int j = 0, k = 0;
		VideoCanvas vc;
		int width = playWidth;
		int h, w;
		int hight = playHight;
		int rows = 0;
		if (isLand) {
			rows = (int) Math.sqrt(onePageNum);
			h = hight / rows;
			w = width / rows;
			Log.d("hmaaaa", "land , w:" + width + ",h" + hight + ",rows:" + rows);
		} else {
			rows = (int) Math.sqrt(onePageNum);
			w = width / rows;
			h = hight / rows;
			Log.d("hmaaaa", "potrat , w:" + width + ",h" + hight + ",rows:"
					+ rows);

		}
		for (int i = currentPage * onePageNum; //
				i < currentPage * onePageNum + onePageNum//
						&& i < canvas.length && canvas[i] != null; i++) {
			vc = canvas[i];
			view.addView(layout(vc, j * w, k * h, w, h).getView());
			j++;

			// Wrapping uses the slot number i across all pages, which lines up because each page
			// starts at a multiple of onePageNum, and for square counts that is a multiple of
			// rows.
			if ((i + 1) % rows == 0) {
				k++;
				j = 0;
			}
		}
	}

	/**
	 * Stores the cell rectangle in ci so that getCanvasIndex can hit-test touches against it.
	 */
	private VideoCanvas layout(VideoCanvas vc, int x, int y, int w, int h) {
		vc.setPosition(x, y);
		vc.setSize(w, h);
		vc.ci.left = x;
		vc.ci.right = (x + w);
		vc.ci.top = y;
		vc.ci.bottom = (y + h);
		return vc;
	}

	/**
	 * 通过View所在X，Y距离来判断画面位置所在的画面
	 * 
	 * @param x
	 *            左右
	 * @param y
	 *            上下
	 * @return
	 */
	public int getCanvasIndex(float x, float y) {
		// Returns the first slot on the current page whose cell contains (x, y), edges included,
		// so a point on a shared edge goes to the lower slot; returns -1 when no cell matches.
		Log.d("VideoCanvas", "currentPage:" + currentPage + ",pageNums:"
				+ pageNums + ",currentPage * pageNums="
				+ (currentPage * pageNums + onePageNums));
		for (int i = 0; i < canvas.length; i++) {
			if (i >= currentPage * onePageNums//
					&& i < currentPage * onePageNums + onePageNums) {
				CanvasInfo canvasInfo = canvas[i].ci;
				if (x >= canvasInfo.left //
						&& x <= canvasInfo.right//
						&& y >= canvasInfo.top//
						&& y <= canvasInfo.bottom//
				) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Set on each page; it consumes every event by returning true.
	 */
	class ParentViewListener implements OnTouchListener {
		private float x;
		private float y;
		/**
		 * PTZ command picked by the last swipe, or -1 for none; it is sent when the finger goes
		 * up.
		 */
		private byte moveDirection = -1;

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:

				// A second finger on the selected slot turns on matrix scaling for the magnifier,
				// but only while that slot plays in single view; a second finger elsewhere records
				// the start distance and begins a pinch.
				if (event.getPointerCount() > 1) {
					int secondIndex = getCanvasIndex(event.getX(1), event.getY(1));
					if (secondIndex == index) {

						if (canvas[index].getState() == PLAYING
								&& onePageNums == 1) {
							canvas[index].imgVideo
									.setScaleType(ImageView.ScaleType.MATRIX);
						}
						break;
					}
					oldDist = spacing(event);
					mode = 1;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				// This local shadows the field until the end of the switch.
				int index = getCanvasIndex(x, y);
				if (index == -1) {// 没有点到画面
					return true;
				}
				if (total != 1) {
					isDoubleClick(index, preOnePageNums); // index 用于双击
				}
				// A tap on another slot only selects it; a tap on the selected slot in single view
				// toggles the PTZ buttons.
				if (PlayLayout.this.index != index) {// 点击的画面不一致,
					selectCanvas(index);
					break;
				}
				if (onePageNums == 1) {
					if (isShowPtz) {
						isShowPtz = false;
					} else {
						isShowPtz = true;
					}
					stateChangeListener.showControlBtn(// 显示方向控制按钮
							PlayLayout.this.index, isShowPtz);
				}

				break;
			case MotionEvent.ACTION_UP:
				// On release, a pending swipe shows a toast, starts the PTZ move and sends MD_STOP
				// after 1 s.
				if (moveDirection != -1) {
					int[] location = new int[2];
					PlayLayout.this.getLocationOnScreen(location);
					Rect rect = new Rect(location[0], location[1], location[0]
							+ getWidth(), location[1] + getHeight());
					Show.toast(con, rect, moveDirection, isLand);

					setPTZ(moveDirection, 3);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							setPTZ(FgPlay.MD_STOP, 0);

						}
					}, 1000);

					moveDirection = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// When isCanScroll() is false, drags become PTZ swipes; otherwise a two-finger
				// move can change the grid.
				if (!isCanScroll()) {
					// The vertical axis is checked first; for example, 150 px down and 130 px
					// right gives CORE_DOWN_RIGHT, while 150 px down and 50 px right gives
					// MD_DOWN.
					float cx = event.getX();
					float cy = event.getY();
					// 滑动方向转换为云台命令
					if (cy - y > OFFSET_VAULE) {// 下
						count = 0;
						if (cx - x > OFFSET_VAULE) {// 右
							moveDirection = FgPlay.CORE_DOWN_RIGHT;
						} else if (x - cx > OFFSET_VAULE) {// 左
							moveDirection = FgPlay.CORE_DOWN_LEFT;
						} else {
							moveDirection = FgPlay.MD_DOWN;
						}
					} else if (y - cy > OFFSET_VAULE) {// 上
						count = 0;
						if (cx - x > OFFSET_VAULE) {
							moveDirection = FgPlay.CORE_UP_RIGHT;
						} else if (x - cx > OFFSET_VAULE) {
							moveDirection = FgPlay.CORE_UP_LEFT;
						} else {
							moveDirection = FgPlay.MD_UP;
						}
					} else {
						if (cx - x > OFFSET_VAULE) {
							count = 0;
							moveDirection = FgPlay.MD_RIGHT;
						} else if (x - cx > OFFSET_VAULE) {
							count = 0;
							moveDirection = FgPlay.MD_LEFT;
						}

					}
				} else {
					if (mode == 1) {
						if (event.getPointerCount() > 1) {
							newDist = spacing(event);// 移动的点
							// Spreading the fingers more than 100 px zooms in (16 to 9, 9 to 4, 4
							// to single view of the selected slot); pinching more than 100 px
							// zooms out (4 to 9, 9 to 16). Resetting mode makes one gesture change
							// the grid only once.
							if (newDist > oldDist && newDist - oldDist > 100) {// 放大
									if (onePageNums == 4) {
										setOnePageOneNum(PlayLayout.this.index);
									} else if (onePageNums == 16) {
										isSinglePlayView = false;
											setOnePageNum(9);
										
									} else if (onePageNums == 9) {
										isSinglePlayView = false;
											setOnePageNum(4);
									
									}

								mode = -1;
								break;
							}
							if (newDist < oldDist && oldDist - newDist > 100) {// 缩小
									if (onePageNums == 4) {
										isSinglePlayView = false;
										
											setOnePageNum(9);
										

									} else if (onePageNums == 9) {
										isSinglePlayView = false;
										setOnePageNum(16);
										
									}
								mode = -1;
								break;
							} else {
								break;
							}

						}
					} else {
						mode = -1;
					}
				}
				break;
			}

			// 设置放大镜
			if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX
					&& canvas[index].deal.set(canvas[index].imgVideo, event)) {
				// Here index is the selected-slot field; the picture returns to FIT_XY only when
				// it was in matrix mode and deal.set returns true for this event.
				canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			return true;
		}

	}

	/**
	 * 1 while a pinch started by a second finger is active, -1 otherwise.
	 */
	int mode = -1;

	/**
	 * 两点间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Measured between the first two pointers only.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 选中指定画面并高亮显示
	 * 
	 * @param index
	 *            画面索引
	 */
	public void selectCanvas(int index) {
		// Clears the highlight and restores the fill on every slot, then highlights this one,
		// raises its view above its siblings and shows its name, or the live label, in tvTitle.
		this.index = index;

		ResetCanvasBackground();
		canvas[index].setHightLight(true);

		canvas[index].getView().bringToFront();
		if (!TextUtils.isEmpty(canvas[index].Name)) {
			tvTitle.setText("" + canvas[index].Name);
		} else {
			tvTitle.setText(getResources().getString(R.string.main_category_live));
		}

	}

	public void ResetCanvasBackground() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i] != null) {
				canvas[i].setHightLight(false);
				// back to the fill chosen in the settings (a magnified picture included)
				canvas[i].setScreenScale(isScreenScale);
			}

		}
	}

	/**
	 * 当前画面是否为选择画面
	 * 
	 * @param index
	 * @return
	 */
	public boolean isDoubleClick(int index, int preOnePageViews) {
		// A first tap on the selected slot starts a 200 ms window that run() closes by resetting
		// count; a second tap inside it toggles single view, so the 500 ms check in practice never
		// decides. Returns false only when the view was switched.
		if (count == 0 && PlayLayout.this.index == index) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && PlayLayout.this.index == index) {

			if ((System.currentTimeMillis() - fTime) < 500) {
				Log.i("count", "click~~~~~~!!!count is " + count);
				if (!isSinglePlayView) {
					setOnePageOneNum(index);
					isSinglePlayView = true;
					return false;
				} else {
					isSinglePlayView = false;
					setOnePageNum(preOnePageViews);
					return false;
				}

			} else {
				count = 0;
				return true;
			}

		}
		return true;
	}

	/**
	 * Ends the double-tap window.
	 */
	@Override
	public void run() {
		count = 0;

	}

	/**
	 * Runs after the delay given to stopDelayed: reports STOP for each prepared slot, marks slots
	 * the user did not stop as RECONNECT so the next poll reconnects them, then stops them.
	 */
	class StopRunable implements Runnable {
		@Override
		public void run() {

			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].isPrepared()) {
					try {
						stateChangeListener.stateChange(i, STOP, "",
								canvas[i].Name, onePageNums);
						if (iPlayFlowState[i] != STOP) {
							iPlayFlowState[i] = RECONNECT;
						}
						canvas[i].Stop();
					} catch (Exception e) {
						e.printStackTrace();
						// A failing stop also ends the poll thread.
						isRun = false;
					}
				}
			}
		}
	}

	/**
	 * Uses its own table of codes, separate from showState; any code not listed keeps the stop
	 * label.
	 */
	public static String GetDescription(Context con, int state) {
		String des = con.getString(R.string.stop);
		switch (state) {
		case -13:
			des = con.getString(R.string.max_channel);
			break;
		case -12:
			des = con.getString(R.string.unsupport_device);
			break;

		case -10:
			des = con.getString(R.string.no_data);
			break;
		case -11:
			des = con.getString(R.string.exception_error);
			break;
		case -9:
			des = con.getString(R.string.net_error);
			break;
		case 0:
			des = con.getString(R.string.ready);
			break;
		case 1:
			des = "";
			break;
		case 2:
			des = con.getString(R.string.stop);
			break;
		case 3:
			des = con.getString(R.string.connect_fail);
			break;
		default:

			break;
		}
		return des;
	}

	/**
	 * set 播放视频填充方式
	 * 
	 * @param isScreenScale
	 *            true 满屏填充 ，false 自适应显示
	 */
	public void setScreenScale(boolean isScreenScale) {
		// Only the selected slot changes; the next selectCanvas resets every slot to the field
		// isScreenScale.
		canvas[index].setScreenScale(isScreenScale);
	}

	/**
	 * Toggles audio on the selected slot and turns it off on all the others.
	 */
	public void setAudio() {
		for (int i = 0; i < canvas.length; i++) {
			if (index != i) {
				canvas[i].setIsAudio(false);
			} else {
				if (canvas[i].IsAudio()) {
					canvas[i].setIsAudio(false);
				} else {
					canvas[i].setIsAudio(true);
				}
			}
		}
	}

	public void setIsAudio(boolean isAudio) {
		if (canvas[index].isPrepared()) {
			canvas[index].setIsAudio(isAudio);
		}
	}

	public boolean IsAudio() {

		return canvas[index].IsAudio();
	}

	/**
	 * Audio counts as on when the player reports voice as not paused; a slot that is not prepared
	 * gives false.
	 */
	public boolean getAudio() {
		if (canvas[index].isPrepared()) {
			return !canvas[index].player.GetIsVoicePause();
		}
		return false;
	}

	public void setPPT() {
		for (int i = 0; i < canvas.length; i++) {
			if (index != i) {
				canvas[i].setPPT(false);
			} else {
				if (canvas[i].IsPPt()) {
					canvas[i].setPPT(false);
				} else {
					canvas[i].setPPT(true);
				}
			}
		}
	}

	public void setPPT(boolean ppt) {
		if (canvas[index].isPrepared()) {
			canvas[index].setPPT(ppt);
		}
	}

	public boolean isPPT() {
		return canvas[index].IsPPt();
	}

	public boolean isPrepared() {
		return canvas[index].isPrepared();
	}

	public boolean isPlayed() {
		return canvas[index].isPlayed();
	}

	/**
	 * Returns null unless the selected slot is prepared and playing.
	 */
	public int[] getPlayRate() {
		if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
			return canvas[index].getPlayRate();
		}
		return null;

	}

	public long getDataCount() {
		return canvas[index].getDatacount();
	}

	public void showDialog(String messString) {
		if (dialog == null) {
			dialog = new MyDialog.Builder(con)
					.setMessage(messString)
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).setNegativeButton(R.string.cancel, //
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}

		// The same dialog is shown again if it was dismissed.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Returns 1 when the selected slot is null.
	 */
	public int getStreamType() {
		int ret = 1;
		if (canvas[index] != null) {

			ret = canvas[index].getStreamType();
		}
		return ret;
	}

	/**
	 * 初始化多画面主子码流
	 * 
	 * @param stream
	 */
	public void setMediaStreamType(int stream) {
		if (canvas[index] != null) {
			canvas[index].setMediaStreamType(stream);
		}
	}

	/**
	 * 设置选择画面的设备信息
	 * 
	 * @param tvTitle
	 *            tvTitle
	 */
	public void setTitleView(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	class ViewOnPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(//
				int state//
		) {
			// Any change of scroll state sets isScroll, and onPageSelected clears it.
			isScroll = true;
		}

		@Override
		public void onPageScrolled(//
				int position,//
				float positionOffset,//
				int positionOffsetPixels//
		) {

		}

		@Override
		public void onPageSelected(int position) {
			// Plays the new page's slots that are below total, prepared, not playing and not
			// user-stopped, and stops slots on other pages that are playing or buffering.
			isScroll = false;
			currentPage = position;

			for (int index = 0; index < canvas.length; index++) {
				if (index >= currentPage * onePageNums
						&& index < currentPage * onePageNums + onePageNums) {
					if (index < total) {

						if (!canvas[index].isPlayed()
								&& canvas[index].isPrepared()
								&& !canvas[index].tempbCleanLastView) {
							iPlayFlowState[index] = CONNECTTING;
							canvas[index].Play();
						}
					}
				} else {
					if (canvas[index].isPlayed() || canvas[index].isBuffing()) {
						try {
							canvas[index].SetbCleanLastView(false);
							canvas[index].Stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Selects the first slot of the new page; for example, page 2 with 4 per page selects
			// slot 8.
			PlayLayout.this.selectCanvas(currentPage * onePageNums);

			pageIndicatorView.setData(currentPage, pageNums);
		}
	}
}
