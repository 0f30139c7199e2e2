/*
 * Shows PlayNode devices as rows with a name and a checkbox, and keeps a single selection by
 * device ID. Tapping a row's checkbox stores that node's device ID and name in the adapter and
 * redraws the list, so every row re-derives its checked state from the stored ID. Callers read the
 * choice back through getSelectedID and getTvName.
 */
package com.garlatia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlatia.entity.PlayNode;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteDevAdapter extends BaseAdapter {
	public List<PlayNode> nodeList = new ArrayList<>();
	String tvName,tvType;
	Activity context;
	/**
	 * Starts empty and is overwritten only by a checkbox click.
	 */
	String selectedID="";
	private LayoutInflater inflater;
	public RemoteDevAdapter(Activity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}
	
	public String getSelectedID() {
		return selectedID;
	}
	
	public String getTvName() {
		return tvName;
	}
	public void setTvName(String tvName) {
		this.tvName = tvName;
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

	/**
	 * Shared holder reference that each getView call reassigns; it carries no state from one row
	 * to the next.
	 */
	ViewHolder vh = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_device_list_item, null);
			vh.tv = (TextView)convertView.findViewById(R.id.txt_device_name);
			vh.ck = (CheckBox)convertView.findViewById(R.id.ck_select);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder)convertView.getTag();
		}
		PlayNode node = nodeList.get(position);
		vh.tv.setText(node.getName());
		// A new listener is attached on each bind so a recycled checkbox acts on its current
		// position, not the one it was inflated for.
		vh.ck.setOnClickListener(this.new PlayItem(position));
		// Checked state is set on both branches so a recycled view never keeps a tick from another
		// row.
		if(selectedID.equals(node.getDeviceId())){
			vh.ck.setChecked(true);
		}else{
			vh.ck.setChecked(false);
		}
		return convertView;
	}
	
	class PlayItem implements View.OnClickListener{
		int position;
		
		public PlayItem(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			selectedID = nodeList.get(position).getDeviceId();
			tvName = nodeList.get(position).getName();
			notifyDataSetChanged();
		}
	}
	
	class ViewHolder {
		TextView tv;
		CheckBox ck;
	}
}
