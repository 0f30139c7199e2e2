/*
 * Lists the recordings a record search found, one row per TVideoFile. Each row view carries a
 * ViewHolder as its tag, so a recycled row skips the findViewById lookups.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Player.Source.TVideoFile;
import com.landaria.R;

import java.util.List;

/**
 * Rows of a record search: each recording's file name, its start and end time and its size.
 * Row N is element N of the list handed in, which is kept by reference.
 */
public class SearchAdapter extends BaseAdapter {
	private List<TVideoFile> data;
	private LayoutInflater inflater;
	private Context context;

	public SearchAdapter(Context context, List<TVideoFile> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks for items or views from it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id; ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A row is inflated only when the list has none to recycle.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_record_item, parent, false);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_record_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_record_time);
			vh.tvSize = (TextView) convertView.findViewById(R.id.tv_record_size);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TVideoFile file = data.get(position);
		vh.tvName.setText(file.FileName);
		// Only the start carries a date. The end is shown as hour, minute and second alone, e.g.
		// "... 09:05:00 - 09:35:30".
		vh.tvTime.setText(String.format("%04d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d",
				file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond,
				file.ehour, file.eminute, file.esecond));
		// Byte count rendered as a short size with a unit for the current locale.
		vh.tvSize.setText(Formatter.formatFileSize(context, file.nFileSize));
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvSize;
	}
}
