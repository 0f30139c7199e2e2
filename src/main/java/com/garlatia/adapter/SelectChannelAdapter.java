/*
 * Lists PlayNode entries as a two-level tree of DVRs and their cameras, each row showing a name,
 * an online icon, an expand marker for DVRs and a selection button. Selection lives in each node's
 * selectState: for a camera 0 is off and 1 is on; for a DVR 0 means none, 1 some and 2 all of its
 * cameras. The button's click handler toggles a node, brings its parent or children into line
 * across the application-wide node list, writes the count of selected cameras into the add
 * button's label and redraws. A separate checkbox listener writes favourites to shared preferences
 * or marks nodes to play. setBtnAdd must be called before any button click, since the click
 * handler writes to that view.
 */
package com.garlatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.garlatia.AppMain;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

public class SelectChannelAdapter extends BaseAdapter {

	private Context con;
	private LayoutInflater inflater;
	private List<PlayNode> nodeList;
	private Drawable defaultImg;
	private Drawable offLineDvrImg, onLineDvrImg;
	private Drawable online, offline;
	AppMain appMain;
	public TextView txtName, txtParameters, txtDelete;
	public static TDevNodeInfor info;
	private SharedPreferences.Editor editor;

	int currentPosition;

	private ViewHolder vh = new ViewHolder();
	OnClickItemToAddListener onClickItemToAddListener;

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	boolean isSingleSelect = false;
	boolean isPlayBack = false;
	private TextView btnAdd;

	public TextView getBtnAdd() {
		return btnAdd;
	}

	public void setBtnAdd(TextView btnAdd) {
		this.btnAdd = btnAdd;
	}

	/**
	 * Drawables are loaded once here so getView only swaps cached images; the application context
	 * must be an AppMain or the cast fails.
	 */
	@SuppressLint("HandlerLeak")
	public SelectChannelAdapter(Context con, boolean isSingleSelect) {
		super();
		this.con = con;
		this.isSingleSelect = isSingleSelect;
		inflater = LayoutInflater.from(this.con);
		nodeList = new ArrayList<>();

		defaultImg = con.getResources().getDrawable(R.drawable.list_channel);
		offLineDvrImg = con.getResources().getDrawable(
				R.drawable.list_equipment_dis);
		onLineDvrImg = con.getResources().getDrawable(
				R.drawable.list_equipment);

		appMain = (AppMain) con.getApplicationContext();

		// Editor on the favourites preference file, used by CheckListener to add or drop device
		// IDs.
		editor = con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit();

		Resources re = con.getResources();

		online = re.getDrawable(R.drawable.list_channel);
		offline = re.getDrawable(R.drawable.list_channel_offline);

	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayNode node = nodeList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.channel_list_item, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);

			vh.btnSetting = (Button) convertView.findViewById(R.id.item_select);

			vh.imgThumb = (ImageView) convertView.findViewById(R.id.item_img);
			vh.imgState = (ImageView) convertView.findViewById(R.id.item_img1);

			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		stateSetting(convertView, node, vh.tvName, vh.imgThumb, vh.imgState,
				vh.btnSetting, position);

		// Single-select mode hides the selection button and binds no click handler, so selection
		// state cannot change from this list.
		if (isSingleSelect) {
			vh.btnSetting.setVisibility(View.GONE);
		} else {
			// The listener holds the node rather than the position, so a recycled row acts on the
			// node it currently shows.
			vh.btnSetting.setOnClickListener(new OnClickListstener(node));
		}

