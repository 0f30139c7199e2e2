/*
 * Supplies one row per entry of a name array to a list, each row a fresh ChoiceListItemView
 * labelled with that name.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class RadioAdapter extends BaseAdapter{
	private String[] names;
	private Context c;
	public RadioAdapter(Context c,String[] names)
	{
		this.c=c;
		this.names=names;
	}
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is ignored, so rows are never
		// recycled.
		ChoiceListItemView choiceListItemView=new ChoiceListItemView(c, null);
		choiceListItemView.setName(names[position]);
		return choiceListItemView;
	}

}
