/*
 * Backs a list of PlayNode rows, each drawn in one of three ways: a folder with its child count, a
 * DVR with an expand marker, or a channel, with a thumbnail picked by online state. The favourite
 * checkbox is kept in two places at once: the node's isFavorite flag and a key in the preferences
 * file named by FgFavorite.fileName, which getView reads back to set the box. A click on a row's
 * thumbnail hands the node's children to the OnClickItemToAddListener for playback. A click on the
 * setting button opens AcAddDir or AcModifyDevice through fgListManager, so the result returns to
 * that fragment. The hander field opens AcModifyDevice from a message, reading the connection mode
 * and channel from the static info.
 */
package com.garlatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.garlatia.AcAddDir;
import com.garlatia.AcModifyDevice;
import com.garlatia.AppMain;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理适配器
 */
public class DeviceManagerAdapterNew extends BaseAdapter {

	/**
	 * Shared by every adapter instance; the handler reads its iConnMode and iChNo when it opens
	 * the device editor, so it must be filled before a GET_OK message is sent.
	 */
	public static TDevNodeInfor info;
	private Context con;
	public static final int MODIFY_DIR_SUCCESS = 4;
	public static final int MODIFY_DIR_FIALED = 5;
	/**
	 * Message codes handled by hander: GET_OK opens the editor and GET_FAIL shows an error toast,
	 * and both dismiss pdLoading first.
	 */
	private final int GET_OK = 2;
	private final int GET_FAIL = 3;

	/* 存储节点信息 */
	private List<PlayNode> nodeList;
	private Drawable defaultImg;
	private Drawable cameraOffline;
	private Drawable offLineDvrImg;
	private Drawable onLineDvrImg;
	public TextView txtName;
	public TextView txtDelete;
	public TextView txtParameters;
	int currentPosition;
	/* 是否是DVR下面的子节点 */
	public boolean parentIsDvr = false;

	private boolean showSelecter = false;
	AppMain appMain;
	/* 存储收藏的设备的配置文件 */
	private SharedPreferences favorites;
	private SharedPreferences.Editor editor;
	/**
	 * Scratch holder overwritten on each getView call; every row keeps its own holder in its view
	 * tag, so this field only points at the row bound last.
	 */
	private ViewHolder vh = new ViewHolder();
	/* 加载等待对话框 */
	private ShowProgress pdLoading;
	/* 上面图片的显示方面 */
	private Drawable online, offline;

	FgMkListManager fgListManager;

	@SuppressLint("HandlerLeak")
	public DeviceManagerAdapterNew(Context con, FgMkListManager fgListManager) {
		this.fgListManager = fgListManager;
		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		defaultImg = con.getResources().getDrawable(R.drawable.list_channel);
		cameraOffline = con.getResources().getDrawable(
				R.drawable.list_channel_offline);
		offLineDvrImg = con.getResources().getDrawable(
				R.drawable.list_equipment_dis);
		onLineDvrImg = con.getResources().getDrawable(R.drawable.list_equipment);

		appMain = (AppMain) this.con.getApplicationContext();
		// Writer and reader for the same favourites file: the CheckListener writes through editor
		// and getView reads through favorites.
		editor = con.getSharedPreferences(FgFavorite.fileName,
				Context.MODE_PRIVATE).edit();
		favorites = con.getSharedPreferences(FgFavorite.fileName,
				Context.MODE_PRIVATE);

		Resources re = con.getResources();
		online = re.getDrawable(R.drawable.camera_online);
		offline = re.getDrawable(R.drawable.camera_offline);
		// A Drawable draws within its bounds, which start empty; sizing them to the intrinsic size
		// here lets these be drawn without further setup.
		online.setBounds(0, 0, online.getIntrinsicWidth(),
				online.getIntrinsicHeight());
		offline.setBounds(0, 0, offline.getIntrinsicWidth(),
				offline.getIntrinsicHeight());
	}

	OnClickItemToAddListener onClickItemToAddListener;

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show after the
	 * next refresh; redraws at once.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public boolean isShowSelecter() {
		return showSelecter;
	}

	public void setShowSelecter(boolean showSelecter) {
		this.showSelecter = showSelecter;
		notifyDataSetChanged();
	}

	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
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

