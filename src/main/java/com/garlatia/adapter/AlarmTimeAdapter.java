/*
 * Edits a list of alarm time ranges. Each row shows start and end EditTexts as "HH:MM:SS", a clear
 * button and, on the last row only, an add button. A TextWatcher on each field parses typed text
 * back into the AlarmTimeInfo at its row, changing that object in place. The buttons keep the list
 * between one and five entries: clear does nothing when one row is left, and add does nothing when
 * exactly five exist. All changes act on the list passed in, so the owner sees them without a
 * callback.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.garlatia.entity.AlarmTimeInfo;
import com.garlatia.entity.Show;
import com.garlatia.entity.Time;
import com.landaria.R;

import java.util.List;

public class AlarmTimeAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<AlarmTimeInfo> nodeList;
	Context context;
	private String SEPARATOR = ":";
	
	public AlarmTimeAdapter(Context context, List<AlarmTimeInfo> nodeList)
	{
		this.context = context;
		this.nodeList = nodeList;
		inflater = LayoutInflater.from(context);
	}
	
	public List<AlarmTimeInfo> getNodeList() {
		return nodeList;
	}
	
	public void setNodeList(List<AlarmTimeInfo> nodeList) {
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
			convertView = inflater.inflate(R.layout.layout_alarm_add_time_item, null);
			vh.tvStart = (EditText) convertView.findViewById(R.id.tv_start);
			vh.imgClear = (Button) convertView.findViewById(R.id.item_clear);
			vh.imgAdd = (Button) convertView.findViewById(R.id.item_add);
			vh.tvEnd = (EditText) convertView.findViewById(R.id.tv_end);
			// Watchers are made once per inflated view, so the position given here only holds
			// until the row is rebound below.
			vh.startAction = new EditorAction(position,true,vh.tvStart);
			vh.endAction = new EditorAction(position,false,vh.tvEnd);
			vh.tvStart.addTextChangedListener(vh.startAction);
			vh.tvEnd.addTextChangedListener(vh.endAction);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Each field keeps one watcher, moved to the row now shown before its text is set.
		vh.startAction.position = position;
		vh.endAction.position = position;
		AlarmTimeInfo node = nodeList.get(position);
		// Setting the text fires the watcher, which parses the same values back into the same
		// entry.
		setText(vh.tvStart,node.getStartTime());
		setText(vh.tvEnd,node.getEndTime());
		vh.imgAdd.setOnClickListener(new AddItem());
		
		vh.imgClear.setOnClickListener(new ClearItem(position));
		
		// Only the last row shows the add button, so new ranges are always appended at the end.
		if(position == (nodeList.size()-1)){
			vh.imgAdd.setVisibility(View.VISIBLE);
			vh.imgAdd.setOnClickListener(new AddItem());
		}else{
			vh.imgAdd.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		Button imgAdd;
		Button imgClear;
		EditText tvStart;
		EditText tvEnd;
		EditorAction startAction;
		EditorAction endAction;
	}
	
	class ClearItem implements View.OnClickListener{
		
		int position;
		
		public ClearItem(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removal is refused while a single entry remains.
			if(nodeList.size()!=1){
				nodeList.remove(position);
				notifyDataSetChanged();
			}
			
		}
		
	}
	
	public void setText(EditText tv,Time date){
		// For example 7, 5 and 0 give "07:05:00".
		tv.setText(intToString(date.hour) + ":" + intToString(date.minute) + ":" + intToString(date.second));
	}
	
	public String intToString(int time){
		return time>9?String.valueOf(time):String.valueOf("0"+time);
	}
	
	class AddItem implements View.OnClickListener{
		
		public AddItem(){
		}

		@Override
		public void onClick(View v) {
			// Adding stops once the list holds exactly five entries.
			if(nodeList.size()!=5){
				nodeList.add(AlarmTimeInfo.createMorningAlarmTimeInfo());
				notifyDataSetChanged();
			}
		}
		
	}
	
	class EditorAction implements TextWatcher{

		int position;
		boolean isStart;
		EditText et;
		String txt;
		
		public EditorAction(int position,boolean isStart,EditText et){
			this.position = position;
			this.isStart = isStart;
			this.et = et;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("onEditorAction", "onEditorAction  start---->" + start + "before---->" + before + "count---->" + count);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(!TextUtils.isEmpty(s)){
				// Only text with exactly three colon-separated parts is applied, e.g. "08:30:00";
				// "08:30" is ignored and the stored value stays.
				String[] txts = s.toString().split(SEPARATOR);
				if(txts==null || txts.length!=3)
					return;
				// toTime changes the existing entry and returns it, so set stores the same object
				// back.
				nodeList.set(position, toTime(txts,nodeList.get(position),isStart));
			}
		}
		
		AlarmTimeInfo toTime(String[] txts,AlarmTimeInfo info,boolean isStart){
			// Parts are limited to two characters, so parsed values are at most 99 and fit in a
			// byte.
			byte time = 0;
			for(int i=0;i<txts.length;i++){
				// An empty or over-long part stops parsing; parts already stored stay, e.g.
				// "09:123:00" sets only the hour to 9.
				if(TextUtils.isEmpty(txts[i]) || txts[i].length()>2)
					break;
				if(isStart){
					if(i==0){
						time = Byte.parseByte(txts[0]);
						// Hours of 24 or more are rejected.
						if(time>=24){
							Show.toast(context, "时间格式有误！");
							return info;
						}
						info.startTime.hour  = time;
					}else if(i==1){
						time = Byte.parseByte(txts[1]);
						// Parts are written one at a time, so "10:75:00" stores hour 10, then
						// shows a toast and leaves the minute and second unchanged.
						if(time>=60){
							Show.toast(context, "时间格式有误");
							return info;
						}
						info.startTime.minute  = time;
					}else{
						time = Byte.parseByte(txts[2]);
						if(time>=60){
							Show.toast(context, "时间格式有误");
							return info;
						}
						info.startTime.second = time;
					}
				}else{
					// End-time fields follow the same checks and write into endTime instead.
					if(i==0){
						time = Byte.parseByte(txts[0]);
						if(time>=24){
							Show.toast(context, "时间格式有误！");
							return info;
						}
						info.endTime.hour  = time;
					}else if(i==1){
						time = Byte.parseByte(txts[1]);
						if(time>=60){
							Show.toast(context, "时间格式有误！");
							return info;
						}
						info.endTime.minute  = time;
					}else{
						time = Byte.parseByte(txts[2]);
						if(time>=60){
							Show.toast(context, "时间格式有误！");
							return info;
						}
						info.endTime.second = time;
					}
				}
			}
			return info;
		}
	}
}
