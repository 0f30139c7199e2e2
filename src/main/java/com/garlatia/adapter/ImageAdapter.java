/*
 * Backs a grid of media thumbnails, each with a video marker and a checkbox. Selection lives in
 * the isSelected array, one flag per position. The overridden notifyDataSetChanged replaces that
 * array with a new all-false one sized to the list, so every ordinary refresh clears the
 * selection. setAllSelected and setEdit refresh without that reset: the first calls the superclass
 * method and the second uses notifyDataSetInvalidated.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.garlatia.entity.MediaListItem;
import com.landaria.R;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<MediaListItem> list;
	public boolean isEdit;
	public static final int SampleSize = 10;
	public boolean[] isSelected;

	public ImageAdapter(Context c, List<MediaListItem> list, int wi, int hei) {
		inflater = LayoutInflater.from(c);
		this.list = list;
		// Sized to the list at construction; setList does not resize it, so after a list swap the
		// array matches the new size only after the next notifyDataSetChanged.
		isSelected = new boolean[list.size()];
		
	}

	public List<MediaListItem> getList() {
		return list;
	}

	public void setList(List<MediaListItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetInvalidated();
	}

	@Override
	public void notifyDataSetChanged() {
		isSelected = new boolean[list.size()];
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.grid_photos, null);
			hold.ck = (CheckBox) convertView.findViewById(R.id.gp_ck);
			hold.img = (ImageView) convertView.findViewById(R.id.gp_img);
			hold.imgVideo = (ImageView) convertView.findViewById(R.id.video_img);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		MediaListItem item = list.get(position);
		if(item.isVideo){
			hold.imgVideo.setVisibility(View.VISIBLE);
		}else{
			hold.imgVideo.setVisibility(View.GONE);
		}
		hold.img.setImageBitmap(item.bmp);
		// The listener for this position is attached before setChecked, so the change event from a
		// recycled checkbox writes the same value back to this position rather than to the one the
		// view showed before.
		hold.ck.setOnCheckedChangeListener(new OclickCBX(position));
		hold.ck.setChecked(isSelected[position]);

		return convertView;
	}

	private class OclickCBX implements CompoundButton.OnCheckedChangeListener {
		private int postion;

		public OclickCBX(int pos) {
			this.postion = pos;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
			// Records the new state under the position fixed when the row was bound.
			isSelected[postion] = ischeck;
		}

	}

	public boolean[] getIsSelected() {
		return isSelected;
	}

	public void setAllSelected(boolean isSelect) {
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = isSelect;
		}
		// refresh without resetting the selection just made
		super.notifyDataSetChanged();
	}

	public void ShowEditState() {
		SetDeleteVisible(true);
	}

	public void ShowFinishState() {
		SetDeleteVisible(false);
	}

	/**
	 * Sets isShowDelete on each item, then refreshes through the override, which also clears the
	 * selection.
	 */
	public void SetDeleteVisible(boolean visible) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isShowDelete = visible;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the parent directory path: /sdcard/pics/a.jpg gives /sdcard/pics, while a bare name
	 * such as a.jpg has no parent and gives null.
	 */
	public String GetPath(String fileName){
		File file = new File(fileName);
		return file.getParent();
	}

	public class HoldView {
		CheckBox ck;
		ImageView img;
		ImageView imgVideo; 
	}
}
