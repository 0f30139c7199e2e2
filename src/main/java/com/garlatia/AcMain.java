package com.garlatia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.Player.Source.TDateTime;
import com.garlatia.entity.ConnectionChangeReceiver;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoListResult;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.fragment.FgImageList;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgMore;
import com.garlatia.fragment.FgNativeSetting;
import com.garlatia.fragment.FgPlay;
import com.garlatia.fragment.FgPlayBack;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a sliding menu over one of eight pages, 0 live view, 1 playback, 2 device
 * list, 3 favorites, 4 snapshots and recordings, 5 more, 6 settings, 7 alarm events. The device
 * list and the favorites play what is tapped in the live view, and the live and playback pages
 * get the cameras chosen in AcAddToPlay through onActivityResult.
 */
public class AcMain extends FragmentActivity implements View.OnClickListener, OnClickItemToAddListener {

	/**
	 * The running main screen, so that other screens can close it (null once it is gone).
	 */
	public static Context mContext;
	/**
	 * True while the device list is shown for picking what to play; its menu button then goes
	 * back to the live view.
	 */
	public static boolean isChooseToPlay = false;
	/**
	 * True while the main screen is in the foreground; the live view shows connection errors only
	 * then.
	 */
	public static boolean isResume = false;

	public static final int FG_PLAY = 0, FG_PLAYBACK = 1, FG_LIST = 2, FG_ALARM = 7;
	/** menu entries, in page order */
	private static final int[] MENU_IDS = { R.id.menu_live, R.id.menu_playback, R.id.menu_devices,
			R.id.menu_favorite, R.id.menu_images, R.id.menu_more, R.id.menu_setting, R.id.menu_alarm };

	protected SlidingMenu sm;
	FgPlay fgPlay;
	FgPlayBack fgPlayBack;
	FgMkListManager fgListManager;
	FgFavorite fgFavorite;
	Fragment[] fragments;
	int currentIndex = -1;
	ConnectionChangeReceiver connectionReceiver;
	/** work for a page whose view is not made yet; done once the pages have resumed */
	private Fragment pendingFragment;
	private Runnable pendingWork;

	/**
	 * The layout of the menu; its entries carry the ids of MENU_IDS.
	 */
	protected int getMenuLayout() {
		return R.layout.main_menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are made and wired here on every start, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.ac_main);
		mContext = this;

		sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.LEFT);
		// Dragging from the edge only, so the live view's pages still swipe.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// While the menu is open the page stays visible by a third of the screen width, 360 px on
		// a 1080 px screen.
		sm.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 3);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		sm.setMenu(getMenuLayout());
		for (int id : MENU_IDS) {
			sm.findViewById(id).setOnClickListener(this);
		}

		fgPlay = new FgPlay();
		fgPlayBack = new FgPlayBack();
		fgListManager = new FgMkListManager();
		fgFavorite = new FgFavorite();
		FgImageList fgImageList = new FgImageList();
		FgMore fgMore = new FgMore();
		FgNativeSetting fgNativeSetting = new FgNativeSetting();
		FgAlertEvent fgAlertEvent = new FgAlertEvent();
		fgPlay.setSm(sm);
		fgPlayBack.setSm(sm);
		fgListManager.setSm(sm);
		fgFavorite.setSm(sm);
		fgImageList.setSm(sm);
		fgMore.setSm(sm);
		fgNativeSetting.setSm(sm);
		fgAlertEvent.setSm(sm);
		fgListManager.setOnClickItemToAddListener(this);
		fgFavorite.setOnClickItemToAddListener(this);
		// Order must match MENU_IDS and the FG_ constants: onClick uses a menu entry's index as
		// the page index.
		fragments = new Fragment[] { fgPlay, fgPlayBack, fgListManager, fgFavorite, fgImageList, fgMore,
				fgNativeSetting, fgAlertEvent };

		connectionReceiver = new ConnectionChangeReceiver();
		// Unregistered in onDestroy.
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Run after fragments is built, since it switches pages.
		if (!playAlarmNode(getIntent())) {
			// Nothing to play yet: the device list is shown to pick a camera.
			fragmentTransaction(FG_LIST);
			// Set after fragmentTransaction, which clears isChooseToPlay.
			isChooseToPlay = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept so that getIntent() returns the latest start, not the first one.
		setIntent(intent);
		playAlarmNode(intent);
	}

	/**
	 * An alarm pop-up opens this screen with "isAlarmCalling" and the camera as "alarmNode"; that
	 * camera is then played. Returns whether there was one.
	 */
	boolean playAlarmNode(Intent intent) {
		PlayNode alarmNode = (PlayNode) intent.getSerializableExtra("alarmNode");
		if (intent.getBooleanExtra("isAlarmCalling", false) && alarmNode != null) {
			toPlay(alarmNode);
			return true;
		}
		return false;
	}

	/**
	 * Shows page index (FG_PLAY ... FG_ALARM).
	 */
	public void fragmentTransaction(int index) {
		// Out-of-range indexes are ignored before isChooseToPlay is touched.
		if (index < FG_PLAY || index > FG_ALARM) {
			return;
		}
		// Any valid call ends choosing mode, even for the page already shown.
		isChooseToPlay = false;
		if (index == currentIndex) {
			return;
		}
		currentIndex = index;
		// commitAllowingStateLoss lets pages switch from onActivityResult or onNewIntent, which
		// may run after the state was saved; executePendingTransactions applies it now, so
		// whenShown sees the view if it is already made.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index])
				.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Plays one camera alone in the live view.
	 */
	public void toPlay(PlayNode node) {
		List<PlayNode> nodes = new ArrayList<PlayNode>();
		nodes.add(node);
		playNodes(nodes);
	}

	/**
	 * Shows the live view with these cameras, as many windows a page as the view has.
	 */
	void playNodes(final List<PlayNode> nodes) {
		fragmentTransaction(FG_PLAY);
		whenShown(fgPlay, new Runnable() {
			@Override
			public void run() {
				fgPlay.setNodeList(nodes, -1);
				fgPlay.initeNodeListAndPlay();
			}
		});
	}

	/**
	 * Runs work on a page once its view is there: now, or when the pages have resumed.
	 */
	void whenShown(Fragment fragment, Runnable work) {
		if (fragment.getView() != null) {
			work.run();
		} else {
			// Only one pending piece of work is kept; a later call replaces an earlier one.
			pendingFragment = fragment;
			pendingWork = work;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Cleared before running, so work that calls whenShown again is kept; with no view yet it
		// waits for the next resume.
		if (pendingWork != null && pendingFragment.getView() != null) {
			Runnable work = pendingWork;
			pendingWork = null;
			work.run();
		}
	}

	@Override
	public void playItemNode(PlayNode node) {
		toPlay(node);
	}

	@Override
	public void playAllItemNode(List<PlayNode> nodes, String title) {
		// A null or empty list leaves the current page as it is.
		if (nodes != null && nodes.size() > 0) {
			playNodes(nodes);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (v.getId() == MENU_IDS[i]) {
				fragmentTransaction(i);
				// The menu closes after every choice, also when that page was already shown.
				sm.showContent();
				return;
			}
		}
	}

	/**
	 * Results of AcAddToPlay: 1 the cameras checked for the live view ("playList"), 2 the camera
	 * for the selected live window ("playNode"), 3 the playback choice: one camera or a list as
	 * "playNode", with "startDateTime", "endTDateTime", "tmpStreamType" and the recordings found
	 * as "vedioList". Results for the pages' own requests go to them through super.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are dropped only after the pages have had them through super.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case PlayLayout.ADDTOPLAY_MULTI:
			List<PlayNode> playList = (List<PlayNode>) data.getSerializableExtra("playList");
			if (playList != null && playList.size() > 0) {
				playNodes(playList);
			}
			break;
		case PlayLayout.ADDTOPLAY_SINGLE:
			final PlayNode node = (PlayNode) data.getSerializableExtra("playNode");
			if (node != null) {
				fragmentTransaction(FG_PLAY);
				whenShown(fgPlay, new Runnable() {
					@Override
					public void run() {
						fgPlay.addNode(node, fgPlay.currentStream);
						fgPlay.initePlayDataAndPlay();
					}
				});
			}
			break;
		case 3:
			// The extras are read now and held by the work, which may run only at the next resume.
			final Serializable nodes = data.getSerializableExtra("playNode");
			final Serializable videos = data.getSerializableExtra("vedioList");
			final TDateTime start = (TDateTime) data.getSerializableExtra("startDateTime");
			final TDateTime end = (TDateTime) data.getSerializableExtra("endTDateTime");
			// -1 when the extra is missing.
			final int streamType = data.getIntExtra("tmpStreamType", -1);
			fragmentTransaction(FG_PLAYBACK);
			whenShown(fgPlayBack, new Runnable() {
				@Override
				public void run() {
					// A single PlayNode and a List take different playback calls; any other value
					// does nothing.
					if (nodes instanceof PlayNode) {
						fgPlayBack.addNode((PlayNode) nodes);
						fgPlayBack.initePlaybackDataAndPlay(start, end, streamType, (VideoListResult) videos);
					} else if (nodes instanceof List) {
						fgPlayBack.setNodeList((List<PlayNode>) nodes);
						fgPlayBack.initePlaybackListAndPlay(start, end, streamType, (List<VideoListResult>) videos);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && sm.isMenuShowing()) {
			sm.showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		isResume = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isResume = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectionReceiver);
		// A newer main screen, such as one started by a theme change, may already have replaced
		// mContext; only this screen's reference is cleared.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
