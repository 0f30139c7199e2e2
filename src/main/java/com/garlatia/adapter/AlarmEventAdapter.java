/*
 * Lists alarm messages, each row showing a device-name label, an alarm-type label and a time, plus
 * a picture button and a "new" marker shown only when they apply. Tapping any of a row's three
 * controls runs PlayItem.onClick. It marks the alarm at that position in the application-wide list
 * as read, saves that list to an XML file in the app's data directory, and rebinds the adapter to
 * it. Depending on its flags it then opens the alarm picture or starts playback of the alarm's
 * device. setNodeList swaps the backing list and refreshes the rows.
 */
package com.garlatia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.garlatia.AcLive;
import com.garlatia.AcMain;
import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.ui.ShowAlarmPic;
import com.garlatia.utils.SaveRecord;
import com.garlatia.utils.SearchMsgThread;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();
	/**
	 * Single holder field reassigned on every getView call, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder vh = null;
	Activity context;
	private String Url;
	private AppMain	 appMain;
	String tvName;
	String tvType;
	public AlarmEventAdapter(Activity context)
	{
		this.context = context;
		// The cast requires the application object to be an AppMain.
		appMain = (AppMain)context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		// Label strings are read once here and prefixed to every row's name and message text.
		tvName=context.getString(R.string.modify_device_name);
		tvType=context.getString(R.string.alarm_type);
	}
	
	public List<MessageInfo> getNodeList() {
		return nodeList;
	}
	
	public void setNodeList(List<MessageInfo> nodeList) {
		this.nodeList = nodeList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the MessageInfo, so callers must look up nodeList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built only for a freshly inflated row and kept in its tag, so recycled rows
		// skip the findViewById lookups.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_alarm_event_item, null);
			vh.view = (FrameLayout) convertView.findViewById(R.id.layout_view);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_play);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
			vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			vh.showPic=(ImageButton) convertView.findViewById(R.id.btn_showpic);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo node = nodeList.get(position);
		// A null or empty small-image URL hides the picture button.
		if (!TextUtils.isEmpty(node.getAlarm_small_image()))
		{
			vh.showPic.setVisibility(View.VISIBLE);
			vh.showPic.setOnClickListener(new PlayItem(position, node.getId(),false,true));
		}
		else
			vh.showPic.setVisibility(View.GONE);
		if (node.isNew())
		{
			vh.newIcon.setVisibility(View.VISIBLE);
			// Both flags false, so tapping the marker only marks the alarm read, saves and
			// refreshes.
			vh.newIcon.setOnClickListener(new PlayItem(position, node.getId(),false,false));
		}
		else
		{
			vh.newIcon.setVisibility(View.GONE);
		}
		// The play control is wired on every row, whatever its image or read state.
		vh.img.setOnClickListener(new PlayItem(position, node.getId(),true,false));
		vh.tv.setText(tvName+node.getName());
		vh.tvMessage.setText(tvType+node.getMessage());
		vh.tvTime.setText(node.getTime());
		return convertView;
	}
	
	class ViewHolder{
		TextView tv;
		TextView tvTime;
		TextView tvMessage;
		ImageView img;
		ImageView newIcon;
		ImageButton showPic;
		FrameLayout view;
	}

	class PlayItem implements View.OnClickListener{
		
		boolean isPlay = false;
		boolean isShow = false;
		int position;
		String deviceId;
		
		public PlayItem(int position,String deviceId,boolean isPlay,boolean isShow){
			this.isPlay = isPlay;
			this.isShow = isShow;
			this.position = position;
			this.deviceId = deviceId;
		}

		@Override
		public void onClick(final View v) {
			// Indexes the application list with the adapter position, so both lists are expected
			// to be in the same order.
			appMain.getAlarmList().get(position).setNew(false);
			SearchMsgThread.ALARM_FILE_PATH = "//data//data//" + context.getPackageName() + "//AlarmList.xml";
			SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
			// Rebinding redraws the rows, so the cleared "new" flag hides the marker.
			setNodeList(appMain.getAlarmList());
			if (isShow)
			{
				Intent it=new Intent(context, ShowAlarmPic.class);
				
				String Url=nodeList.get(position).getAlarm_small_image();
				// The picture activity only starts when the URL is non-null; an empty URL is still
				// passed through.
				if(Url!=null)
				{
					Log.i("test", "pic url = " + Url);
					it.putExtra("PicUrl", Url);
					context.startActivity(it);
				}
				
				
			}
			if (isPlay)
			{
				// Theme 0 plays inside the main activity; other themes open the live view
				if(appMain.getThemeStyle() == 0){
					// In theme 0 the context must be an AcMain or this cast throws.
					AcMain acMain = (AcMain)context;
					List<PlayNode> list = appMain.getAllChildNodeList();
					// Shadows the captured deviceId; only the first node whose sDevId matches is
					// played, and nothing happens when none matches.
					String deviceId = nodeList.get(position).getId();
					for(int i=0;i<list.size();i++){
						PlayNode node = list.get(i);
						if(deviceId.equals(node.node.sDevId)){
							acMain.toPlay(node);
							break;
						}
					}
				}
				else{
						// Other themes skip the lookup and send a minimal node carrying only the
						// device id and name as the "node" extra.
						PlayNode node = new PlayNode();
						TFileListNode tFileListNode = new TFileListNode();
						tFileListNode.sDevId = deviceId;
						tFileListNode.sNodeName = nodeList.get(position).getName();
						node.node = tFileListNode;
						context.startActivity(new Intent(context,AcLive.class).putExtra("node", node));
				}
			}
		}
		
	}
	
}
