/*
 * Shows the favourite nodes, with a clear icon on each row. Clearing removes the device id key
 * from the FgFavorite.fileName preferences. Only when that commit succeeds does it drop the row
 * and reset isFavorite on every node with the same device id in the application's node list,
 * keeping the three in step.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgFavorite;
import com.landaria.R;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	Context context;
	private AppMain appMain;
	private LayoutInflater inflater;
	private List<PlayNode> nodeList;
	private SharedPreferences.Editor editor;

	public FavoriteAdapter(Context context, List<PlayNode> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		appMain = (AppMain) context.getApplicationContext();
		inflater = LayoutInflater.from(this.context);
		editor = context.getSharedPreferences(FgFavorite.fileName,
				Context.MODE_PRIVATE).edit();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Nothing is redrawn here; the caller must call notifyDataSetChanged after replacing the list.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_favorite_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_clear);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PlayNode node = nodeList.get(position);
		// A new listener captures this row's position and device id each time the row is bound, so
		// a recycled view clears the item it now shows.
		vh.img.setOnClickListener(new ClearItem(position, node.getDeviceId()));
		vh.tv.setText(node.getName());

		return convertView;

	}

	class ViewHolder {
		TextView tv;
		ImageView img;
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
			String name = nodeList.get(position).getName();
			String id = nodeList.get(position).getDeviceId();
			Log.w("name", "name------------>" + name + ";id----------->" + id);
			// The key is removed by the id captured at bind time, while the application list is
			// matched by the id read at that position now.
			editor.remove(deviceId);
			// If the commit fails, the row and the flags stay as they are.
			if (editor.commit()) {
				nodeList.remove(position);
				List<PlayNode> list = appMain.getNodeList();
				for (int i = 0; i < list.size(); i++) {
					PlayNode playNode = list.get(i);
					// Every node with a matching id is reset, so repeated entries for one device
					// are all cleared.
					if (id.equals(playNode.getDeviceId())) {
						appMain.getNodeList().get(i).isFavorite = false;
					}
				}

				notifyDataSetChanged();
			}

		}

	}

}
