/*
 * Runs a live-video screen: a PlayLayout grid of camera streams plus a control bar for snapshots,
 * recording, sound, push-to-talk, camera movement (PTZ), stream quality and page size. onCreate
 * caches the activity, a private preferences file and the record-audio permission state.
 * onCreateView inflates the layout once and reuses it, wiring the buttons to this fragment and
 * configuring PlayLayout with listeners, the saved page size and the current orientation. Callers
 * supply cameras through setNodeList or addNode, then call initeNodeListAndPlay or
 * initePlayDataAndPlay. PlayLayout reports back through StateChange, which updates the bar's
 * icons. The lifecycle methods call stopDelayed on pause, stop and destroy and resume streams, and
 * onStop saves the current node list to a file.
 */
package com.garlatia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Source.TAlarmSetInfor;
import com.garlatia.AcAddToPlay;
import com.garlatia.AcLogin;
import com.garlatia.AcNativeSetting;
import com.garlatia.AppMain;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.ui.component.PageIndicatorView;
import com.garlatia.utils.PTZControlPanel;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utility;
import com.garlatia.utils.Utils;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class FgPlay extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static final int requestCode = 4;
	/**
	 * Command bytes handed to PlayLayout.setPTZ by ExcuteCommand; MD_STOP is sent on every button
	 * release so the camera stops as soon as the finger lifts.
	 */
	public static final byte MD_STOP = 0;
	public static final byte ACTION_ZOOMADD = 6;
	public static final byte ACTION_ZOOMReduce = 5;
	public static final byte ACTION_Circle_Add = 13;
	public static final byte ACTION_Circle_Reduce = 14;
	public static final byte ACTION_FOCUSADD = 7;
	public static final byte ACTION_FOCUSReduce = 8;
	public static final byte MD_UP = 9;
	public static final byte MD_DOWN = 10;
	public static final byte MD_LEFT = 11;
	public static final byte MD_RIGHT = 12;
	public static final byte CORE_UP_LEFT = 35;
	public static final byte CORE_UP_RIGHT = 36;
	public static final byte CORE_DOWN_LEFT = 37;
	public static final byte CORE_DOWN_RIGHT = 38;
	private static final String ROW_TOTAL = "ROW_TOTAL";
	/**
	 * Static, so it survives this fragment being recreated; -2 until onCreate stores the result of
	 * Utility.PermissionCheck, and the talk button treats 1 as granted, 0 as requestable and
	 * anything else as blocked.
	 */
	private static int phoneRecordAudioState = -2;
	private Activity con;
	private SlidingMenu sm;
	private SharedPreferences sp;
	/**
	 * Written only by configuration and readable by other classes; true while the device is in
	 * landscape.
	 */
	public static boolean isLand = false;
	/**
	 * Last state code reported by PlayLayout through StateChange.stateChange.
	 */
	public static int playerState = 0;
	public AppMain appMain;
	Activity context;
	private String titleName;
	final String TAG = "FgPlay--->";

	/**
	 * Rocks the view between 0 and 15 degrees around its centre: CycleInterpolator(3) turns each
	 * 1000 ms run into three back-and-forth swings, the first run waits 2000 ms, and a repeat
	 * count of -1 makes it loop until cleared.
	 */
	private void startShakeAnimation(final View v) {
		CycleInterpolator interpolator = new CycleInterpolator(3.0f);
		RotateAnimation animation = new RotateAnimation(0f, 15f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置开始前的延迟
		animation.setStartOffset(2000L);
		// 设置动画持续时间
		animation.setDuration(1000L);
		// 设置循环次数
		animation.setRepeatCount(-1);
		// 设置动画插补器，设置急剧变化的数字
		animation.setInterpolator(interpolator);
		v.startAnimation(animation);

	}

	/**
	 * Needs onCreate to have run first, because initePlayLayout at the end reads sp and con. Most
	 * buttons report to onClick, but the talk button gets a touch listener, because push-to-talk
	 * needs separate press and release events.
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_play, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		layoutTitle = view.findViewById(R.id.title_layout);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		startShakeAnimation(btnMenu);
		btnList = (Button) view.findViewById(R.id.menu_btn1);
		btn_hide_menu = (Button) view.findViewById(R.id.btn_hide_menu);
		tvState = (TextView) view.findViewById(R.id.tvState);
		tvState1 = (TextView) view.findViewById(R.id.tvState1);
		btnMenu.setOnClickListener(this);
		btnList.setOnClickListener(this);
		btn_hide_menu.setOnClickListener(this);
		layoutChanelMenu = view.findViewById(R.id.rl_include_info);
		layoutMenu = view.findViewById(R.id.menu_layout);
		btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
		btnRecord = (CheckBox) view.findViewById(R.id.btn_record);
		btnPTZ = (ImageButton) view.findViewById(R.id.playview_cloud_ptz);
		btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
		btnStopAll = (ImageButton) view.findViewById(R.id.playview_cloud_stop_all);
		btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
		btnTalk = (ImageButton) view.findViewById(R.id.playview_cloud_talk);
		btnStream = (ImageButton) view.findViewById(R.id.playview_cloud_stream);
		Talkbtn = (ImageButton) view.findViewById(R.id.talk);
		layoutPTZ = (RadioGroup) view.findViewById(R.id.layoutPTZ);
		layoutStream = (RadioGroup) view.findViewById(R.id.layoutStream);
		RadioGrouppageIndicatorView = (RadioGroup) view.findViewById(R.id.layoutpageindicator);
		radioButton1 = (RadioButton) view.findViewById(R.id.liveview_page_one_img);
		radioButton4 = (RadioButton) view.findViewById(R.id.liveview_page_four_img);
		radioButton9 = (RadioButton) view.findViewById(R.id.liveview_page_nine_img);
		radioButton16 = (RadioButton) view.findViewById(R.id.liveview_page_sixteen_img);
		rbMainStream = (RadioButton) view.findViewById(R.id.quality_high);
		rbSubStream = (RadioButton) view.findViewById(R.id.quality_clear);
		rbMainStream.setOnClickListener(this);
		rbSubStream.setOnClickListener(this);
		radioButton1.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		radioButton9.setOnClickListener(this);
		radioButton16.setOnClickListener(this);
		RadioGrouppageIndicatorView.setOnCheckedChangeListener(this);
		Talkbtn.setOnTouchListener(new OnCloudClick());
		btnStop.setOnClickListener(this);
		btnStopAll.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnPTZ.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnStream.setOnClickListener(this);
		initePlayLayout();
	}

	private Button btn_hide_menu;
	private boolean isShowControlBtn = false;

	void initeControlBtn(View view) {
	}

	private View view;

	TextView tvState;

	TextView tvState1;

	private Button btnMenu;

	private Button btnList;

	private View layoutChanelMenu;

	CheckBox btnRecord;

	ImageButton btnPTZ;

	private ImageButton btnStop;

	private ImageButton btnStopAll;

	private ImageButton btnSound;

	private ImageButton btnTalk;

	ImageButton btnSnap;

	private ImageButton btnStream;

	public PlayLayout playLayout;

	public FgPlay() {

	}

	/**
	 * Plays the single node set by addNode or setNode and does nothing while it is null. Sound is
	 * switched off after play() so a new stream starts muted.
	 */
	public void initePlayDataAndPlay() {
		if (playNode != null) {
			playLayout.initeData(playNode, currentStream);
			tvTitle.setText(playNode.getName());
			defualtstate();
			playLayout.play();
			playLayout.setIsAudio(false);
		}
	}

	public void initeListViewData() {
	}

	public boolean isResume = false;

	/**
	 * Loads the whole list into the grid. The scale flag is true only when the SCREEN_SCALE
	 * setting equals 1, and the StopLisenter callback restarts the current page once PlayLayout
	 * reports a stop as complete.
	 */
	public void initeNodeListAndPlay() {
		if (nodeList != null) {
			defualtstate();
			playLayout.initeData(con, nodeList, SharedPrefsUtil.getValue(con, AcNativeSetting.SCREEN_SCALE, 0) == 1,
					currentStream, new StopLisenter() {

				@Override
				public void complete(VideoCanvas videoCanvas) {
					playLayout.playCurrentPage();
				}
			});
		}

	}

	/**
	 * Copies the caller's items into this fragment's own list, clearing it first so repeated calls
	 * never pile up duplicates; a null argument makes addAll throw.
	 */
	public void setNodeList(List<PlayNode> nodeList, int currentStream) {
		if (this.nodeList == null) {
			this.nodeList = new ArrayList<PlayNode>();
		}
		this.nodeList.clear();
		this.nodeList.addAll(nodeList);
		this.currentStream = currentStream;
	}

	/**
	 * Replaces the single stored node rather than adding to a list; the stream type is kept for
	 * initePlayDataAndPlay.
	 */
	public void addNode(PlayNode node, int currentStream) {
		this.playNode = node;
		this.currentStream = currentStream;
	}

	public void setNode(PlayNode node) {
		this.playNode = node;
	}

	public PlayNode getNode() {
		return this.playNode;
	}

	/**
	 * Stays -1 until setNodeList or addNode supplies a value.
	 */
	public int currentStream = -1;
	public int currentChannel = 0;
	private List<PlayNode> nodeList = new ArrayList<PlayNode>(16);

	public PlayLayout getPlayLayout() {
		return playLayout;
	}

	/**
	 * 初始化播放控件
	 */
	public void initePlayLayout() {
		// Connects PlayLayout back to this fragment: the title view, page indicator, snapshot
		// handler, and state and stop listeners. The saved page size defaults to 4 when none has
		// been stored. The call to configuration at the end makes the first layout match the
		// current orientation, not only later rotations.
		playLayout = (PlayLayout) view.findViewById(R.id.play_layout);
		pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.pageindicator);
		playLayout.setFgPlay(this);
		playLayout.setPageIndicatorView(pageIndicatorView);
		playLayout.setRefreshListhandler(refreshListhandler);
		playLayout.setTitleView(tvTitle);
		playLayout.setShowListener(new ShowStopLayout());
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeData(con, nodeList, -1, SharedPrefsUtil.getValue(con, AcNativeSetting.SCREEN_SCALE, 0) == 1);
		int OnePageNum = sp.getInt(ROW_TOTAL, 4);
		playLayout.setOnePageNum(OnePageNum);
		this.configuration(getResources().getConfiguration());
	}

	/**
	 * Only 1, 4, 9 and 16 have buttons; any other count leaves the checked radio button unchanged.
	 */
	public void setSelectPage(int onePageNum) {
		switch (onePageNum) {
		case 1:
			radioButton1.setChecked(true);
			break;
		case 4:
			radioButton4.setChecked(true);
			break;
		case 9:
			radioButton9.setChecked(true);
			break;
		case 16:
			radioButton16.setChecked(true);
			break;
		}
	}

	private boolean isStopAll;

	private Button up;

	private Button down;

	private Button left;

	private Button right;

	private Button leftUp;

	private Button leftDown;

	private Button rightUp;

	private Button rightDown;

	private Button btnApertureAdd;

	private Button btnFocusAdd;

	private Button btnFocusSub;

	private Button btnApertureSub;

	RadioButton radioButton1;

	RadioButton radioButton4;

	RadioButton radioButton9;

	RadioButton radioButton16;

	private int length;

	private PlayNode playNode;

	public boolean isPlaying;

	RadioGroup RadioGrouppageIndicatorView;

	private ImageButton Talkbtn;

	RadioGroup layoutPTZ;

	RadioGroup layoutStream;

	TAlarmSetInfor alarmInfo;

	/**
	 * Places the button a quarter of the way down the free height. For example, bottom 800, margin
	 * 20 and height 60 give (800 - 40 - 60) / 4 + 20 = 195 px top margin; integer division drops
	 * any remainder.
	 */
	void setAddPosition(Button btn, Rect rect, int margin) {
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) btn.getLayoutParams();
		int topMargin = (rect.bottom - (margin * 2) - btn.getHeight()) / 4 + margin;
		Log.d("getDrawingRect", "getDrawingRect heiht:" + topMargin);
		params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
		btn.setLayoutParams(params);
	}

	/**
	 * Mirror of setAddPosition for the bottom margin, using the same quarter-of-free-height
	 * formula.
	 */
	void setSubPosition(Button btn, Rect rect, int margin) {
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) btn.getLayoutParams();
		int bottomMargin = (rect.bottom - (margin * 2) - btn.getHeight()) / 4 + margin;
		Log.d("getDrawingRect", "getDrawingRect heiht:" + bottomMargin);
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
		btn.setLayoutParams(params);
	}

	/**
	 * Press swaps in the pressed background and starts the command, and release restores the
	 * normal background and sends MD_STOP, so motion lasts only while the button is held. The
	 * eight direction commands use the step length read in onResume (default 3); zoom and focus
	 * always use 2. Other touch actions change nothing.
	 */
	private void ExcuteCommand(View btn, int bg0, int bg1, int action, byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			btn.setBackgroundResource(bg1);
			if (command == MD_DOWN || command == MD_UP || command == MD_LEFT || command == MD_RIGHT
					|| command == CORE_UP_LEFT || command == CORE_UP_RIGHT || command == CORE_DOWN_LEFT
					|| command == CORE_DOWN_RIGHT) {
				System.out.println("发送云台命令：" + command + ",云台步长：" + length);
				playLayout.setPTZ(command, length);
			} else {
				playLayout.setPTZ(command, 2);
				System.out.println("发送云台命令：" + command + ",云台步长：" + 0);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			btn.setBackgroundResource(bg0);
			playLayout.setPTZ(MD_STOP, 0);
		}
	}

	PTZControlPanel ptzControlPanel;

	/**
	 * Picks the PTZ command by view id and returns true for every event, so the view keeps
	 * receiving the events after the press, including the release that stops motion. Exceptions
	 * are caught and dropped.
	 */
	public class OnCloudClick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			try {
				switch (v.getId()) {
				case R.id.btn_left_up: { // 左上
					ExcuteCommand(leftUp, R.drawable.btn_left_up_0, R.drawable.btn_left_up_1, action, CORE_UP_LEFT);
				}
					break;
				case R.id.btn_up: { // 上
					ExcuteCommand(up, R.drawable.btn_up_0, R.drawable.btn_up_1, action, MD_UP);
				}
					break;
				case R.id.btn_down: // 下
					ExcuteCommand(down, R.drawable.btn_down_0, R.drawable.btn_down_1, action, MD_DOWN);
					break;
				case R.id.btn_left: // 左
					ExcuteCommand(left, R.drawable.btn_left_0, R.drawable.btn_left_1, action, MD_LEFT);
					break;
				case R.id.btn_right: // 右
					ExcuteCommand(right, R.drawable.btn_right_0, R.drawable.btn_right_1, action, MD_RIGHT);
					break;
				case R.id.btn_left_down: // 左下
					ExcuteCommand(leftDown, R.drawable.btn_left_down_0, R.drawable.btn_left_down_1, action,
							CORE_DOWN_LEFT);
					break;
				case R.id.btn_right_down: // 右下
					ExcuteCommand(rightDown, R.drawable.btn_right_down_0, R.drawable.btn_right_down_1, action,
							CORE_DOWN_RIGHT);
					break;
				case R.id.btn_right_up: // 右上
					ExcuteCommand(rightUp, R.drawable.btn_right_up_0, R.drawable.btn_right_up_1, action, CORE_UP_RIGHT);
					break;

				case R.id.btn_aperture_add: // 光圈
					ExcuteCommand(btnApertureAdd, R.drawable.btn_aperture_add, R.drawable.btn_aperture_add_h, action,
							ACTION_ZOOMReduce);
					break;
				case R.id.btn_aperture_sub: // 光圈
					ExcuteCommand(btnApertureSub, R.drawable.btn_aperture_sub, R.drawable.btn_aperture_sub_h, action,
							ACTION_ZOOMADD);

					break;
				case R.id.btn_foucos_add: // 焦距
					ExcuteCommand(btnFocusAdd, R.drawable.btn_focus_add, R.drawable.btn_focus_add_h, action,
							ACTION_FOCUSADD);
					break;
				case R.id.btn_foucos_sub: // 焦距
					ExcuteCommand(btnFocusSub, R.drawable.btn_focus_sub, R.drawable.btn_focus_sub_h, action,
							ACTION_FOCUSReduce);
					break;
				// Press turns push-to-talk on and swaps in the highlighted icon; release turns it
				// off again.
				case R.id.talk: // 对讲
					if (action == MotionEvent.ACTION_DOWN) {
						Talkbtn.setImageResource(R.drawable.talk_h);
						playLayout.setPPT(true);
					} else if (action == MotionEvent.ACTION_UP) {
						Talkbtn.setImageResource(R.drawable.talk);
						playLayout.setPPT(false);
					}
				default:
					break;
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Given to PlayLayout in initePlayLayout; every message it receives, whatever its content,
	 * only marks the pictures list for reloading.
	 */
	@SuppressLint("HandlerLeak")
	Handler refreshListhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshIMG();
			super.handleMessage(msg);
		}
	};

	public void refreshIMG() {
		// a snapshot or recording was saved: the pictures page reads the folder again when shown
		FgImageList.isLoadData = true;
	}

	RadioButton rbMainStream, rbSubStream;

	/**
	 * Every callback is empty, so PlayLayout's show, move and stop notifications have no effect on
	 * this screen.
	 */
	class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {
		boolean isMoveed = false;

		boolean isShown = false;

		@Override
		public void showStateListener(boolean istrue) {
		}

		@Override
		public void isMoveVisibleListener(boolean istrue) {
		}

		@Override
		public void isStop(boolean istrue) {
		}
	}

	/**
	 * 播放状态改变接口
	 */
	class StateChange implements StateChangeListener {

		/**
		 * Any state other than READY or STOP clears isStopAll, so the next stop-all tap stops
		 * streams again instead of resuming them. Each call also checks the quality radio buttons
		 * from PlayLayout's current stream type: 1 selects sub stream, any other value selects
		 * main.
		 */
		@Override
		public void stateChange(int index, int state, String frameRate, String devName, int onePageNum) {
			playerState = state;
			if (state != PlayLayout.READY && state != PlayLayout.STOP) {
				isStopAll = false;
			}
			int currentStream = playLayout.getStreamType();
			if (currentStream == 1) {
				rbSubStream.setChecked(true);
			} else {
				rbMainStream.setChecked(true);
			}
		}

		/**
		 * Icons are swapped by state: playview_play while playing and playview_puase otherwise.
		 */
		@Override
		public void isPlaying(int index, boolean isPLying) {
			if (isPLying) {
				btnStop.setImageResource(R.drawable.playview_play);
			} else {
				btnStop.setImageResource(R.drawable.playview_puase);
			}
		}

		@Override
		public void isRecord(int index, boolean isRecord) {
			btnRecord.setChecked(isRecord);
		}

		@Override
		public void isMainStream(int index, int stream) {
		}

		@Override
		public void isAudio(int index, boolean isAudio) {
			if (isAudio) {
				btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
			} else {
				btnSound.setImageResource(R.drawable.playview_cloud_sound);
			}
		}

		@Override
		public void isTalk(int index, boolean isTalk) {
		}

		@Override
		public void showControlBtn(int index, boolean isShow) {
			Log.w(TAG + "isShow", "isShow :---->" + isShow);

		}

		/**
		 * Turns a state code into its display text. Codes that match no branch fall back to the
		 * connect_fail string, the same text as CONNECTTING_FAIL.
		 */
		String showState(int state) {
			String ret;
			if (state == PlayLayout.CONNECTTING) {
				ret = context.getString(R.string.connecting);
			} else if (state == PlayLayout.PLAYING) {
				ret = context.getString(R.string.playing);
			} else if (state == PlayLayout.CONNECTTING_FAIL) {
				ret = context.getString(R.string.connect_fail);
			} else if (state == PlayLayout.STOP) {
				ret = context.getString(R.string.stop);
			} else if (state == -102) {
				ret = context.getString(R.string.passworderro);
			} else if (state == -101) {
				ret = context.getString(R.string.usererro);
			} else if (state == -111) {
				ret = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			} else if (state == PlayLayout.READY) {
				ret = context.getString(R.string.ready);
			} else if (state == 10) {
				ret = context.getString(R.string.buffering);
			} else {
				ret = context.getString(R.string.connect_fail);
			}
			return ret;
		}
	}

	private boolean isHide = false;

	TextView tvTitle;

	private View layoutTitle;

	private View layoutMenu;

	/**
	 * After re-applying the layout for the new orientation, any push-to-talk in progress is
	 * switched off and its icon reset.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.configuration(newConfig);
		if (playLayout.isPPT()) {
			playLayout.setPPT(false);
			Talkbtn.setImageResource(R.drawable.talk);
		}
	}

	/**
	 * Reads only the size bits of screenLayout, so both large and xlarge screens count as tablets.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * In landscape, tablets keep the title and menu bars, while phones hide them and show the
	 * hide/show toggle instead. Landscape also closes the sliding menu and locks it, and portrait
	 * unlocks it. Both branches then set window fullscreen and tell PlayLayout the orientation.
	 */
	public void configuration(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			if (isPad(con)) {
				btn_hide_menu.setVisibility(View.GONE);
				layoutTitle.setVisibility(View.VISIBLE);
				layoutMenu.setVisibility(View.VISIBLE);
				isHide = false;
			} else {
				btn_hide_menu.setVisibility(View.VISIBLE);
				layoutTitle.setVisibility(View.GONE);
				layoutMenu.setVisibility(View.GONE);
				isHide = true;
			}
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		} else {
			isLand = false;
			btn_hide_menu.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.VISIBLE);
			layoutMenu.setVisibility(View.VISIBLE);
			isHide = false;
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);

		}

	}

	/**
	 * FLAG_FULLSCREEN is changed through the window attributes, while FLAG_LAYOUT_NO_LIMITS is
	 * added or cleared directly, so both flags always move together.
	 */
	public void fullScreenChange(boolean fullScreen) {
		Window w = context.getWindow();
		WindowManager.LayoutParams p = w.getAttributes();
		if (fullScreen == false) {
			p.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			w.setAttributes(p);
			w.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			w.setAttributes(p);
			w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Calls stopDelayed(true, 5000); onResume's stopDelayed(false, 0) is the matching call when
	 * the screen returns.
	 */
	@Override
	public void onPause() {
		if (playLayout != null) {
			playLayout.stopDelayed(true, 5000);
		}
		super.onPause();
		Log.i("ActivityFragment", "ActivityFragment-->onPause");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onPause");
	}

	@SuppressLint("CheckResult")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hide_menu:
			// Toggles the bars; this button stays shown so they can be hidden and shown again.
			if (!isHide) {
				layoutTitle.setVisibility(View.GONE);
				layoutMenu.setVisibility(View.GONE);
				isHide = true;
			} else {
				layoutTitle.setVisibility(View.VISIBLE);
				layoutMenu.setVisibility(View.VISIBLE);
				isHide = false;
			}
			break;
		// The CheckBox toggles itself on click, so it is unchecked again when record() returns
		// false. Later changes arrive through StateChange.isRecord.
		case R.id.btn_record:
			try {
				if (!playLayout.record()) {
					btnRecord.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_snap:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			// Started from the activity, so the result with code ADDTOPLAY_MULTI goes to the
			// activity's handler, not to this fragment.
			getActivity().startActivityForResult(new Intent(con, AcAddToPlay.class), PlayLayout.ADDTOPLAY_MULTI);
			break;
		case R.id.playview_cloud_ptz:
			showContolView(layoutPTZ);
			break;
		case R.id.playview_cloud_stop:
			playLayout.playAndStop();
			break;
		case R.id.playview_cloud_stop_all:
			// isStopAll flips on each tap: stopping all shows the play icon, and resuming shows
			// the stop icon again.
			if (isStopAll) {
				playLayout.PlayAll();
				isStopAll = false;
				btnStopAll.setImageResource(R.drawable.liveview_stop);
			} else {
				isStopAll = true;
				playLayout.StopAll();
				btnStopAll.setImageResource(R.drawable.liveview_play);
			}
			break;
		case R.id.playview_cloud_sound:
			if (playLayout.getAudio()) {
				playLayout.setIsAudio(false);
			} else {
				playLayout.setIsAudio(true);
			}
			break;
		case R.id.playview_cloud_talk:
			Log.d("FgPlay", "Current Permission of phone RECORD_AUDIO state is " + phoneRecordAudioState);
			// Utility.PermissionCheck: 1 = granted, 0 = may be requested
			if (phoneRecordAudioState == 1) {
				showContolView(Talkbtn);
			} else if (phoneRecordAudioState == 0) {
				RxPermissions rxPermissions = new RxPermissions(getActivity());
				// Runs when the user answers the system dialog; on a grant the state is cached as
				// 1, so later taps open the talk button without asking again.
				rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (granted) {
							Show.toast(getContext(), getResources().getString(R.string.permission_record_note_2));
							phoneRecordAudioState = 1;
							showContolView(Talkbtn);
						} else {
							Show.toast(getContext(), getResources().getString(R.string.permission_record_note_3));
						}
					}
				});
			} else {
				Show.toast(getContext(), getString(R.string.permission_record_note_1));
			}
			break;
		case R.id.playview_cloud_stream:
			showContolView(layoutStream);
			break;
		// Each page-size choice is saved under ROW_TOTAL so initePlayLayout restores it next time.
		// The single-view choice calls setOnePageOneNum with the selected index, so the current
		// channel fills the screen.
		case R.id.liveview_page_four_img:
			playLayout.setOnePageNum(4);
			setSharedSharedPreferences(4);
			break;

		case R.id.liveview_page_nine_img:
			playLayout.setOnePageNum(9);
			setSharedSharedPreferences(9);
			break;
		case R.id.liveview_page_one_img:
			playLayout.setOnePageOneNum(playLayout.index);
			setSharedSharedPreferences(1);
			break;
		case R.id.liveview_page_sixteen_img:
			playLayout.setOnePageNum(16);
			setSharedSharedPreferences(16);
			break;
		// Sub stream is type 1 and main is 0, the same values stateChange uses to check these
		// buttons.
		case R.id.quality_clear:
			playLayout.setMediaStreamType(1);
			break;
		case R.id.quality_high:
			playLayout.setMediaStreamType(0);
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the stop-all toggle back to its "playing" state before new data is loaded.
	 */
	public void defualtstate() {
		isStopAll = false;
		btnStopAll.setImageResource(R.drawable.liveview_stop);
	}

	/**
	 * 展出扩展控制面板的事件
	 */
	void showContolView(View view) {
		if (view.getVisibility() == View.GONE) {
			if (!playLayout.isPlayed()) {
				Show.toast(con, R.string.noPlay);
			} else {
				view.setVisibility(View.VISIBLE);
				if (view.equals(layoutPTZ)) {
					if (ptzControlPanel == null) {
						ptzControlPanel = new PTZControlPanel(getActivity(), layoutPTZ, playLayout);
					}
					playLayout.setOnePageOneNum(playLayout.index);
					playLayout.setCanScroll(false);
					btnTalk.setImageResource(R.drawable.playview_cloud_talk);
					btnPTZ.setImageResource(R.drawable.liveview_ptz_sel);
					btnStream.setImageResource(R.drawable.liveview_quality);
					RadioGrouppageIndicatorView.setVisibility(View.GONE);
					layoutStream.setVisibility(View.GONE);
					Talkbtn.setVisibility(View.GONE);
				} else if (view.equals(layoutStream)) {
					btnTalk.setImageResource(R.drawable.playview_cloud_talk);
					btnPTZ.setImageResource(R.drawable.liveview_ptz);
					btnStream.setImageResource(R.drawable.liveview_quality_sel);
					layoutPTZ.setVisibility(View.GONE);
					RadioGrouppageIndicatorView.setVisibility(View.GONE);
					Talkbtn.setVisibility(View.GONE);
				} else if (view.equals(Talkbtn)) {
					btnTalk.setImageResource(R.drawable.playview_cloud_talk_h);
					btnPTZ.setImageResource(R.drawable.liveview_ptz);
					btnStream.setImageResource(R.drawable.liveview_quality);
					layoutPTZ.setVisibility(View.GONE);
					layoutStream.setVisibility(View.GONE);
					RadioGrouppageIndicatorView.setVisibility(View.GONE);
				}
			}
		} else {
			if (view.equals(layoutPTZ)) {
				ptzControlPanel.clearCheck();
			}
			playLayout.setCanScroll(true);
			btnTalk.setImageResource(R.drawable.playview_cloud_talk);
			btnPTZ.setImageResource(R.drawable.liveview_ptz);
			btnStream.setImageResource(R.drawable.liveview_quality);
			layoutPTZ.setVisibility(View.GONE);
			layoutStream.setVisibility(View.GONE);
			Talkbtn.setVisibility(View.GONE);
			RadioGrouppageIndicatorView.setVisibility(View.VISIBLE);

		}
	}

	ViewGroup container;

	LayoutInflater inflater;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * commit() writes synchronously, so the value is stored before this method returns.
	 */
	public void setSharedSharedPreferences(int rowTotal) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ROW_TOTAL, rowTotal);
		editor.commit();
	}

	/**
	 * The title is restored only while the fragment is visible.
	 */
	public void Stop() {
		this.playLayout.stopRun();
		if (this.isVisible()) {
			tvTitle.setText(this.titleName);
		}
	}

	PageIndicatorView pageIndicatorView;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	NodeMemory nodeMemory;

	/**
	 * Saves the nodes PlayLayout currently holds into NodeMemory and writes it to
	 * AcLogin.memorypath, so the same cameras can be reloaded later, then calls stopDelayed the
	 * same way as onPause. Without a PlayLayout nothing in the method runs.
	 */
	@Override
	public void onStop() {
		if (playLayout != null) {
			List<PlayNode> nodelist = playLayout.getNodeList();
			if (nodeMemory == null) {
				nodeMemory = new NodeMemory();
			}
			if (nodeMemory.nodeList == null) {
				nodeMemory.nodeList = new ArrayList<PlayNode>();
				nodeMemory.nodeList.clear();
			}
			Log.i("NodeMemory", "NodeMemory-->toPlay : " + nodelist);
			nodeMemory.nodeList = nodelist;
			Utils.writeNodeMemory(nodeMemory, AcLogin.memorypath);
			Log.i("NodeMemory", "NodeMemory-->toPlay : " + nodeMemory);
			playLayout.stopDelayed(true, 5000);
			super.onStop();
			Log.i("slide", "ActivityFragment-->onStop");
			Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onStop");
		}
	}

	/**
	 * Returns 0 before the layout exists, so onDestroy can call it safely.
	 */
	public long getDataCount() {
		return playLayout == null ? 0 : playLayout.getDataCount();
	}

	/**
	 * Clears PlayLayout's run flag first, then calls stopDelayed with a 100 delay, much shorter
	 * than the 5000 used in the lifecycle methods.
	 */
	public void stopAll() {
		playLayout.setRun(false);
		playLayout.stopDelayed(true, 100);
	}

	/**
	 * Reloads the PTZ step length (default 3) that ExcuteCommand uses for directions, then calls
	 * stopDelayed(false, 0), the counterpart of the pause and stop calls, and starts polling
	 * player state.
	 */
	@Override
	public void onResume() {
		Log.i("ActivityFragment", "ActivityFragment-->onResume");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onResume");
		length = SharedPrefsUtil.getValue(context, "progresslength", 3);
		if (playLayout != null) {
			playLayout.stopDelayed(false, 0);
			playLayout.startGetState();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("ActivityFragment", "ActivityFragment-->onStart");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onStart");
		super.onStart();
	}

	/**
	 * The activity and the preferences must be set here because initeView, run from onCreateView,
	 * reads them. The screen orientation is set to follow the device sensor. The record-audio
	 * state is checked once per creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		AcNativeSetting.fluent = SharedPrefsUtil.getValue(context, "fluent", 0);
		titleName = getString(R.string.main_category_live);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		con = getActivity();
		phoneRecordAudioState = Utility.PermissionCheck(con, Manifest.permission.RECORD_AUDIO);
		Log.i("slide", "ActivityFragment-->onCreate");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCreate");
	}

	/**
	 * The data count is taken after super.onDestroy and stored on the application object, so it is
	 * still available after this fragment is gone.
	 */
	@Override
	public void onDestroy() {
		playLayout.stopDelayed(true, 5000);
		Log.i("ActivityFragment", "ActivityFragment-->onDestroy");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onDestroy");
		super.onDestroy();
		appMain.setDataCount(getDataCount());
	}

	@Override
	public void onDestroyView() {
		Log.i("ActivityFragment", "ActivityFragment-->onDestroyView");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onDestroyView");
		super.onDestroyView();
	}

	@Override
	public View getView() {
		Log.i("ActivityFragment", "ActivityFragment-->getView");
		return super.getView();
	}

	/**
	 * The inflated view is kept across calls, so playback state survives view recreation. It is
	 * removed from any previous parent before being returned, because Android throws when a view
	 * that already has a parent is added again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		appMain = (AppMain) con.getApplicationContext();
		if (view == null) {
			initeView(inflater, container);
		}

		Log.i("ActivityFragment", "ActivityFragment-->onCreateView");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCreateView");

		initeListViewData();

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Only logs; page-size changes are handled by the radio buttons' click cases in onClick.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCheckedChanged");
	}
}
