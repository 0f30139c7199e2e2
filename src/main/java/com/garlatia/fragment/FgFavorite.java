/*
 * Shows the devices the user marked as favorites and hands a tapped device to a listener. The keys
 * of a private shared preferences file are matched against the device IDs of the application's
 * node list. The view is inflated once and kept between view creations. Each time the view is
 * created, a GetList task runs. The task does the matching off the UI thread and then swaps the
 * result into the adapter and into nodeList, which item clicks index into.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garlatia.AppMain;
import com.garlatia.adapter.FavoriteAdapter;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class FgFavorite extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View view;
	private Activity con;
	private ListView list;
	private List<PlayNode> nodeList;
	private FavoriteAdapter adapter;
	private Button btnMenu;
	private ShowProgress progressDialog;
	public AppMain appMain;
	/**
	 * Name of the preferences file; only its key set is read, each key compared against a device
	 * ID.
	 */
	public static String fileName = "favorite";
	SharedPreferences pref;
	private OnClickItemToAddListener onClickItemToAddListener;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// pref and appMain must be set here because GetList reads both from its background thread.
		con = getActivity();
		pref = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is reused, but a fresh GetList still starts on every call, so favorites
		// reload each time the fragment's view is recreated.
		if (view == null)
			initeView(inflater, container);
		new GetList().execute();
		// A reused view can still be attached to its previous container; Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_favorite, container, false);
		list = (ListView) view.findViewById(R.id.lvLive);
		nodeList = new ArrayList<PlayNode>();
		adapter = new FavoriteAdapter(con, nodeList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);
	}

	private SlidingMenu sm;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "JobFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null)
				sm.showMenu();
			break;
		default:
			break;
		}
	}

	class GetList extends AsyncTask<Void, Void, List<PlayNode>> {
		@Override
		protected List<PlayNode> doInBackground(Void... params) {
			List<PlayNode> nodelist = appMain.getNodeList();
			List<PlayNode> playList = new ArrayList<PlayNode>();

			// For each key, the first node with an equal device ID is taken, so the result follows
			// key-set order, not node order; e.g. keys {"C","A"} with nodes [A,B,C] gives [C,A] or
			// [A,C] and marks both isFavorite. Nodes whose IDs are not keys keep their current
			// flag.
			Object[] keySet = pref.getAll().keySet().toArray();
			String id;
			for (int i = 0; i < keySet.length; i++) {
				for (int j = 0; j < nodelist.size(); j++) {
					id = nodelist.get(j).getDeviceId();
					if (keySet[i].equals(id)) {
						playList.add(nodelist.get(j));
						nodelist.get(j).isFavorite = true;
						Log.i("nodeName", "NodeList.get(j):\t"
								+ nodelist.get(j).getName());
						break;
					}
				}
			}
			return playList;
		}

		@Override
		protected void onPostExecute(List<PlayNode> result) {
			// Runs on the UI thread; nodeList is replaced together with the adapter's list so
			// click positions match the rows shown.
			progressDialog.dismiss();
			nodeList = result;
			adapter.setNodeList(result);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ShowProgress(con);
			progressDialog.setMessage(R.string.loadingText);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(onClickItemToAddListener!= null){
			// position indexes nodeList, the same list the adapter was given in onPostExecute.
			onClickItemToAddListener.playItemNode(nodeList.get(position));
		}
	}

}
