/*
 * Displays alarm schedules read-only: each row shows its time ranges as zero-padded "HH:MM~HH:MM"
 * pairs and the weekdays they apply to, with a clear button. The list is held by reference, so the
 * clear button removes entries from the caller's own list. TimesToString and WeeksToString build
 * the two text lines from an AlarmTimeListInfo.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlatia.entity.AlarmTimeListInfo;
import com.garlatia.entity.Time;
import com.landaria.R;

import java.util.List;

public class AlarmShowTimeAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<AlarmTimeListInfo> nodeList;
	Context context;
	private String SEPARATOR = ":";
	
	public AlarmShowTimeAdapter(Context context, List<AlarmTimeListInfo> nodeList)
	{
		this.context = context;
		this.nodeList = nodeList;
		inflater = LayoutInflater.from(context);
	}
	
	public List<AlarmTimeListInfo> getNodeList() {
		return nodeList;
	}
	
	public void setNodeList(List<AlarmTimeListInfo> nodeList) {
		this.nodeList = nodeList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.nodeList.size();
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
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_alarm_show_time_item, null);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.img = (ImageButton) convertView.findViewById(R.id.item_clear);
			vh.tvWeeks = (TextView) convertView.findViewById(R.id.tv_weeks);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// A new listener is attached on every bind, so a recycled row's button always removes the
		// position it now shows.
		vh.img.setOnClickListener(new ClearItem(position));
		AlarmTimeListInfo node = nodeList.get(position);
		vh.tvTime.setText(TimesToString(node));
		vh.tvWeeks.setText(WeeksToString(node));
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTime;
		TextView tvWeeks;
		ImageButton img;
	}
	
	class ClearItem implements View.OnClickListener{
		
		int position;
		
		public ClearItem(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removal happens on the list given to the constructor or setNodeList, so its owner
			// sees the change.
			nodeList.remove(position);
			notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * 转换时间
	 */
	public String TimesToString(AlarmTimeListInfo node) {
		StringBuilder sb = new StringBuilder();
		Time startTime, endTime;
		// Each range is followed by two spaces, e.g. 8:05 to 17:30 gives "08:05~17:30  "; an empty
		// timeList gives "".
		for (int i = 0; i < node.timeList.size(); i++) {
			startTime = node.timeList.get(i).startTime;
			endTime = node.timeList.get(i).endTime;
			sb.append(checkNumber(startTime.hour) + SEPARATOR + checkNumber(startTime.minute)
					+ "~" + checkNumber(endTime.hour) + SEPARATOR
					+ checkNumber(endTime.minute) + "  ");
		}
		return sb.toString();
	}

	public String checkNumber(int number) {
		// Pads values below 10 with a leading zero: 5 gives "05", while 12 is unchanged.
		return number > 9 ? String.valueOf(number) : "0" + number;
	}

	/**
	 * 转换天数
	 */
	public String WeeksToString(AlarmTimeListInfo node) {
		StringBuilder sb = new StringBuilder();
		boolean isEveryDay=true;
		// Index 0 maps to week_1 and index 6 to week_7; a zero entry skips that day and clears the
		// every-day flag.
		for (int i = 0; i < node.weeks.length; i++) {
			if(node.weeks[i]==0)
			{
				isEveryDay=false;
				continue;
			}
			// Non-zero entries past index 6 match no case and add no text.
			switch (i) {
			case 0:

				sb.append(context.getString(R.string.week_1)+"  ");
				break;
			case 1:
				sb.append(context.getString(R.string.week_2)+"  ");
				break;
			case 2:
				sb.append(context.getString(R.string.week_3)+"  ");
				break;
			case 3:
				sb.append(context.getString(R.string.week_4)+"  ");
				break;
			case 4:
				sb.append(context.getString(R.string.week_5)+"  ");

				break;
			case 5:
				sb.append(context.getString(R.string.week_6)+"  ");

				break;
			case 6:
				sb.append(context.getString(R.string.week_7)+"  ");
				break;
			}
		}
		// When no entry is zero, including an empty array, the day list is replaced by the
		// every-day label.
		if(isEveryDay)
		{
			sb.delete(0, sb.length());
			sb.append(context.getString(R.string.week_everyday));
		}
		return sb.toString();
	}
}