		return convertView;
	}

	/**
	 * Row appearance follows node type: DVRs show the expand marker and a three-way button, other
	 * nodes a two-way button and no marker.
	 */
	void stateSetting(View parentView, PlayNode node, TextView name,
			ImageView imgThumb, ImageView imgState, Button btnSetting,
			int position) {
		name.setText("" + node.getName());
		if (node.IsDvr()) {
			imgState.setVisibility(View.VISIBLE);
			if (node.isExanble == true) {
				imgState.setBackgroundResource(R.drawable.list_put_open);
			} else {
				imgState.setBackgroundResource(R.drawable.list_put_away);
			}
			// State 1 draws a DVR with some cameras chosen and 2 one with all chosen, matching
			// what the click handler writes.
			if (node.selectState == 1) {
				btnSetting.setBackgroundResource(R.drawable.list_rabiobox_btn_sel);
			} else if (node.selectState == 0) {
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn);
			} else if (node.selectState == 2) {
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
			}
			if (node.isOnline()) {
				imgThumb.setImageDrawable(onLineDvrImg);
			} else {
				imgThumb.setImageDrawable(offLineDvrImg);
			}

		} else {
			// For a camera, any state other than 1 draws the empty box.
			if (node.selectState == 1) {
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
			} else {
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn);
			}
			imgState.setVisibility(View.INVISIBLE);
			if (node.isOnline()) {
				imgThumb.setImageDrawable(online);
			} else {
				imgThumb.setImageDrawable(offline);
			}
		}
	}

	class ViewHolder {
		TextView tvName;
		Button btnSetting;
		ImageView imgState;
		ImageView imgThumb;

	}

	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The favourite checkbox persists the choice: the device ID becomes a key with an
			// empty value, is removed on uncheck, and commit writes the file synchronously.
			if (buttonView.getId() == R.id.ck_favorite) {
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				// Checking a DVR also marks or unmarks its children in the application list before
				// the node itself is marked.
				if (node.IsDvr()) {
					setChildrenListToChoose(node, isChecked,
							appMain.getNodeList());
				}
				
				if (isChecked) {
					nodeList.get(position).isSelectToPlay = true;
				} else {
					nodeList.get(position).isSelectToPlay = false;
				}
			}
		}

		private void setChildrenListToChoose(PlayNode playNode,
				boolean isChecked, List<PlayNode> NodeList) {
			PlayNode node;
			for (int i = 0; i < NodeList.size(); i++) {
				node = NodeList.get(i);
				// Children are matched by the raw parent and node IDs of the wrapped node info;
				// notifyDataSetChanged redraws once after the whole list is scanned.
				if (node.node.dwParentNodeId == playNode.node.dwNodeId) {
					node.isSelectToPlay = isChecked;
				}
			}
			notifyDataSetChanged();
		}
	}

	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			super();
			this.node = node;
		}

		@Override
		public void onClick(View v) {

			AppMain appMain = ((AppMain) con.getApplicationContext());
			List<PlayNode> NodeList = appMain.getNodeList();
			PlayNode cnode, parentNode;
			// The parent is looked up in this adapter's list, while siblings and children are
			// scanned in the application-wide list.
			parentNode = CommonData.GetCurrentParent(
					node.getNode().dwParentNodeId, nodeList);
			if (node.isCamera()) {
				// Selecting a camera: the parent becomes 2 only if no sibling is still 0,
				// otherwise 1; with three cameras of which two are already on, turning on the
				// third makes the parent 2.
				if (node.selectState == 0) {
					node.selectState = 1;
					boolean isAllSelected = true;
					for (int i = 0; i < NodeList.size(); i++) {
						cnode = NodeList.get(i);
						if (cnode.getParentId().equals(
								parentNode.getNode().dwNodeId)) {
							if (cnode.selectState == 0) {
								isAllSelected = false;
								break;
							}
						}
					}
					if (isAllSelected) {
						parentNode.selectState = 2;
					} else {
						parentNode.selectState = 1;
					}

				} else {
					// Deselecting: the loop scans every sibling and the parent drops to 0 only
					// when none remains at 1; with one of three still on, the parent stays 1.
					node.selectState = 0;
					boolean isAllUnSelected = true;
					for (int i = 0; i < NodeList.size(); i++) {
						cnode = NodeList.get(i);
						if (cnode.getParentId().equals(
								parentNode.getNode().dwNodeId)) {
							if (cnode.selectState == 1) {
								isAllUnSelected = false;
							}
						}
					}
					if (isAllUnSelected) {
						parentNode.selectState = 0;
					} else {
						parentNode.selectState = 1;
					}
				}
			} else {
				// A DVR at 0 or 1 goes to 2 with every child set to 1; a DVR at 2 goes back to 0
				// and all its children are cleared.
				if (node.selectState != 2) {
					node.selectState = 2;
					for (int i = 0; i < NodeList.size(); i++) {
						cnode = NodeList.get(i);
						if (cnode.getParentId().equals(node.getNode().dwNodeId)) {
							cnode.selectState = 1;
						}
					}
				} else {
					node.selectState = 0;
					for (int i = 0; i < NodeList.size(); i++) {
						cnode = NodeList.get(i);
						if (cnode.getParentId().equals(node.getNode().dwNodeId)) {
							cnode.selectState = 0;
						}
					}
				}
			}

			
			
			// Counts selected cameras across the whole application list, not just this adapter's
			// rows; three selected give the label text followed by "(3)".
			int startNum = 0;
			for (int i = 0; i < NodeList.size(); i++) {
				cnode = NodeList.get(i);
				if (cnode.isCamera()) {
					if (cnode.selectState == 1) {
						startNum++;
					}
				}
			}

			// With no camera selected the label shows no count.
			if (startNum != 0) {
				btnAdd.setText(con.getResources().getString(
						R.string.kStartLiveView)
						+ "(" + startNum + ")");
			} else {
				btnAdd.setText(con.getResources().getString(
						R.string.kStartLiveView));
			}
			notifyDataSetChanged();
		}
	}

}
