/*
 * Lists demo devices from TDemoDevInfo entries with a name, a share name and a thumbnail.
 * Thumbnails are held in two stores: an array indexed by row position, which getView reads, and a
 * map of soft references keyed by string ID that callers fill and query themselves. setNodeList
 * resizes the array to the new list while keeping thumbnails already loaded at the same positions.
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

import com.Player.Source.TDemoDevInfo;
import com.landaria.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPointAdapter extends BaseAdapter {

	Context context;
	/**
	 * Index matches the row position; getView requires its length to cover every position it
	 * draws.
	 */
	public Bitmap[] listMap;
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a found
	 * entry's get may still return null.
	 */
	Map<String, SoftReference<Bitmap>> softMap = new HashMap<String, SoftReference<Bitmap>>();
	private List<TDemoDevInfo> nodeList;
	private LayoutInflater inflater;
	Drawable defaultImg;

	public TestPointAdapter(Context context) {
		super();
		this.context = context;
		nodeList = new ArrayList<>();
		// Zero-length until setNodeList sizes it to a list.
		listMap = new Bitmap[nodeList.size()];
		inflater = LayoutInflater.from(this.context);
		defaultImg = context.getResources().getDrawable(R.drawable.default_img);
	}

	public Bitmap[] getListMap() {
		return listMap;
	}

	/**
	 * location must be below the array's length or an ArrayIndexOutOfBoundsException is thrown;
	 * the array is not grown here.
	 */
	public synchronized void addBitmap(int location, Bitmap map) {
		if (listMap == null)
			listMap = new Bitmap[nodeList.size()];
		listMap[location] = map;
	}

	public synchronized void addBitmap(String id, Bitmap map) {
		// Null bitmaps are dropped rather than stored.
		if (map == null)
			return;
		softMap.put(id, new SoftReference<Bitmap>(map));
	}

	public synchronized SoftReference<Bitmap> getBitmap(String id) {
		if (!softMap.containsKey(id))
			return null;
		else
			return softMap.get(id);
	}

	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public List<TDemoDevInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<TDemoDevInfo> nodeList) {
		this.nodeList = nodeList;
		if (listMap == null)
			listMap = new Bitmap[nodeList.size()];
		// Carry over already loaded thumbnails into an array sized for the new list
		Bitmap[] listTemp = new Bitmap[nodeList.size()];
		for (int i = 0; i < listTemp.length; i++) {
			// The old array may be shorter than the new list, so copying stops at its end; three
			// loaded thumbnails and a five-item list keep indices 0 to 2 and leave 3 and 4 empty,
			// while a two-item list keeps only 0 and 1.
			if (i == listMap.length)
				break;
			if (listMap[i] != null)
				listTemp[i] = listMap[i];
		}
		listMap = listTemp.clone();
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

	int currentNodeId;

	public int getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(int currentNodeId) {
		// Equal IDs return early to avoid a needless redraw.
		if (this.currentNodeId == currentNodeId)
			return;
		this.currentNodeId = currentNodeId;
		notifyDataSetChanged();
	}

	ViewHolder vh = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_play_domo_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvShare = (TextView) convertView.findViewById(R.id.show_share_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_img);

			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		TDemoDevInfo node = nodeList.get(position);
		
		// A missing thumbnail falls back to the default drawable, which also replaces an image
		// left on a recycled view.
		if (listMap[position] != null) {
			vh.img.setImageBitmap(listMap[position]);
		} else {
			vh.img.setImageDrawable(defaultImg);
		}

		vh.tv.setText(node.sDevName);
		vh.tvShare.setText(node.sShareName);
		return convertView;

	}

	class ViewHolder {
		ImageView img;
		TextView tv, tvShare;
	}
}
