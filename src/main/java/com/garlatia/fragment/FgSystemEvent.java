package com.garlatia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlatia.AppMain;
import com.garlatia.adapter.SystemEventAdapter;
import com.garlatia.entity.MessageInfo;
import com.landaria.R;

import java.util.ArrayList;

/**
 * System message tab of FgAlertEvent: the messages the application keeps in AppMain.getMsgList.
 */
public class FgSystemEvent extends Fragment {

	private View view;
	private AppMain appMain;
	/**
	 * Created together with the view, so it exists by the time onResume runs.
	 */
	SystemEventAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is already attached when onCreate runs.
		appMain = (AppMain) getActivity().getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and reused like the alarm tab; detached from its old parent before it is
		// returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fg_system_event, container, false);
			ListView listView = (ListView) view.findViewById(R.id.lvLive);
			listView.setEmptyView(view.findViewById(R.id.tv_empty));
			adapter = new SystemEventAdapter(getActivity());
			listView.setAdapter(adapter);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// The adapter gets a copy of the message list, not the application's own list.
		super.onResume();
		// Read again on every show, so messages that arrived meanwhile are listed.
		adapter.setNodeList(new ArrayList<MessageInfo>(appMain.getMsgList()));
	}
}
