/*
 * Feeds a device strip in which each row shows a node's name, an online or offline marker, a
 * thumbnail, and a background colour that marks the current node. Thumbnails sit in listMap, an
 * array indexed by row position. addBitmap fills one slot and setNodeList rebuilds the array for a
 * new list; both are synchronized on the adapter, so a replacement and a write do not interleave.
 * Rows with no bitmap show the default image.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.entity.PlayNode;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放组件上方的设备列表适配器
 */
public class PlayDeviceAdapter extends BaseAdapter {

	Context context;
	private List<PlayNode> nodeList;
	private LayoutInflater inflater;
	Drawable  defaultImg;
	private ViewHolder vh = null;
	/**
	 * Created lazily by addBitmap or setNodeList, with one slot per node in the list at that
	 * moment.
	 */
	private Bitmap[] listMap;
	String currentNodeId;
	int colorNormal, colorSelector;

	public PlayDeviceAdapter(Context context) {
		this.context = context;
		nodeList = new ArrayList<PlayNode>();
		inflater = LayoutInflater.from(this.context);
		// 默认图片
		defaultImg = context.getResources().getDrawable(
				R.drawable.default_img);
		colorNormal = context.getResources().getColor(R.color.select_item_bg);
		colorSelector = context.getResources().getColor(
				R.color.select_item_bg_h);
	}

	public synchronized void addBitmap(int id, Bitmap map) {
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		// The id is a row position in the array.
		listMap[id] = map;
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public synchronized void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		// Bitmaps carry over by index up to the shorter of the two lengths. With 4 old slots and 2
		// new nodes, the first 2 are kept; with 6 new nodes, the first 4 are copied and the last 2
		// stay empty until addBitmap fills them.
		Bitmap[] listTemp = new Bitmap[nodeList.size()];
		for (int i = 0; i < listTemp.length; i++) {
			if (i == listMap.length)
				break;
			if (listMap[i] != null) {
				listTemp[i] = listMap[i];
			}
		}
		// The clone is a fresh array holding the same references; the redraw then shows the kept
		// thumbnails.
		listMap = listTemp.clone();
		notifyDataSetChanged();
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

	public String getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(String currentNodeId) {
		// Null-safe comparison: the list is redrawn only when the id actually changes, including a
		// change from or to null.
		if (this.currentNodeId == null ? currentNodeId != null
				: !this.currentNodeId.equals(currentNodeId)) {
			this.currentNodeId = currentNodeId;
			notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.layout_play_device_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_img);
			vh.img_state = (ImageView) convertView
					.findViewById(R.id.item_img_state);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		PlayNode node = nodeList.get(position);
		vh.img_state.setBackgroundResource(node.isOnline() ? R.drawable.img_state_online : R.drawable.img_state_offline);
	
		// A null slot, whether no bitmap has arrived yet or the slot was dropped by setNodeList,
		// falls back to defaultImg.
		Bitmap map = listMap[position];
		if (map == null) {
			vh.img.setImageDrawable(defaultImg);
		} else {
			vh.img.setImageBitmap(map);
		}
		vh.tv.setText(nodeList.get(position).getName());
		// Only the row whose node id equals currentNodeId gets the selected colour; every other
		// row is reset to the normal colour, which also clears the highlight on recycled views.
		if (currentNodeId != null && currentNodeId.equals(node.node.dwNodeId)) {
			vh.img.setBackgroundColor(colorSelector);
		} else {
			vh.img.setBackgroundColor(colorNormal);
		}
		return convertView;

	}

	class ViewHolder {
		TextView tv;
		ImageView img;
		ImageView img_state;
	}

}
