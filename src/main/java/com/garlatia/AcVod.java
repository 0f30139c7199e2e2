package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.Player.web.request.ConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.garlatia.entity.NodeType;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoListResult;
import com.garlatia.fragment.FgPlayBack;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.util.ArrayList;

/**
 * Plays one recording of a device: CommonData.VideoFile, found on the device
 * CommonData.VideoDeviceId by a record search, titled with the "deviceName" extra. It is the
 * playback page of the main screen (FgPlayBack) on a page of its own, whose top-left button goes
 * back.
 */
public class AcVod extends FragmentActivity {

	/**
	 * Set once the recording has been handed to the player, so later resumes of this page do not
	 * start it again.
	 */
	FgPlayBack fgPlayBack;
	boolean isPlayStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page is made anew on every start, so no saved fragment is restored.
		super.onCreate(null);
		setContentView(R.layout.ac_vod);
		fgPlayBack = new FgPlayBack();
		getSupportFragmentManager().beginTransaction().add(R.id.vod_content, fgPlayBack).commit();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// onResumeFragments runs on every resume, and the fragment's view can still be null on the
		// first one, so setup waits for a resume that has the view.
		View view = fgPlayBack.getView();
		if (view == null || isPlayStarted) {
			return;
		}
		isPlayStarted = true;
		// Only this one recording is played here.
		AcLive.backInsteadOfMenu(this, view);
		TVideoFile file = CommonData.VideoFile;
		String deviceId = CommonData.VideoDeviceId;
		// Without a recording or a device the page stays open with nothing playing.
		if (file == null || deviceId == null) {
			return;
		}
		ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(deviceId);
		DevItemInfo item = new DevItemInfo();
		item.node_name = getIntent().getStringExtra("deviceName");
		item.node_type = NodeType.CAMERA;
		item.conn_params = deviceId;
		item.umid = connectInfo.DevId;
		// An empty DevId means the device is reached by address (DER); a device with an id goes
		// through the cloud.
		item.conn_mode = TextUtils.isEmpty(connectInfo.DevId) ? PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER
				: PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		fgPlayBack.addNode(PlayNode.ChangeData(item));

		VideoListResult videos = new VideoListResult();
		videos.multiData = new ArrayList<TVideoFile>();
		videos.multiData.add(file);
		// The recording is the only entry of the list, and the play range is its own start and end
		// time.
		fgPlayBack.initePlaybackDataAndPlay(startOf(file), endOf(file), connectInfo.DevStreamNo, videos);
	}

	/**
	 * Copies the start fields one by one; endOf does the same with the end fields.
	 */
	static TDateTime startOf(TVideoFile file) {
		TDateTime t = new TDateTime();
		t.iYear = file.syear;
		t.iMonth = file.smonth;
		t.iDay = file.sday;
		t.iHour = file.shour;
		t.iMinute = file.sminute;
		t.iSecond = file.ssecond;
		return t;
	}

	static TDateTime endOf(TVideoFile file) {
		TDateTime t = new TDateTime();
		t.iYear = file.eyear;
		t.iMonth = file.emonth;
		t.iDay = file.eday;
		t.iHour = file.ehour;
		t.iMinute = file.eminute;
		t.iSecond = file.esecond;
		return t;
	}
}
