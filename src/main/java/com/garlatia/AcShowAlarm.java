/*
 * Shows a single alarm popup built from intent extras (camera name, time, type and channel) and
 * closes it when a countdown ends or a button is pressed. onCreate and onNewIntent both run
 * RefreshData and then initViews, so an alarm that arrives while the page is open replaces the one
 * shown. RefreshData looks up the alarm's camera among the app's nodes. The live button opens
 * AcMain with that node when the client is logged in, or AcLogo when it is not. The static
 * isAlaramOnShowing flag is set on create and cleared when the countdown finishes or the live
 * button is pressed.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.CountDownTextViewHelper;
import com.landaria.R;

import java.util.List;

public class AcShowAlarm extends Activity{

	TextView tv_name,tv_time,tv_type,tv_ch,tv_count;
	Button btn_to_cancel,btn_to_live;

	private PlayNode alarmNode;

	String cameraName;
	int alarmType;
	String alarmTime;
	int alarmChNo;

	private AppMain app;

	/**
	 * Static, so other classes can check whether the page is up; only the countdown's end and the
	 * live button reset it to false.
	 */
	public static boolean isAlaramOnShowing = false;


	private Activity con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_show_alarm);
		con = this;
		app = (AppMain) getApplicationContext();
		isAlaramOnShowing = true;
		RefreshData();
		initViews();



	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so RefreshData reads the new alarm's extras, not the first
		// one's, and initViews shows them.
		setIntent(intent);
		RefreshData();
		initViews();
	}

	/**
	 * Returns the first node whose sNodeName equals nodeName and has a parent id; when no node
	 * matches, a new empty PlayNode comes back instead of null.
	 */
	private PlayNode initNodeInfo(String nodeName){
		// Every camera: the rows of getDvrAndCamera hold a DVR's channels only while it is expanded.
		List<PlayNode> nodes = app.getAllChildNodeList();
		PlayNode tempNode = new PlayNode();
		Log.d("SPECIALTEST","current node list is "+nodes);
		if (nodes.size()>0){
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i).node.sNodeName.equals(nodeName)&&nodes.get(i).getParentId()!=null){
					//用节点id找出节点然后重新组合
					if(nodes.get(i).getName()!=null)
					{
						// A match with a null name is not taken, but the loop still breaks, so the
						// empty PlayNode is returned even if a later node would match.
						tempNode = nodes.get(i);
						Log.d("SPECIALTEST","find alarm node umid = "+tempNode.getName());
					}
					break;
				}

			}

		}
		return tempNode;
	}

	private void RefreshData(){
		Log.d("SPECIALTEST","Here is showing the alarm page~~~ "+isAlaramOnShowing);
		cameraName = getIntent().getStringExtra("cameraName");
		alarmTime = getIntent().getStringExtra("alarmTime");
		// A missing type gives -1, which toMessage maps to the people string; a missing channel
		// gives 0.
		alarmType = getIntent().getIntExtra("alarmType",-1);
		alarmChNo = getIntent().getIntExtra("alarmChNo",0);
		// Without cameraName the previous alarmNode is kept, which matters when onNewIntent
		// delivers an alarm that lacks that extra.
		if(cameraName!=null)
			alarmNode = initNodeInfo(cameraName);
	}
	
	private void initViews(){

		tv_name = (TextView) findViewById(R.id.tv_show_alarm_dev);
		tv_time = (TextView) findViewById(R.id.tv_show_alarm_time);
		tv_type = (TextView) findViewById(R.id.tv_show_alarm_type);
		tv_ch = (TextView) findViewById(R.id.tv_show_alarm_channel);
		tv_count = (TextView) findViewById(R.id.tv_alarm_count);
		btn_to_cancel = (Button) findViewById(R.id.btn_cancel_live_alarm);
		btn_to_live = (Button) findViewById(R.id.btn_to_live_alarm);

		// cameraName is "device channel", split on a space; a name without a space has no channel
		// part.
		String[] nameParts = cameraName.split(" ");
		tv_name.setText(nameParts[0]);

		tv_time.setText(alarmTime);
		tv_type.setText(toMessage(this,alarmType));

		String tempChNo = "Channel: ";
		// A missing or empty second part falls back to the numeric alarmChNo, e.g. "Cam " with channel 2
		// gives "Channel: 2".
		tempChNo+=nameParts.length<2||TextUtils.isEmpty(nameParts[1])?""+alarmChNo:nameParts[1];

		tv_ch.setText(tempChNo);

		// A new helper is built on each initViews call, so every new alarm starts its own
		// countdown; when it finishes, the flag is cleared and the page closes.
		CountDownTextViewHelper timeCountHelp = new CountDownTextViewHelper(tv_count,"",3,1);
		timeCountHelp.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
			@Override
			public void finish() {
				isAlaramOnShowing = false;
				AcShowAlarm.this.finish();
			}
		});
		timeCountHelp.start();

		btn_to_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btn_to_live.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("SPECIALTEST","btn-to-live-------------");
				isAlaramOnShowing = false;
				ClientCore mClient = ClientCore.getInstance();
				Intent it = null;
				// When logged in, AcMain opens only if a node was found, otherwise the page just
				// closes; when not logged in, AcLogo opens whatever the node.
				if (mClient != null && mClient.IsLogin() == true) {
					if(alarmNode!=null&&alarmNode.node!=null)
					{
						it = new Intent(con,AcMain.class);
						it.putExtra("alarmNode",alarmNode);
					}
				} else {
					it = new Intent(con, AcLogo.class);

				}
				if(it!=null)
				{
					// Both possible targets receive isAlarmCalling set to true.
					it.putExtra("isAlarmCalling",true);
					startActivity(it);
				}

				finish();
			}
		});
	}

	/**
	 * Maps alarm type codes to string resources; any code not listed, including -1 and 0, reaches
	 * the last branch and gives alarminfo_people.
	 */
	private String toMessage(Context con,int type)
	{
		if(type==3)
		{
			return con.getString(R.string.alarminfo_video_cover);
		}
		else if(type==1)
		{
			return con.getString(R.string.alarminfo_equipment);
		}
		else if(type==4)
		{
			return con.getString(R.string.alarminfo_video_lose);
		}
		else if(type==5)
		{
			return con.getString(R.string.alarminfo_probe);
		}
		else if(type==10)
		{
			return con.getString(R.string.alarminfo_cross_line);
		}
		else if(type==11)
		{
			return con.getString(R.string.alarminfo_area_intrusion);
		}
		else if(type==12)
		{
			return con.getString(R.string.alarminfo_area_in);
		}
		else if(type==13)
		{
			return con.getString(R.string.alarminfo_area_out);
		}
		else if(type==14)
		{
			return con.getString(R.string.alarminfo_object_forget);
		}
		else if(type==15)
		{
			return con.getString(R.string.alarminfo_object_pickup);
		}
		else if(type==2)
		{
			return con.getString(R.string.alarminfo_move);
		}
		else
		{
			return con.getString(R.string.alarminfo_people);
		}
	}
}
