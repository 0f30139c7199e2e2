/*
 * Lets the user pick cameras from the app's device tree, either to hand them back for live view or
 * to search their recorded files over a time range for playback. At startup it reads the mode
 * extras, builds the list, and RefreshListView loads the DVR-and-camera nodes from AppMain on a
 * background task. While the screen is resumed, a status poll updates each node's state every 30
 * seconds. In playback mode, one selected camera is searched on a single worker thread, while
 * several cameras each get a StartSearchRecorde thread that fills its own slot of multiData and
 * retStates; the last thread to finish builds the result. Results go back through setResult
 * extras, and the static startTime, endTime and tmpStreamType are also visible to other classes.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.garlatia.adapter.SelectChannelAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.VideoListResult;
import com.garlatia.ui.component.MyDateTimePickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.ui.component.SimpleSwipeRefreshLayout;
import com.garlatia.ui.component.TimePickerView;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcAddToPlay extends Activity implements View.OnClickListener,
		 SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Status codes. The three positive values are set by this class; the negative ones are the
	 * codes Search compares the SearchRecFile return against. All of them double as Message.what
	 * values for handler.
	 */
	private final static int SEARCH_FINISH = 2;
	private final static int SEARCH_FAILED = 3;
	private final static int SEARCH_NODATA = 4;
	private final static int PASSWORDERR = -102;
	private final static int NO_PERMISSION = -111;
	private final static int CAMERA_OFFLINE = -112;
	private final static int NOT_SUPPORT = -144;

	private TextView btnAdd;
	private ListView listView;
	private AppMain appMain;
	private SelectChannelAdapter selectChannelAdapter;
	private SimpleSwipeRefreshLayout swipeLayout;
	/**
	 * One slot per camera in a multi-camera search, indexed like the list given to multiSearch and
	 * written by the worker threads.
	 */
	private VideoListResult[] multiData;
	/**
	 * Reused by each single-camera search; Search clears it before it fills it.
	 */
	private ArrayList<TVideoFile> singleData;
	
	/**
	 * Gates whether the status poll schedules its next run; set by refreshDevState and cleared in
	 * onPause and onDestroy.
	 */
	boolean isAlive = false;
	/**
	 * The list the adapter shows; onItemClick indexes it by the clicked position, so it must be
	 * the same list last given to the adapter.
	 */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	
	boolean isSingleSelect = false;
	boolean isPlayBack = false;
	ShowProgress showProgress;
	/**
	 * Text swapped into a device id string to choose which stream the recording search uses.
	 */
	String choosedStreamNo = "DevStreamNo=1";
	long flag = 0;
	CheckBox cbox_time_start, cbox_time_end;
	TimePickerView timePickerView;
	/**
	 * Static, so the range picked here is visible to other classes and outlives this screen;
	 * initeDate replaces both objects.
	 */
	public static  TDateTime startTime, endTime;
	/**
	 * Per-camera search status, in the same order as multiData.
	 */
	Long[] retStates;
	/**
	 * Because this is static, the last choice survives reopening the screen; -1 and 1 both check
	 * the second button in onCreate.
	 */
	public static int tmpStreamType = -1; // 回放码流类型，默认-1

	@SuppressLint({ "InlinedApi", "ShowToast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_to_play);
		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
		isPlayBack = getIntent().getBooleanExtra("isPlayBack", false);
		appMain =(AppMain) getApplication();
		//init UI
		btnAdd = (TextView) findViewById(R.id.start_liveview);
		btnAdd.setOnClickListener(this);
		// In single-select mode, tapping a camera ends the screen, so the add button is not
		// needed.
		if(isSingleSelect){
			btnAdd.setVisibility(View.GONE);
		}
		 
		listView = (ListView) findViewById(R.id.lvLive);
		selectChannelAdapter = new SelectChannelAdapter(this, isSingleSelect);		
		selectChannelAdapter.setBtnAdd(btnAdd);
		listView.setOnItemClickListener(this);
		listView.setAdapter(selectChannelAdapter);
		swipeLayout = (SimpleSwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.la_pb_stream_no_checker).setVisibility(View.VISIBLE);
		
		// The time checkboxes, the picker and the stream radio group are only looked up in
		// playback mode; onCheckedChanged, initeDate, CheckTime, startSearch and multiSearch all
		// rely on them.
		if(isPlayBack){
			cbox_time_start= (CheckBox) findViewById(R.id.cbox_time_start);
			cbox_time_end = (CheckBox) findViewById(R.id.cbox_time_end);
			cbox_time_start.setOnCheckedChangeListener(this);
			cbox_time_end.setOnCheckedChangeListener(this);
			timePickerView = (TimePickerView) findViewById(R.id.time_picker);
			// Writes the picked time into the end time if its box is checked, otherwise into the
			// start time, with seconds reset to 0. For example, month 3, day 7, hour 9, minute 5
			// shows as "-03-07 09:05" after the year.
			timePickerView.setmCallBack(new MyDateTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
					String text = year+ "-"+String.format("%02d", monthOfYear)+"-"+String.format("%02d", dayOfMonth)+" "+String.format("%02d", hour)+":"+String.format("%02d", minute);
					if(cbox_time_end.isChecked()){
						cbox_time_end.setText(getString(R.string.kEndTime)+"  "+text);
						endTime.iYear=(short) year; 
						endTime.iMonth=(short) monthOfYear;
						endTime.iDay=(byte)dayOfMonth; 
						endTime.iHour=(byte)hour; 
						endTime.iMinute=(byte)minute;
						endTime.iSecond=(byte)0;
					}else{
						cbox_time_start.setText(getString(R.string.kStartTime)+"  "+text);
						startTime.iYear=(short) year; 
						startTime.iMonth=(short) monthOfYear; 
						startTime.iDay=(byte)dayOfMonth; 
						startTime.iHour=(byte)hour; 
						startTime.iMinute=(byte)minute; 
						startTime.iSecond=(byte)0;
					}
				}
			});
			swipeLayout.setViewGroup(listView);
			rg_stream_no= (RadioGroup) findViewById(R.id.rg_pb_steam_no);
			// The first button selects stream 0 and any other button selects stream 1; the choice
			// is kept both as the id text and as the static type.
			rg_stream_no.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					if (checkedId == R.id.btn_pb_stram_type_0) {
						choosedStreamNo = "DevStreamNo=0";
						tmpStreamType = 0;
					}else{
						choosedStreamNo = "DevStreamNo=1";
						tmpStreamType = 1;
					} 
				} 
			});
			// The listener is attached before check() is called, so restoring the saved choice
			// also syncs choosedStreamNo.
			if(tmpStreamType==0){
				rg_stream_no.check(R.id.btn_pb_stram_type_0);
			}else{
				rg_stream_no.check(R.id.btn_pb_stram_type_1);
			}
			// Must run after the checkboxes are found, because it writes their labels.
			initeDate();
		}else{
			findViewById(R.id.selectTime).setVisibility(View.GONE);
		}
		RefreshListView();
	}
	/**
	 * Only assigned in playback mode.
	 */
	RadioGroup rg_stream_no;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_liveview:
			// Picks from the app's full node list rather than the displayed nodeList, keeping only
			// cameras whose selectState is 1.
			List<PlayNode> NodeList = appMain.getNodeList();
			ArrayList<PlayNode> playList = new ArrayList<PlayNode>();
			for(int i = 0;i < NodeList.size();i++)
			{
				PlayNode cnode = NodeList.get(i);
				if (cnode.isCamera() && cnode.selectState == 1)
				{
					playList.add(cnode);
				}
			}
			// With nothing selected, the click does nothing.
			if(playList.size()>0)
			{
				Intent intent = new Intent();
				// Live view returns the list straight away. Playback first validates the time
				// range and allows at most 4 cameras, one search thread each.
				if(!isPlayBack){
					setResult(RESULT_OK, intent.putExtra("playList", playList));
					finish();
				} else {
					if(CheckTime()){
						if(playList.size()>4){
							Show.toast(this, R.string.Maximum_Support);
							return;
						}
						multiSearch(playList);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// A DVR tap toggles its expansion, mirrors the new flag onto the node with the same
		// dwNodeId in the app list (first match only), then reloads the list so its channels show
		// or hide.
		PlayNode node = nodeList.get(pos);
		if(node.IsDvr())
		{
			node.isExanble = !node.isExanble;
			for (int i = 0; i < appMain.getNodeList().size(); i++) {
				if(node.getNode().dwNodeId == appMain.getNodeList().get(i).getNode().dwNodeId){
					appMain.getNodeList().get(i).isExanble = node.isExanble;
					break;
				}
			}
			RefreshListView();
		} else if(isSingleSelect && node.isCamera())
		{
			if(isPlayBack){
				if(CheckTime()){
					// Kept because Search, running on a worker thread, puts this node into the
					// result.
					this.selectNode =node;
					startSearch(node.getDeviceId());
				}
			} else {
				setResult(RESULT_OK,new Intent(AcAddToPlay.this, AcMain.class).putExtra("playNode", node));
				finish();
			}
		}
	}
	
	public void RefreshListView() {
		Log.d("RefreshListView", "RefreshListView---->");
		// Before appMain is set there is nothing to load, so the call is a no-op.
		if (appMain != null) {
			new GetList1().execute();
		}
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh asks ClientCore for the whole device list; the reply arrives in
		// GetDevListhandler, which calls getDevList.
		btnAdd.setText(getResources().getString(R.string.kStartLiveView));
		ClientCore clientCore = ClientCore.getInstance();
		clientCore.getNodeList("", 0, 0, GetDevListhandler);	
	}
    @SuppressLint("HandlerLeak")
	private Handler GetDevListhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getDevList(msg);
		}
	};
	/**
	 * Turns the reply into PlayNodes, skipping null items, lets CommonData link children to
	 * parents, stores the list in AppMain and reloads the view. A null reply, or a null h, logs
	 * msg.what instead; any h.e other than 200 logs that value.
	 */
	void getDevList(Message msg) {
		ResponseDevList responseDevList = (ResponseDevList) msg.obj;
		if (responseDevList != null && responseDevList.h != null) {
			if (responseDevList.h.e == 200) {
				List<DevItemInfo> items = responseDevList.b.nodes; // 获取设备列表
				List<PlayNode> nodeList = new ArrayList<PlayNode>();
				for (int i = 0; i < items.size(); i++) {
					DevItemInfo devItemInfo = items.get(i);
					if (devItemInfo != null) {
						PlayNode node = PlayNode.ChangeData(devItemInfo);
						nodeList.add(node);
					}
				}
				CommonData.GetChildrenRoute(nodeList);
				appMain.setNodeList(nodeList);
				RefreshListView();
				// Cancelling the pending poll before posting a new one keeps a single poll
				// runnable queued.
				updateDevStateHandler.removeCallbacks(refreshDevRunnable);// 设备更新
				refreshDevState(100); // 更新设备状态
			} else {
				Log.e("getNodeList",
						"获取设备列表失败!code=" + responseDevList.h.e);
			}
		} else {
			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
		}
	}

	/**
	 * Number of finished multi-search threads; only changed inside the synchronized block in
	 * StartSearchRecorde.
	 */
	int searchIndex = 0;
	/**
	 * Blocks a second multiSearch while its threads run; the last thread, or onDestroy, clears it.
	 */
	boolean isSearching = false;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PASSWORDERR:
				Show.toast(AcAddToPlay.this, R.string.passworderro);
				break;
			case SEARCH_FAILED:
				Show.toast(AcAddToPlay.this, R.string.not_found_record);
				break;
			case SEARCH_NODATA:
				Show.toast(AcAddToPlay.this, R.string.not_found_record);
				break;
			case NO_PERMISSION:
				Show.toast(AcAddToPlay.this,
						R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
				break;
			case CAMERA_OFFLINE:
				Show.toast(AcAddToPlay.this, R.string.camera_offline);
				break;
			case 1:
				String tips = (String) msg.obj;
				if (tips != null) {
					Show.toast(AcAddToPlay.this, tips);
				}
				break;
			case NOT_SUPPORT:
				Show.toast(AcAddToPlay.this, R.string.not_support_sub); 
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId()==R.id.cbox_time_end){
			if(isChecked ){
				cbox_time_start.setChecked(false);
			}
		}else if(buttonView.getId()==R.id.cbox_time_start){
			if(isChecked ){
				cbox_time_end.setChecked(false);
			}
		}
		if(isChecked){
			if(timePickerView.getVisibility()==View.GONE){
				timePickerView.setVisibility(View.VISIBLE);
				swipeLayout.setEnabled(false);
			}
		}else{
			if(!cbox_time_start.isChecked()&&!cbox_time_end.isChecked()){
				timePickerView.setVisibility(View.GONE); 
				swipeLayout.setEnabled(true); 
			}
		}
	}
	
	/** 设置默认的开始和结束时间 **/
	void initeDate() {
		// End time is now, to the second. Start time is midnight of the day one hour ago, so at
		// 00:30 the start falls on the previous day at 00:00. Calendar months start at 0, hence
		// the +1.
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		startTime = new TDateTime();
		endTime = new TDateTime();
		endTime.iYear = (short) year;
		endTime.iMonth = (short) month;
		endTime.iDay = (byte) day;
		endTime.iHour = (byte) hour;
		endTime.iMinute = (byte) minute;
		endTime.iSecond = (byte) mCalendar.get(Calendar.SECOND);

		mCalendar.add(Calendar.HOUR_OF_DAY, -1);
		startTime.iYear = (short) mCalendar.get(Calendar.YEAR);
		startTime.iMonth = (short) (mCalendar.get(Calendar.MONTH) + 1);
		startTime.iDay = (byte) mCalendar.get(Calendar.DAY_OF_MONTH);
		startTime.iHour = (byte) 0;
		startTime.iMinute = (byte) 0;
		startTime.iSecond = (byte) 00;
		try {
			Calendar c = Calendar.getInstance();
			// Builds a yyyyMMddHHmmss string from the start fields and stores it as epoch
			// milliseconds in the default time zone; if parsing fails, timeMills keeps its old
			// value.
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(startTime.iYear + String.format("%02d", startTime.iMonth) + String.format("%02d", startTime.iDay) + String.format("%02d", startTime.iHour) + String.format("%02d", startTime.iMinute) + "00"));
			timeMills = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cbox_time_end.setText(getString(R.string.kEndTime)+"  "+formatTime(endTime));
		cbox_time_start.setText(getString(R.string.kStartTime)+"  "+formatTime(startTime));
	}
	public static long timeMills=0;
	/**
	 * Zero-pads every field except the year and leaves out the seconds.
	 */
	public String formatTime(TDateTime time){
		return time.iYear + "-" + String.format("%02d", time.iMonth) + "-" + String.format("%02d", time.iDay) + " " + String.format("%02d", time.iHour) + ":" + String.format("%02d", time.iMinute);
	}

	/**
	 * One shared instance, so removeCallbacks can cancel whatever poll is pending.
	 */
	RefreshDevRunnable refreshDevRunnable = new RefreshDevRunnable();

	@SuppressLint("HandlerLeak")
	Handler updateDevStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAlive) {
				refreshDevState(30 * 1000); // 30秒后再次刷新
			}
			super.handleMessage(msg);
		}
	};
	class RefreshDevRunnable implements Runnable {
		@Override
		public void run() {
			Log.d("getDevState", "开始获取设备状态");
			ClientCore clientCore = ClientCore.getInstance();
			// Returns without sending a message, so the poll chain stops here.
			if (nodeList == null) {
				return;
			}
			List<String> devs = new ArrayList<String>();
			for (int i = 0; i < nodeList.size(); i++) {
				String umid = nodeList.get(i).umid;
				if (!devs.contains(umid) && !TextUtils.isEmpty(umid) ) {
					devs.add(umid);
				}
			}
			if (devs.size() > 0) {
				clientCore.getDevState(devs, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ResponseDevState responseDevState = (ResponseDevState) msg.obj;
						if (responseDevState != null
								&& responseDevState.h != null
								&& responseDevState.h.e == 200) {
							if (responseDevState.b != null
									&& responseDevState.b.devs != null) {
								List<DevState> devStates = responseDevState.b.devs;
								List<PlayNode> nodeList=appMain.getNodeList();
								for (int i = 0; i < devStates.size(); i++) {
									DevState devState = devStates.get(i);
									for (int j = 0; j < nodeList.size(); j++) {
										final PlayNode node = nodeList.get(j);
										// Every node in the app list whose umid matches gets the
										// state, not just the first one.
										if (devState.dev_id.equals(nodeList.get(j).umid)) {
											node.node.ucDevState = devState.state;
										}
									}
								}
								RefreshListView();
							}
						}
						updateDevStateHandler.sendEmptyMessage(0);
						super.handleMessage(msg);
					}
				});
			} else {
				updateDevStateHandler.sendEmptyMessage(0);
			}
		}
	}

	/** 开始刷新设备状态 */
	public void refreshDevState(int time) {
		isAlive = true;
		updateDevStateHandler.postDelayed(refreshDevRunnable, time);
	}
	@Override
	protected void onResume() {
		refreshDevState(100);
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Clearing isAlive also stops a reply that is already in flight from scheduling another
		// poll.
		isAlive = false;
		updateDevStateHandler.removeCallbacks(refreshDevRunnable);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		isSearching = false;
		isAlive = false;
		super.onDestroy();
	}

	/**
	 * Fetches the DVR-and-camera list off the UI thread, then hands it to the adapter and stops
	 * the refresh spinner on the UI thread.
	 */
	class GetList1 extends AsyncTask<Void, Void, Void> {
		boolean isRefresh = false;

		public GetList1() {
			super();
		}

		public GetList1(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the field from the background thread; onPostExecute reads it afterwards.
			nodeList = appMain.getDvrAndCamera();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
			selectChannelAdapter.setNodeList(nodeList);
			super.onPostExecute(result);
		}
	}

	PlayNode selectNode;

	/**
	 * Reads the radio group again so the stream matches what is checked now, then runs the
	 * blocking Search on a new thread behind a progress dialog.
	 */
	private void startSearch(String deviceID) {
		showProgress = new ShowProgress(this);
		showProgress.show();
		if(rg_stream_no.getCheckedRadioButtonId() == R.id.btn_pb_stram_type_0){
			choosedStreamNo = "DevStreamNo=0";
			tmpStreamType = 0;
		}else {
			choosedStreamNo = "DevStreamNo=1";
			tmpStreamType = 1;
		} 
		final String currentDeviceId = deviceID;
		new Thread() {
			public void run() {
				Search(currentDeviceId);
			}
		}.start();
	}

	/**
	 * Runs on a worker thread. It searches recordings for one device from startTime to endTime,
	 * then either returns the result and finishes, or posts a status toast.
	 */
	public void Search(String deviceId) {
		if (singleData == null) {
			singleData = new ArrayList<TVideoFile>();
		} else {
			singleData.clear();
		}
		CommonData.VideoDeviceId = deviceId;
		/** 当前设备号 **/
		String currentConnectInfo = deviceId.replace("DevStreamNo=1", choosedStreamNo);
		if(currentConnectInfo.equals(deviceId))
			currentConnectInfo = deviceId.replace("DevStreamNo=0", choosedStreamNo);
		Log.e("SpecialTest","current connect info = "+currentConnectInfo);
		int RecFilenum = 0;
		PlayerSearchCore searchCore = new PlayerSearchCore(this);
		long ret;
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);
		Date_Time nxt_sTime = sTime;
		flag = 0;

		VideoListResult vedioListResult = new VideoListResult();
		boolean isFirstSearched = false;
		// Each pass asks for files from nxt_sTime to eTime and moves nxt_sTime to the end of each
		// file it reads. A batch of 256 or more files repeats the search from the last file's end.
		// isFirstSearched is true only on the first pass, because a pass repeats only when the
		// count was non-zero.
		do {
			ret = searchCore.SearchRecFile(currentConnectInfo, nxt_sTime,eTime,tmpStreamType, 0, 0, 0);
			System.out.println("查找设备号：" + currentConnectInfo + "(" + nxt_sTime.hour
					+ ":" + nxt_sTime.minute + "--" + eTime.hour + ":"
					+ eTime.minute + "),ret=" + ret + "RecFilenum文件数量 ："
					+ RecFilenum);
			/** 得到当前设备号搜索第一个片段的返回值（判定密码错误） **/
			if (0 == RecFilenum) {
				isFirstSearched = true;
			} else {
				isFirstSearched = false;
			}
			RecFilenum = 0;

			// A return of 0 goes to the else branch; on the first pass flag becomes 0, which ends
			// in the SEARCH_FAILED toast.
			if (ret > 0) {
				while (true) {
					TVideoFile videofile = searchCore.Camera_GetNextFile();
					if (videofile == null) {
						System.out.println("查找结点结束");
						// singleData builds up over every pass, so it is only empty when no pass
						// found a file.
						if(singleData.size()==0){
							flag = SEARCH_NODATA;
							break;
						}
						vedioListResult.multiData = singleData;
						flag = SEARCH_FINISH;
						break;
					} else {
						singleData.add(videofile);
						RecFilenum++;
						// Changes nxt_sTime in place; it is the same object as sTime.
						nxt_sTime = changevalue(nxt_sTime, videofile);
						String starttime = (int) videofile.syear + "-"
								+ (int) videofile.smonth + "-"
								+ (int) videofile.sday + "  "
								+ (int) videofile.shour + ":"
								+ (int) videofile.sminute + ":"
								+ (int) videofile.ssecond;
						String endtime = (int) videofile.eyear + "-"
								+ (int) videofile.emonth + "-"
								+ (int) videofile.eday + "  "
								+ (int) videofile.ehour + ":"
								+ (int) videofile.eminute + ":"
								+ (int) videofile.esecond;
						System.out.println(starttime + "--" + endtime + "  时长："
								+ GetLen(videofile) + ";文件类型:"
								+ videofile.iCreateMode + ";报警类型:"
								+ videofile.iAlarmEvent);
					}
				}
			} else {
				if (ret == PASSWORDERR) {
					flag = PASSWORDERR;
					break;
				} else if (ret == NO_PERMISSION) {
					flag = NO_PERMISSION;
					break;
				} else if (ret == CAMERA_OFFLINE) {
					flag = CAMERA_OFFLINE;
					break;
				} else if (isFirstSearched) {
					flag = ret;
					break;
				} else {
					flag = SEARCH_FAILED;
					break;
				}
			}
		} while (RecFilenum >= 256);

		// The dialog is dismissed on the UI thread before the status is dispatched.
		handler.post(new Runnable() {
			public void run() {
				showProgress.dismiss();
			}
		});

		// Every branch releases searchCore. Only SEARCH_FINISH returns a result, holding the node,
		// the time range, the stream type and the file list, and then finishes the screen.
		if (flag == SEARCH_NODATA) {
			handler.sendEmptyMessage(SEARCH_NODATA);
			searchCore.Release();
		} else if (flag == SEARCH_FINISH) {
			handler.sendEmptyMessage(SEARCH_FINISH);
			searchCore.Release();
			Intent intent = new Intent(this, AcMain.class);
			setResult(RESULT_OK,intent.putExtra("playNode", selectNode)
					.putExtra("startDateTime", startTime)
					.putExtra("endTDateTime", endTime)
					.putExtra("tmpStreamType", tmpStreamType)
					.putExtra("vedioList", vedioListResult));
			finish();
		} else if (flag == SEARCH_FAILED) {
			handler.sendEmptyMessage(SEARCH_FAILED);
			searchCore.Release();
		} else if (flag == PASSWORDERR) {
			handler.sendEmptyMessage(PASSWORDERR);
			searchCore.Release();
		} else if (flag == NO_PERMISSION) {
			handler.sendEmptyMessage(NO_PERMISSION);
			searchCore.Release();
		} else if (flag == CAMERA_OFFLINE) {
			handler.sendEmptyMessage(CAMERA_OFFLINE);
			searchCore.Release();
		} else if (flag == -139) {
			handler.sendEmptyMessage(SEARCH_NODATA);
			searchCore.Release();
		} else if (flag == NOT_SUPPORT) {
			handler.sendEmptyMessage(NOT_SUPPORT);
			searchCore.Release();
		} else {
			handler.sendEmptyMessage(SEARCH_FAILED);
			searchCore.Release();
		}

	}

	/**
	 * Copies the fields into a new Date_Time, leaving the source object untouched.
	 */
	public Date_Time changevalue(TDateTime time) {
		Date_Time sTime = new Date_Time();
		sTime.year = time.iYear;
		sTime.month = time.iMonth;
		sTime.day = time.iDay;
		sTime.hour = time.iHour;
		sTime.minute = time.iMinute;
		sTime.second = time.iSecond;
		return sTime;
	}

	/**
	 * Changes and returns the given object, setting it to the file's end time.
	 */
	public Date_Time changevalue(Date_Time time, TVideoFile file) {
		time.year = file.eyear;
		time.month = file.emonth;
		time.day = file.eday;
		time.hour = file.ehour;
		time.minute = file.eminute;
		time.second = file.esecond;
		return time;
	}

	/**
	 * Length in seconds from field differences, with year and month ignored. For example, day 5
	 * 23:50:00 to day 6 00:10:00 gives 86400 - 82800 - 2400 = 1200.
	 */
	public int GetLen(TVideoFile file) {
		int day = 24 * 3600 * (file.eday - file.sday);
		int hour = 3600 * (file.ehour - file.shour);
		int minute = 60 * (file.eminute - file.sminute);
		int second = (file.esecond - file.ssecond);
		return day + hour + minute + second;
	}

	/**
	 * Compares year, month, day, then minutes of the day, and shows a toast and returns false when
	 * the start is not before the end. When both fall in the same month but on different days,
	 * endTime is moved to the start day at 23:59:00, so day 3 08:00 to day 5 10:00 becomes day 3
	 * 08:00 to day 3 23:59. A later month or year passes unchanged.
	 */
	private boolean CheckTime() {
		boolean v = false;
		if (startTime.iYear > endTime.iYear) {
			Show.toast(getApplicationContext(), R.string.start_big_end);
		} else {
			if (startTime.iYear == endTime.iYear) {
				if (startTime.iMonth > endTime.iMonth) {
					Show.toast(getApplicationContext(),
							R.string.start_big_end);
					return false;
				} else {
					if (startTime.iMonth == endTime.iMonth) {
						if (startTime.iDay > endTime.iDay) {
							Show.toast(getApplicationContext(),
									R.string.start_big_end);
							return false;
						} else {
							if (startTime.iDay == endTime.iDay) {
								int start = startTime.iHour * 60 + startTime.iMinute;
								int end = endTime.iHour * 60 + endTime.iMinute;
								if (start >= end) {
									Show.toast(getApplicationContext(), R.string.start_big_end);
									return false;
								} else {
									v = true;
								}
							} else {
								endTime.iDay = startTime.iDay;
								endTime.iHour = 23;
								endTime.iMinute = 59;
								endTime.iSecond = 0; // 同天从0:0到23:59
								v = true;
							}
						}
					} else
						v = true;
				}
			} else
				v = true;
		}
		return v;
	}

	/**
	 * Returns at once while a search is running. Otherwise it sizes fresh slot arrays to the
	 * camera count, resets the finish counter and starts one thread per index; onClick has already
	 * capped the count at 4.
	 */
	public void multiSearch(List<PlayNode> nodeList) {
		if (isSearching == true) {
			return;
		}
		isSearching = true;
		if (multiData != null) {
			multiData = null;
		}
		if(rg_stream_no.getCheckedRadioButtonId() == R.id.btn_pb_stram_type_0){
			choosedStreamNo = "DevStreamNo=0";
			tmpStreamType = 0;
		}else {
			choosedStreamNo = "DevStreamNo=1";
			tmpStreamType = 1;
		} 
		multiData = new VideoListResult[nodeList.size()];
		retStates = new Long[nodeList.size()];
		showProgress = new ShowProgress(this);
		showProgress.show();
		searchIndex = 0;
		for (int i = 0; i < nodeList.size(); i++) {
			new StartSearchRecorde(i, nodeList).start();
		}
	}

	/**
	 * Searches one camera, the one at index, in the same batch loop as Search, keeps its files in
	 * a local list, and records its status in retStates[index].
	 */
	class StartSearchRecorde extends Thread {
		List<PlayNode> nodeList;
		int index;

		public StartSearchRecorde(int index, List<PlayNode> nodeList) {
			this.nodeList = nodeList;
			System.out.println("StartSearchRecorde current nodeList"
					+ nodeList.size());
			this.index = index;
		}

		@SuppressLint("StringFormatInvalid")
		@Override
		public void run() {
			PlayerSearchCore searchCore = new PlayerSearchCore(AcAddToPlay.this);
			long ret;
			List<TVideoFile> list = new ArrayList<TVideoFile>();
			Date_Time sTime = changevalue(startTime);
			Date_Time eTime = changevalue(endTime);
			Date_Time nxt_sTime = sTime;
			int RecFileNum = 0;
			// each camera's search keeps its own status (the field is shared by the threads)
			long flag = 0;
			boolean isFirstSearched = false;
			// Same stream swap on the device id as in Search.
			String currentConnectInfo = nodeList.get(index).getDeviceId().replace("DevStreamNo=1", choosedStreamNo);
			if(currentConnectInfo.equals(nodeList.get(index).getDeviceId()))
				currentConnectInfo = nodeList.get(index).getDeviceId().replace("DevStreamNo=0", choosedStreamNo);
			Log.d("SpecialTest","current connect info = "+currentConnectInfo);
			do {
				ret = searchCore.SearchRecFile(currentConnectInfo, nxt_sTime,
						eTime,tmpStreamType, 0, 0, 0);
				System.out.println("查找设备号：" + currentConnectInfo + "("
						+ nxt_sTime.hour + ":" + nxt_sTime.minute + "--"
						+ eTime.hour + ":" + eTime.minute + "),ret=" + ret);
				/** 得到当前设备号搜索第一个片段的返回值（判定密码错误） **/
				if (0 == RecFileNum) {
					isFirstSearched = true;
				} else {
					isFirstSearched = false;
				}
				RecFileNum = 0;
			
				// 0: nothing (more) found, which ends the search with what was found so far
				if (ret >= 0) {
					while (true) {
						TVideoFile videofile = searchCore.Camera_GetNextFile();
						if (videofile == null) {
							System.out.println("查找结点结束:" + list.size());
							if (list.size() == 0) {
								flag = SEARCH_NODATA;
								break;
							}

							flag = SEARCH_FINISH;
							break;
						} else {
							list.add(videofile);
							RecFileNum++;
							nxt_sTime = changevalue(nxt_sTime, videofile);
							String starttime = (int) videofile.shour + ":"
									+ (int) videofile.sminute + ":"
									+ (int) videofile.ssecond;
							String endtime = (int) videofile.ehour + ":"
									+ (int) videofile.eminute + ":"
									+ (int) videofile.esecond;
							System.out.println(starttime + "--" + endtime
									+ "  时长：" + GetLen(videofile) + ";文件类型:"
									+ videofile.iCreateMode + ";报警类型:"
									+ videofile.iAlarmEvent);
						}
					}
				} else {
					// These breaks leave the do loop before the assignment below, so each one
					// writes its own slot. The first-pass branch stores the raw return value.
					if (ret == PASSWORDERR) {
						flag = PASSWORDERR;
						retStates[index] = flag;
						break;
					} else if (ret == NO_PERMISSION) {
						flag = NO_PERMISSION;
						retStates[index] = flag;
						break;
					} else if (ret == CAMERA_OFFLINE) {
						flag = CAMERA_OFFLINE;
						retStates[index] = flag;
						break;
					} else if (isFirstSearched) {
						retStates[index] = ret;
						break;
					} else {
						flag = SEARCH_FAILED;
						retStates[index] = flag;
						break;
					}
				}
				// After a successful batch the slot holds its status, which the final pass checks.
				retStates[index] = flag;
			} while (RecFileNum >= 256);
			// The list is stored even when the search failed; it may be empty.
			searchCore.Release();
			VideoListResult vedioListResult = new VideoListResult();
			vedioListResult.multiData = list;
			multiData[index] = vedioListResult;
			// the slot is stored before the count, and one thread at a time counts, so the thread
			// that counts last sees every slot filled
			int searched;
			synchronized (AcAddToPlay.this) {
				searched = ++searchIndex;
			}
			System.out.println("StartSearchRecorde current searchIndex = "
					+ searched + ", current multiData.length = "
					+ multiData.length);
			// Only the thread whose count equals the slot count builds the summary.
			if (searched == multiData.length) {
				isSearching = false;
				handler.post(new Runnable() {
					public void run() {
						showProgress.dismiss();
					}
				});

				System.out
						.println("StartSearchRecorde current retState array length = "
								+ retStates.length);
				List<VideoListResult> arrayVideoListResults = new ArrayList<VideoListResult>(
						multiData.length);
				String strTips = "";
				// Cameras that found files add their list. Each known failure adds a line made of
				// the node name and the reason, plus a null placeholder. Any other status keeps
				// that camera's list.
				for (int i = 0; i < multiData.length; i++) {
					System.out.println("StartSearchRecorde current retState["
							+ i + "] = " + retStates[i]);
					if (retStates[i].longValue() == SEARCH_FINISH) {
						arrayVideoListResults.add(multiData[i]);
					} else if (retStates[i].longValue() == SEARCH_FAILED) {
						// A newline goes only between entries.
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.not_found_record);
						arrayVideoListResults.add(null);
					} else if (retStates[i].longValue() == SEARCH_NODATA) {
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.not_found_record);
						arrayVideoListResults.add(null);
					} else if (retStates[i].longValue() == PASSWORDERR) {
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.passworderro);
						arrayVideoListResults.add(null);
					} else if (retStates[i].longValue() == NO_PERMISSION) {
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
						arrayVideoListResults.add(null);
					} else if (retStates[i].longValue() == CAMERA_OFFLINE) {
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.camera_offline);
						arrayVideoListResults.add(null);
					} else if(retStates[i].longValue() == NOT_SUPPORT){
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.not_support_sub);
							arrayVideoListResults.add(null);
					} else if(retStates[i].longValue() == -139l){
						if (!strTips.equals("")) {
							strTips += "\n";
						}
						strTips += String.format(
								getString(R.string.message_title),
								nodeList.get(i).node.sNodeName)
								+ getString(R.string.not_found_record);
						arrayVideoListResults.add(null);
					} else {
						arrayVideoListResults.add(multiData[i]);
					}
				}

				// Any failure line keeps the screen open with a toast; for example, with 3 cameras
				// and 1 offline, nothing is returned.
				if (!strTips.equals("")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strTips;
					handler.sendMessage(msg);
				} else {
					// This branch is only reached when no failure line was added, so the list
					// holds no null placeholders. The whole camera list goes into "playNode",
					// whereas a single search puts one node there.
					Intent intent = new Intent(AcAddToPlay.this,
							AcMain.class);
					setResult(RESULT_OK,intent
							.putExtra("playNode",
									(Serializable) nodeList)
							.putExtra("startDateTime", startTime)
							.putExtra("endTDateTime", endTime)
							.putExtra("tmpStreamType", tmpStreamType)
							.putExtra("vedioList",(Serializable) arrayVideoListResults));
					AcAddToPlay.this.finish();
				}
			}
			super.run();
		}
	}
}
