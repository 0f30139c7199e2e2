package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.fragment.FgPlay;
import com.garlatia.utils.CancelAlarmThread;
import com.garlatia.utils.GetAlarmSettingThread;
import com.garlatia.utils.SetAlarmThread;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of one camera, the "node" extra, in a page of its own: the live view of the main
 * screen (FgPlay) with its controls, whose top-left button goes back, and below it a switch that
 * arms or disarms the camera's alarm.
 */
public class AcLive extends FragmentActivity {

	AppMain appMain;
	FgPlay fgPlay;
	PlayNode node;
	/**
	 * Set once the live view has started, so later resumes, such as the return from AcAddToPlay,
	 * do not restart it.
	 */
	boolean isPlayStarted;
	ToggleButton tgArm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page is made anew on every start, so no saved fragment is restored.
		super.onCreate(null);
		setContentView(R.layout.ac_live);
		appMain = (AppMain) getApplication();
		node = findNode((PlayNode) getIntent().getSerializableExtra("node"));
		fgPlay = new FgPlay();
		getSupportFragmentManager().beginTransaction().add(R.id.live_content, fgPlay).commit();

		tgArm = (ToggleButton) findViewById(R.id.tg_arm);
		// Enabled only when getArmHandler reports the current arming; without a device id no
		// request is made and it stays disabled.
		tgArm.setEnabled(false);
		tgArm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton has already switched when onClick runs, so isChecked is the
				// requested state.
				setArm(tgArm.isChecked());
			}
		});
		showArmBar(getResources().getConfiguration());
		if (node != null && node.getDeviceId() != null) {
			new GetAlarmSettingThread(node.getDeviceId(), appMain.getPlayerclient(), getArmHandler).start();
		}
	}

	/**
	 * On a page of its own, the live or playback view's menu button goes back and its add-from-list
	 * button is hidden.
	 */
	static void backInsteadOfMenu(final Activity page, View view) {
		((Button) view.findViewById(R.id.menu_btn)).setText(R.string.page_back);
		view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.finish();
			}
		});
		view.findViewById(R.id.menu_btn1).setVisibility(View.GONE);
	}

	/**
	 * A node that carries only the device id (as an alarm row makes it) is replaced by the camera
	 * of the device list with that id, which knows how to connect.
	 */
	PlayNode findNode(PlayNode given) {
		// Returned unchanged when null, when it already has a device id, or when there is no
		// sDevId to look up; also when no camera matches.
		if (given == null || given.getDeviceId() != null || given.node == null || given.node.sDevId == null) {
			return given;
		}
		List<PlayNode> cameras = appMain.getAllChildNodeList();
		for (int i = 0; i < cameras.size(); i++) {
			if (given.node.sDevId.equals(cameras.get(i).node.sDevId)) {
				return cameras.get(i);
			}
		}
		return given;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		View view = fgPlay.getView();
		// No view yet means the fragment is not ready; isPlayStarted makes the setup run only
		// once.
		if (view == null || isPlayStarted) {
			return;
		}
		isPlayStarted = true;
		// This page shows one camera; there is no list to add from.
		backInsteadOfMenu(this, view);
		if (node != null) {
			List<PlayNode> nodes = new ArrayList<PlayNode>();
			nodes.add(node);
			fgPlay.setNodeList(nodes, -1);
			fgPlay.initeNodeListAndPlay();
		}
	}

	/**
	 * An empty window of the live view asks AcAddToPlay for a camera (request 2); it plays in the
	 * selected window.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			PlayNode chosen = (PlayNode) data.getSerializableExtra("playNode");
			if (chosen != null) {
				fgPlay.addNode(chosen, fgPlay.currentStream);
				fgPlay.initePlayDataAndPlay();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showArmBar(newConfig);
	}

	/** In landscape the picture fills the screen, without the switch. */
	void showArmBar(Configuration config) {
		findViewById(R.id.layout_arm).setVisibility(
				config.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
	}

	void setArm(boolean arm) {
		// Disabled until setArmHandler answers, so only one request runs at a time.
		tgArm.setEnabled(false);
		PlayerClient pc = appMain.getPlayerclient();
		if (arm) {
			new SetAlarmThread(this, pc, node.getDeviceId(), "1,2,3,4,5,6,7", setArmHandler).start();
		} else {
			new CancelAlarmThread(this, pc, node.getDeviceId(), setArmHandler).start();
		}
	}

	/**
	 * 1: the camera is armed, 2: it is not; the switch can be used from then on. 3: the arming
	 * could not be read, and the switch stays off and disabled.
	 */
	@SuppressLint("HandlerLeak")
	Handler getArmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tgArm.setChecked(msg.what == 1);
			tgArm.setEnabled(msg.what != 3);
		}
	};

	/** 2: arming or disarming done, 3: failed, and the switch goes back. */
	@SuppressLint("HandlerLeak")
	Handler setArmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tgArm.setEnabled(true);
			if (msg.what == 2) {
				Show.toast(AcLive.this, R.string.set_ok);
			} else {
				Show.toast(AcLive.this, R.string.set_fail);
				// The switch shows the requested state since the tap; on failure it is turned
				// back.
				tgArm.setChecked(!tgArm.isChecked());
			}
		}
	};
}