		// Rows are recycled: a view is inflated and its holder stored in the tag only when
		// convertView is null, otherwise the holder comes back from the tag, and every row field
		// is then rebound below so no state from an earlier position remains.
		PlayNode node = nodeList.get(position);
		if (convertView == null) {

			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item_new,
					null);

			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.btnSetting = (Button) convertView
					.findViewById(R.id.item_stting);
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.item_img);
			vh.imgState = (ImageView) convertView.findViewById(R.id.item_img1);
			vh.ckFavorite = (CheckBox) convertView.findViewById(R.id.ck_favorite);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Both views share one click class; OnClickListstener tells them apart by view id, playing
		// the children for the thumbnail and opening an editor for the button.
		vh.btnSetting.setOnClickListener(new OnClickListstener(node));
		vh.imgThumb.setOnClickListener(new OnClickListstener(node));
		// A device or channel can be marked favourite (a key in the favorite preferences); a
		// folder cannot.
		vh.ckFavorite.setOnCheckedChangeListener(null);
		// The listener was detached just above, so this setChecked cannot fire a recycled row's
		// old CheckListener, which would write the state into the preferences for the position
		// that row showed before.
		vh.ckFavorite.setChecked(favorites.contains(String.valueOf(node.getDeviceId())));
		// The listener keeps the position, not the node, and looks the node up in nodeList only
		// when the box changes.
		vh.ckFavorite.setOnCheckedChangeListener(new CheckListener(position));
		vh.ckFavorite.setVisibility(node.IsDirectory() ? View.GONE : View.VISIBLE);

		if (node.IsDirectory()) {
			// For example, a folder named Home with 3 children shows as Home(3).
			vh.tvName.setText(node.getName() + "(" + node.getChildrenCount()
					+ ")");
			// A folder shows no thumbnail and no marker, as a new row does.
			vh.imgThumb.setImageDrawable(null);
			// Resource 0 clears the background, removing any DVR marker left over from a recycled
			// row.
			vh.imgState.setBackgroundResource(0);
			vh.imgState.setVisibility(View.VISIBLE);
		} else {
			stateSetting(convertView, node, vh.tvName, vh.imgThumb,
					vh.imgState, position);
		}

		return convertView;
	}

	/**
	 * 图片和设备节点状态的设置
	 * 
	 * @param node
	 * @param name
	 * @param imgThumb
	 * @param imgState
	 */
	void stateSetting(View parentView, PlayNode node, TextView name,
			ImageView imgThumb, ImageView imgState, final int position) {

		// Devices and channels show only the plain name, without the count suffix that folders
		// get.
		StringBuilder strBuf = new StringBuilder();
		strBuf.append(node.getName());
		name.setText(strBuf.toString());

		// A DVR shows a visible marker whose image follows isExanble (open or put away) and a DVR
		// thumbnail. Any other node hides the marker with INVISIBLE, which keeps its layout space,
		// and shows a channel thumbnail. In both cases the online or offline image is chosen by
		// isOnline().
		if (node.IsDvr()) {
			imgState.setVisibility(View.VISIBLE);
			if (node.isExanble) {
				imgState.setBackgroundResource(R.drawable.list_put_open);
			} else {
				imgState.setBackgroundResource(R.drawable.list_put_away);
			}
			if (node.isOnline()) {
				imgThumb.setImageDrawable(onLineDvrImg);
			} else {
				imgThumb.setImageDrawable(offLineDvrImg);
			}
		} else {
			imgState.setVisibility(View.INVISIBLE);
			if (node.isOnline()) {
				imgThumb.setImageDrawable(defaultImg);
			} else {
				imgThumb.setImageDrawable(cameraOffline);
			}
		}
	}

	private LayoutInflater inflater;
	/**
	 * Handles checkbox changes for one position. The favourite box updates the node flag and the
	 * preferences; any other box marks the node for playback, first spreading the mark to a DVR's
	 * children.
	 */
	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		public void onCheckedChanged(CompoundButton view, boolean isChecked) {

			if (view.getId() == R.id.ck_favorite) {// 如果收藏CheckBox改变
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					// Only the presence of the key matters, since getView checks it with contains;
					// the commit below writes it synchronously before returning.
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				// A DVR passes its new state to its channels across the whole application list,
				// not just the rows held here.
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

		/**
		 * Scans every node in the given list and sets isSelectToPlay on those whose parent id
		 * matches this node's id; for a DVR with node id 7, each node whose dwParentNodeId is 7
		 * takes the new state. The redraw afterwards shows the change.
		 */
		private void setChildrenListToChoose(PlayNode playNode,
				boolean isChecked, List<PlayNode> NodeList) {
			for (int i = 0; i < NodeList.size(); i++) {
				PlayNode node = NodeList.get(i);
				if (node.node.dwParentNodeId == playNode.node.dwNodeId) {
					node.isSelectToPlay = isChecked;
				}
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Click handler bound to one node at bind time; the same class serves both the thumbnail and
	 * the setting button.
	 */
	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			// Thumbnail: nothing happens when no listener is set; otherwise the node's children
			// from the application list are passed along with the node id. The method then returns
			// before reaching the editor branch.
			if (v.getId() == R.id.item_img) {   
				if (onClickItemToAddListener != null) {
					List<PlayNode> childList = CommonData.GetDevChildrenList(node,appMain.getNodeList());
					onClickItemToAddListener.playAllItemNode(childList, node.node.dwNodeId);
				}
				return;
			}
			// startActivityForResult is called on the fragment, so the result goes to
			// FgMkListManager under its requestCode rather than to this adapter.
			if (node.IsDirectory()) {
				Intent it = new Intent(con, AcAddDir.class);
				it.putExtra("currentId", node.node.dwNodeId);
				it.putExtra("isModify", true);
				fgListManager.startActivityForResult(it, FgMkListManager.requestCode);
			} else {
				Intent it = new Intent(con, AcModifyDevice.class);
				Log.w("modify", "modify:" + node.getName() + ";---->id:"
						+ node.getDeviceId());
				it.putExtra("iConnMode", node.node.iConnMode);
				// The channel of the node (0 for a device), as the handler path sends info.iChNo.
				it.putExtra("iChNo", TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode).iChNo);
				// The editor receives the node id under the key position.
				it.putExtra("position", node.node.dwNodeId);
				fgListManager.startActivityForResult(it, FgMkListManager.requestCode);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				pdLoading.dismiss();// 取消显示加载对话框
				PlayNode node = (PlayNode) msg.obj;
				Intent it = new Intent(con, AcModifyDevice.class);
				Log.w("modify", "modify:" + node.getName() + ";---->id:"
						+ node.getDeviceId());
				it.putExtra("iConnMode", info.iConnMode);
				it.putExtra("iChNo", info.iChNo);
				it.putExtra("position", node.node.dwNodeId);
				con.startActivity(it);
				break;
			case GET_FAIL:
				pdLoading.dismiss();// 取消显示加载对话框
				Show.toast(con, con.getString(R.string.get_parameters_failed));
				break;

			default:
				break;
			}

		};
	};

	class ViewHolder {
		TextView tvName;
		ImageView imgState;
		ImageView imgThumb;
		Button btnSetting;
		CheckBox ckFavorite;
	}
}
