/*
 * Renders MessageInfo entries as rows with a title, an HTML message body, a time and a "new"
 * marker. Both the marker and the body clear a message's new flag in the application's message
 * list, addressed by row position, so that list and the adapter's list must line up by index. Only
 * a marker click then reloads the adapter from the application list, so the marker disappears at
 * once.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

public class SystemEventAdapter extends BaseAdapter {

	private ArrayList<MessageInfo> nodeList=new ArrayList<>();

	private LayoutInflater inflater;
	Context context;
	private AppMain appMain;

	public SystemEventAdapter(Context context) {
		super();
		this.context = context;
		appMain=(AppMain)context.getApplicationContext();
		inflater = LayoutInflater.from(this.context);
	}

	public List<MessageInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<MessageInfo> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_system_event_item,
					null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_title);
			vh.tvContent = (TextView) convertView.findViewById(R.id.show_txt);
			vh.img = (ImageView) convertView.findViewById(R.id.item_new);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time); 
	
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		MessageInfo node = nodeList.get(position);
		if (node.isNew()) {
			vh.img.setVisibility(View.VISIBLE);
			// The marker listener is attached only on new rows; on other rows the marker is gone
			// and cannot be tapped.
			vh.img.setOnClickListener(this.new ClearItem(position, node
					.getAlarmId()));
		} else {
			vh.img.setVisibility(View.GONE);
		}

		vh.tv.setText(node.getTitle());
		// Message text is parsed as HTML, and the LinkMovementMethod set below makes its links
		// tappable.
		vh.tvContent.setText(Html.fromHtml(node.getMessage()));
		vh.tvContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the message read without refreshing, so the marker stays until the next
				// redraw.
				appMain.getMsgList().get(position).setNew(false);
			}
		});
		vh.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		vh.tvTime.setText(node.getTime());

		return convertView;

	}

	class ClearItem implements View.OnClickListener {

		int position;
		String deviceId;

		public ClearItem(int position, String deviceId) {
			this.position = position;
			this.deviceId = deviceId;
		}

		@Override
		public void onClick(View v) {
			appMain.getMsgList().get(position).setNew(false);
			// Reloads from the application list, which redraws every row and hides this marker.
			setNodeList(appMain.getMsgList());
		}
	}

	class ViewHolder {
		TextView tv, tvContent,tvTime;
		ImageView img;
	}

}
