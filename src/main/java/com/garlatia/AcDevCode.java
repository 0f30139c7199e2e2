/*
 * Screen that reads and edits one channel's video encoding settings (resolution, frame rate,
 * quality and audio) for a main and a sub stream. onCreate reads the intent extras, wires the rows
 * and buttons, then getData asks the device for the current values on a worker thread through
 * PlayerClient.CallCustomFunc. The reply reaches the handler on the UI thread, which stores it in
 * devCodeInfo and calls initeData to fill the text views. Picker dialogs change devCodeInfo in
 * place, and the save button's sendData writes all of it back; the pickers do nothing until the
 * fetch has succeeded.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.DevCodeInfo;
import com.garlatia.entity.DevCodeInfoRet;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

public class AcDevCode extends Activity implements OnClickListener {

	private TextView titleName;
	private TextView tvCh;
	private TextView tv_stream;
	private TextView tv_resolution;
	private TextView tv_frame;
	private TextView tv_image_quality;
	private TextView tv_audio;

	private String deviceName;
	private String deviceId;

	/**
	 * Channel taken from the intent extra "iChNo" (default 0); the same value is used for both the
	 * read and the write request.
	 */
	private int iChNo;

	private ShowProgress progressDialog;
	/**
	 * Label tables. ResolutionArray and QualityArray are indexed by the device's 1-based code
	 * minus 1, and AudioArray by 0 for disabled and 1 for enabled, so their order must match the
	 * device's codes.
	 */
	String[] StreamArray;
	String[] ResolutionArray;
	String[] QualityArray;
	String[] AudioArray;

	Activity con;
	/**
	 * Null until a GET_OK message arrives; afterwards the dialogs edit this object directly and
	 * sendData sends it as it stands.
	 */
	DevCodeInfo devCodeInfo;

	/**
	 * Resolution codes run from 0x01 to 0x0e, so they are 1-based like the codes that initeData
	 * turns into ResolutionArray indexes.
	 */
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_1080P = 0x01;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_720P = 0x02;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_D1 = 0x03;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_HD1 = 0x04;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_BCIF = 0x05;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_CIF = 0x06;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QCIF = 0x07;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_VGA = 0x08;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QVGA = 0x09;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_SVCD = 0x0a;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QQVGA = 0x0b;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_SXVGA = 0x0c;	
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_UXGA = 0x0d;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_960H = 0x0e;
	
	
	private AppMain appMain;
	public final int OK = 0;
	public final int ERROR = 1;

	public final int GET_OK = 2;
	public final int GET_ERROR = 3;
	public final int SET_OK = 4;
	public final int SET_ERROR = 5;
	/**
	 * 0 selects the main stream (M_ fields) and 1 the sub stream (S_ fields); it is also the index
	 * into StreamArray.
	 */
	int CurrentStream = 0;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				finish();
				break;
			case GET_OK:
				// The field must be set before initeData, which reads it rather than taking the
				// data as an argument.
				devCodeInfo = (DevCodeInfo) msg.obj;
				initeData(CurrentStream);
				break;
			case GET_ERROR:
				Show.toast(con, R.string.get_failed);
				break;
			case SET_OK:
				Show.toast(con, R.string.set_ok);
				finish();
				break;
			case SET_ERROR:
				Show.toast(con, R.string.set_fail);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_code);
		con = this;
		iChNo = getIntent().getIntExtra("iChNo", 0);
		// The order of these two labels matches the values of CurrentStream: index 0 is the main
		// stream and index 1 the sub stream.
		StreamArray = new String[2];
		StreamArray[0] = getString(R.string.maintype);
		StreamArray[1] = getString(R.string.subtype);

		ResolutionArray = getResources().getStringArray(R.array.resolution_type);
		AudioArray = getResources().getStringArray(R.array.toggle);
		QualityArray = getResources().getStringArray(R.array.quality);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.layout_m_code_2).setOnClickListener(this);
		findViewById(R.id.layout_m_code_3).setOnClickListener(this);
		findViewById(R.id.layout_m_code_4).setOnClickListener(this);
		findViewById(R.id.layout_m_code_5).setOnClickListener(this);
		findViewById(R.id.layout_m_code_6).setOnClickListener(this);

		findViewById(R.id.btn_coding_save).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						sendData(iChNo);
					}
				});

		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleName = (TextView) findViewById(R.id.tv_title);

		tvCh = (TextView) findViewById(R.id.tv_ch);
		tv_stream = (TextView) findViewById(R.id.tv_stream);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		tv_frame = (TextView) findViewById(R.id.tv_frame);
		tv_image_quality = (TextView) findViewById(R.id.tv_image_quality);
		tv_audio = (TextView) findViewById(R.id.tv_audio);
		// Shows the stream label at once, before any device data is available.
		tv_stream.setText(StreamArray[CurrentStream]);
		deviceName = getIntent().getStringExtra("deviceName");
		deviceId = getIntent().getStringExtra("currentId");

		// Created before getData, because getData shows it and the handler dismisses it.
		progressDialog = new ShowProgress(AcDevCode.this);
		getData(iChNo);

	}

	public void getData(final int iChannelNo) {
		progressDialog.show();
		new Thread() {
			public void run() {
				// With an empty or missing deviceId nothing is posted to the handler, so the
				// progress dialog stays up.
				if (!TextUtils.isEmpty(deviceId)) {
					PlayerClient pc = appMain.getPlayerclient();
					int funcID = 2;
					int type = 0;
					int channel = iChannelNo;
					// Builds a request holding Operation 2, Request_Type 0 and Value.Channel;
					// Request_Type 1 in sendData is the matching write.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Operation", funcID);
					jsonObject.put("Request_Type", type);
					JSONObject valueObject = new JSONObject();
					valueObject.put("Channel", channel);
					jsonObject.put("Value", valueObject);
					String inputJson = jsonObject.toString();
					Log.d("CallCustomFunc", "inputJson:" + inputJson);
					// Blocking device call, which is why it runs off the UI thread; a null reply
					// is reported as GET_ERROR.
					byte[] ret = pc.CallCustomFunc(deviceId, 0x10203,
							inputJson.getBytes());
					if (ret != null) {
						// The reply is decoded with the platform default charset. trim removes
						// every character up to and including the space, so trailing NUL padding
						// is stripped as well before parsing.
						String jsonString = new String(ret).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
						DevCodeInfoRet devCodeInfoRet = parseReply(jsonString);
						// Only Result == 1 counts as success; its Value object travels to the UI
						// thread as msg.obj.
						if (devCodeInfoRet != null
								&& devCodeInfoRet.Result == 1) {
							handler.sendMessage(Message.obtain(handler,
									GET_OK, devCodeInfoRet.Value));
						} else {
							handler.sendEmptyMessage(GET_ERROR);
						}
					} else {
						handler.sendEmptyMessage(GET_ERROR);
					}

				}
				// Thread was created without a Runnable, so this call does nothing further.
				super.run();
			}

		}.start();

	}

	public void sendData(final int iChannelNo) {
		progressDialog.show();
		new Thread() {
			public void run() {
				// Requires a prior successful read; otherwise no request is made and no message is
				// sent.
				if (!TextUtils.isEmpty(deviceId) && devCodeInfo != null) {
					PlayerClient pc = appMain.getPlayerclient();
					int funcID = 2;
					int type = 1;
					// Uses the iChNo field instead of the parameter; the save button passes iChNo,
					// so both hold the same value.
					int channel = iChNo;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Operation", funcID);
					jsonObject.put("Request_Type", type);
					JSONObject valueObject = new JSONObject();
					// Both the main and the sub settings are always sent, whichever stream is
					// currently shown.
					valueObject.put("Channel", channel);
					valueObject.put("M_Audio_Enable", devCodeInfo.M_Audio_Enable);
					valueObject.put("M_Video_FrameRate",
							devCodeInfo.M_Video_FrameRate);
					valueObject.put("M_Video_Quality",
							devCodeInfo.M_Video_Quality);
					valueObject.put("M_Video_Resolution",
							devCodeInfo.M_Video_Resolution);
					valueObject.put("S_Audio_Enable", devCodeInfo.S_Audio_Enable);
					valueObject.put("S_Video_FrameRate",
							devCodeInfo.S_Video_FrameRate);
					valueObject.put("S_Video_Quality",
							devCodeInfo.S_Video_Quality);
					valueObject.put("S_Video_Resolution",
							devCodeInfo.S_Video_Resolution);
					jsonObject.put("Value", valueObject);
					String inputJson = jsonObject.toString();
					Log.d("CallCustomFunc", "" + inputJson);
					byte[] ret = pc.CallCustomFunc(deviceId, 0x10203,
							inputJson.getBytes());
					if (ret != null) {
						String jsonString = new String(ret).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
						DevCodeInfoRet devCodeInfoRet = parseReply(jsonString);
						if (devCodeInfoRet != null
								&& devCodeInfoRet.Result == 1) {
							// On success a toast is shown and the activity closes; on failure it
							// stays open with the edits kept.
							handler.sendEmptyMessage(SET_OK);
						} else {
							handler.sendEmptyMessage(SET_ERROR);
						}
					} else {
						handler.sendEmptyMessage(SET_ERROR);
					}

				}
				super.run();
			}

		}.start();

	}

	@Override
	public void onClick(View v) {
		// Each settings row opens a single-choice dialog whose choice updates devCodeInfo for the
		// current stream and then redraws through initeData.
		switch (v.getId()) {
		case R.id.layout_m_code_2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(StreamArray, CurrentStream,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CurrentStream = which;
							initeData(CurrentStream);
							dialog.dismiss();
						}
					}).show();
			break;

		case R.id.layout_m_code_3:
			// The device supplies the allowed resolution codes, and each code is shown as
			// ResolutionArray[code - 1]. For example, a list {1, 2} with a current resolution of 2
			// gives two names, with the second one preselected.
			if (devCodeInfo == null || devCodeInfo.M_Resolution_List == null) {
				return;
			}
			if (CurrentStream == 0) {
				String[] resolution = new String[devCodeInfo.M_Resolution_List.length];
				for (int k = 0; k < devCodeInfo.M_Resolution_List.length; k++) {
					resolution[k] = ResolutionArray[devCodeInfo.M_Resolution_List[k]-1];
				}
				// If the current resolution is not in the device's list, the first entry is
				// preselected.
				int currentSelect = 0;
				for (int x = 0; x < resolution.length; x++) {
					if (resolution[x].equals(ResolutionArray[devCodeInfo.M_Video_Resolution - 1])) {
						currentSelect = x;
						break;
					}
				}
				new AlertDialog.Builder(this)
						.setSingleChoiceItems(resolution, currentSelect,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Turns the chosen name back into a code by finding its
										// position in ResolutionArray and adding 1. The first
										// matching name wins, and CurrentStream is read again at
										// click time.
										for (int i = 0; i < ResolutionArray.length; i++) {
											if (resolution[which]
													.equals(ResolutionArray[i])) {
												if (CurrentStream == 0) {
													devCodeInfo.M_Video_Resolution = i + 1;
												} else {
													devCodeInfo.S_Video_Resolution = i + 1;
												}
												break;
											}
										}
										initeData(CurrentStream);
										dialog.dismiss();
									}
								}).show();
			} else {
				// The sub stream has its own list of allowed resolutions; without one, no dialog
				// opens.
				if (devCodeInfo.S_Resolution_List == null) {
					return;
				}
				String[] resolution = new String[devCodeInfo.S_Resolution_List.length];
				for (int k = 0; k < devCodeInfo.S_Resolution_List.length; k++) {
					resolution[k] =ResolutionArray[devCodeInfo.S_Resolution_List[k]-1];
				}
				int currentSelect = 0;
				for (int x = 0; x < resolution.length; x++) {
					if (resolution[x].equals(ResolutionArray[devCodeInfo.S_Video_Resolution - 1])) {
						currentSelect = x;
						break;
					}
				}
				new AlertDialog.Builder(this)
						.setSingleChoiceItems(resolution, currentSelect,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										for (int i = 0; i < ResolutionArray.length; i++) {
											if (resolution[which]
													.equals(ResolutionArray[i])) {
												if (CurrentStream == 0) {
													devCodeInfo.M_Video_Resolution = i + 1;
												} else {
													devCodeInfo.S_Video_Resolution = i + 1;
												}
												break;
											}
										}
										initeData(CurrentStream);
										dialog.dismiss();
									}
								}).show();
			}

			break;
		case R.id.layout_m_code_4:
			if (devCodeInfo == null) {
				return;
			}
		
			// Offers frame rates 1 to 25 and stores the list position plus one. A stored rate of
			// 15 preselects index 14, and picking index 9 stores 10.
			String[] frameRateArray = new String[25];
			for (int k = 0; k < frameRateArray.length; k++) {
				frameRateArray[k] = String.valueOf(k + 1);
			}

			int select = 0;
			if (CurrentStream == 0) {
				select = devCodeInfo.M_Video_FrameRate - 1;
			} else {
				select = devCodeInfo.S_Video_FrameRate - 1;
			}

			new AlertDialog.Builder(this)
					.setSingleChoiceItems(frameRateArray, select,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (CurrentStream == 0) {
										devCodeInfo.M_Video_FrameRate = which + 1;
									} else {
										devCodeInfo.S_Video_FrameRate = which + 1;
									}
									initeData(CurrentStream);
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.layout_m_code_5:
			if (devCodeInfo == null) {
				return;
			}
			// Quality is also stored 1-based, so a quality of 3 preselects QualityArray[2].
			int selectQuality = 0;
			if (CurrentStream == 0) {
				selectQuality = devCodeInfo.M_Video_Quality - 1;
			} else {
				selectQuality = devCodeInfo.S_Video_Quality - 1;
			}

			new AlertDialog.Builder(this)
					.setSingleChoiceItems(QualityArray, selectQuality,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (CurrentStream == 0) {
										devCodeInfo.M_Video_Quality = which + 1;
									} else {
										devCodeInfo.S_Video_Quality = which + 1;
									}
									initeData(CurrentStream);
									dialog.dismiss();
								}
							}).show();

			break;
		case R.id.layout_m_code_6:
			if (devCodeInfo == null) {
				return;
			}

			int nAudioSelect = 0;
			if (CurrentStream == 0) {
				// Converts the boolean to a list index: false is 0 and true is 1. The choice is
				// converted back the same way.
				nAudioSelect = devCodeInfo.M_Audio_Enable == true ? 1 : 0;
			} else {
				nAudioSelect = devCodeInfo.S_Audio_Enable == true ? 1 : 0;
			}
			new AlertDialog.Builder(this)
					.setSingleChoiceItems(AudioArray, nAudioSelect,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (CurrentStream == 0) {
										devCodeInfo.M_Audio_Enable = which == 1 ? true
												: false;
									} else {
										devCodeInfo.S_Audio_Enable = which == 1 ? true
												: false;
									}
									initeData(CurrentStream);
									dialog.dismiss();
								}
							}).show();

			break;
		}

	}

	/**
	 * The parameter shadows the field of the same name, and callers pass the field.
	 */
	void initeData(int CurrentStream) {
		tv_stream.setText(StreamArray[CurrentStream]);

		if (devCodeInfo != null) {
			// The channel is shown 1-based: a Channel of 0 is displayed as "1".
			tvCh.setText("" + (devCodeInfo.Channel + 1));
			if (CurrentStream == 0) {
				// Stored codes must lie between 1 and the array length; a code of 0 or a larger
				// one throws ArrayIndexOutOfBoundsException here on the UI thread.
				tv_resolution
						.setText(ResolutionArray[devCodeInfo.M_Video_Resolution - 1]);
				tv_frame.setText("" + devCodeInfo.M_Video_FrameRate);
				tv_image_quality
						.setText(QualityArray[devCodeInfo.M_Video_Quality - 1]);
				tv_audio.setText(AudioArray[devCodeInfo.M_Audio_Enable == false ? 0
						: 1]);
			} else {
				tv_resolution
						.setText(ResolutionArray[devCodeInfo.S_Video_Resolution - 1]);
				tv_frame.setText("" + devCodeInfo.S_Video_FrameRate);
				tv_image_quality
						.setText(QualityArray[devCodeInfo.S_Video_Quality - 1]);
				tv_audio.setText(AudioArray[devCodeInfo.S_Audio_Enable == false ? 0
						: 1]);
			}

		}
	}

	/** The device's reply, or null when it is not JSON, which counts as any other failed reply. */
	private static DevCodeInfoRet parseReply(String jsonString) {
		try {
			// fastjson fills DevCodeInfoRet from the reply; callers then check its Result and pass
			// on its Value.
			return JSON.parseObject(jsonString, DevCodeInfoRet.class);
		} catch (JSONException e) {
			return null;
		}
	}
}
