/*
 * Lists the photos and videos stored in Config.UserImageDir as a grid with thumbnails, and lets
 * the user open or delete them. A background thread rebuilds the static data list and posts
 * INIT_LIST or CREATE_FAILE to a handler on the UI thread. On INIT_LIST the handler builds the
 * adapter over data and starts ImageLoadTask, which fills in thumbnails one by one. Clicks,
 * deletion and thumbnail loading all index data by grid position, so data and the adapter must
 * stay the same length and order. The edit button copies the adapter's selection into data,
 * deletes those files and rescans.
 */
package com.garlatia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.garlatia.AcImageViewer;
import com.garlatia.AcVideoPlayback;
import com.garlatia.AppMain;
import com.garlatia.adapter.ImageAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.MediaListItem;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.LocalFile;
import com.garlatia.utils.Utility;
import com.landaria.R;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgImageList extends Fragment {
	private FragmentActivity con;
	private View view;
	/**
	 * Static and replaced by a new list on every scan; other screens reached with only a position
	 * depend on this order matching the grid.
	 */
	public static List<MediaListItem> data = null;
	/**
	 * Static flag: the directory is scanned again when a view is created while it is true; a
	 * fragment without its grid yet scans in any case.
	 */
	public static boolean isLoadData = true;
	private ImageAdapter adapter;
	private Handler handler;
	/**
	 * Message codes sent from LoadMediaData to MyHandler.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	private GridView list;
	private ProgressDialog dlgBusy;
	private AppMain appMain;
	private Button btnBack;
	private Button btnEdit;
	private boolean isEdit = false;
	private int wigth = 0;
	private int height = 0;
	private SlidingMenu sm;
	ShowProgress showProgress;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null)
			initeView(inflater, container);
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		// Scans when the static flag asks for it, or when no adapter exists yet, as after a failed
		// scan. The flag is cleared at once, before the scan has finished.
		if (isLoadData || adapter == null) {
			loadData();
			isLoadData = false;
		}
		return view;
	}

	protected void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_image_list, container, false);
		// The screen size is passed to ImageAdapter when it is created.
		DisplayMetrics dm = new DisplayMetrics();
		con.getWindowManager().getDefaultDisplay().getMetrics(dm);
		wigth = dm.widthPixels;
		height = dm.heightPixels;
		// Created on the UI thread, so the handler is bound to the main looper and
		// LoadDataThread's messages are handled where views may be touched.
		handler = new MyHandler();
		btnBack = (Button) view.findViewById(R.id.back_btn);
		btnBack.setBackgroundResource(R.drawable.playview_menu);
		btnBack.setOnClickListener(new OnClick());
		btnEdit = (Button) view.findViewById(R.id.menu_btn1);
		btnEdit.setOnClickListener(new OnClick());
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_LIST) {
				// A new adapter is built over the current data on every scan. The grid appears
				// before ImageLoadTask starts, so items first show with a null bmp.
				adapter = new ImageAdapter(con, data, wigth, height);
				if (data.size() == 0) {
					Toast.makeText(con, R.string.none_files, Toast.LENGTH_SHORT)
							.show();
				}
				list = (GridView) view.findViewById(R.id.menu_gridView);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				adapter.setEdit(isEdit);
				dlgBusy.dismiss();
				new ImageLoadTask().execute();
			} else if (msg.what == CREATE_FAILE) {
				// The adapter stays as it was, so with no adapter yet the next onCreateView tries
				// the scan again.
				Toast.makeText(con, "无法创建访问SD卡内容", Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}

	void loadData() {
		// The dialog is built once and reused by later scans; it is not cancelable, so the grid
		// cannot be used until a message dismisses it.
		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(con);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(this.getString((R.string.loading_list)));
			dlgBusy.setMessage(this.getString((R.string.wait_list)));
		}
		dlgBusy.show();
		new LoadDataThread().start();
	}

	class LoadDataThread extends Thread {
		public void run() {
			LoadMediaData();
		}
	};

	public void OpenMp4(String fileName) {
		Intent intent = new Intent(con, AcVideoPlayback.class);
		intent.putExtra("fileName", fileName);
		System.out.println("发过去的的：：~~~！~"+fileName);
		startActivity(intent);
	}

	public void OpenImage(String fileName) {
		System.out.println("文件名：" + fileName);
		Intent it = new Intent(Intent.ACTION_VIEW);

		File f = new File(fileName);
		Uri uri = Uri.fromFile(f);

		it.setDataAndType(uri, "image/*");
		startActivity(it);
	}

	public void AddPicture(Bitmap bmp, String fileName, String des, boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		item.isVideo = isVideo;
		data.add(item);
	}

	public void LoadMediaData() {
		// data is replaced before the directory check, so a failed scan leaves an empty list.
		data = new ArrayList<MediaListItem>();
		if (LocalFile.CreateDirectory(Config.UserImageDir) == false) {
			handler.sendEmptyMessage(CREATE_FAILE);
		} else {
			List<String> files = LocalFile.GetMatchExtFiles(Config.UserImageDir);
			int i = 0;
			for (i = 0; i < files.size(); i++) {
				String fileName = files.get(i);
				// Keeps the text after the last slash, e.g. "/dir/a.jpg" gives "a.jpg", used as
				// the description; bmp stays null until ImageLoadTask sets it.
				String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				Bitmap bmp = null;
				String des = name;
				boolean isVideo = false;
				// Any path containing "mp4" anywhere, e.g. "clip.mp4", is treated as a video.
				if (fileName.contains("mp4")) {
					isVideo = true;
				}
				AddPicture(bmp, fileName, des, isVideo);
			}
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Linear, case-insensitive match on the full path; returns null when nothing matches.
	 */
	public MediaListItem GetItemByName(String fileName) {
		for (int i = 0; i < data.size(); i++) {
			MediaListItem item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName)) {
				return item;
			}
		}
		return null;
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Images open AcImageViewer with only the position; videos open AcVideoPlayback with
			// the file path.
			if(!data.get(position).isVideo){
				Intent it=new Intent(con,AcImageViewer.class);
				it.putExtra("position", position);
				startActivity(it);
			}else{
				OpenMp4(data.get(position).getFileName());
			}
		}
	}

	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Deletes selected files by index; onPostExecute clears data on the UI thread and
			// rescans the directory.
			for (int i = 0; i < data.size(); i++) {
				// Files are deleted but data is not changed inside the loop, so the indexes stay
				// valid.
				if (data.get(i).isSelected) {
					delete(i);
				}
			}
			return true;
		}
		@Override
		protected void onPreExecute() {
			if (showProgress == null)
				showProgress = new ShowProgress(con);
			showProgress.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			Toast.makeText(con, con.getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
			// The grid is emptied first; LoadMediaData then runs here on the UI thread and posts
			// INIT_LIST, which builds a fresh adapter.
			data.clear();
			adapter.notifyDataSetChanged();
			LoadMediaData();
			super.onPostExecute(result);
		}

	}

	/**
	 * Returns File.delete's result, false when the file could not be removed.
	 */
	public boolean delete(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(data.get(position).fileName);
		return file.delete();
	}

	public class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both menu buttons only open the sliding menu when one has been set.
			case R.id.back_btn:
				if(sm!=null){
					sm.showMenu();
				}
				break;
			case R.id.menu_btn:
				if(sm!=null){
					sm.showMenu();
				}
				break;
			case R.id.menu_btn1:
				boolean isselected = false;
				// Copies the selection by index into data, so the adapter's array must not be
				// longer than data. E.g. [false,true] flags item 1 and starts the delete task,
				// while all-false shows a tip instead.
				for (int i = 0; i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:" + adapter.isSelected[i]);
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i])
						isselected = true;
				}
				if (isselected) {
					new ImageDeleteTask().execute();
				} else {
					Toast.makeText(con, R.string.tips_select,Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
		
	}

	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Decoded once per task and shared by every video whose thumbnail cannot be made.
		 */
		Bitmap fallbackBitmap;

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < data.size(); i++) {
				MediaListItem item = data.get(i);
				if (item.isVideo) {
					File file=new File(item.fileName);
					// A video file that no longer exists keeps a null bmp.
					if(file.exists()){
						Bitmap getThumbBmp = ThumbnailUtils.createVideoThumbnail(item.fileName,MediaStore.Video.Thumbnails.MICRO_KIND);
						if (getThumbBmp == null) {
							if (fallbackBitmap == null) {
								fallbackBitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.main_category_record);
							}
							item.bmp = fallbackBitmap;
						} else {
							item.bmp = getThumbBmp;
						}
					}
					
				} else {
					item.bmp = Utility.GetThumbImage(item.fileName);
				}
				// Published after every item so thumbnails appear one at a time rather than all at
				// the end.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// rebinds the cells only: the adapter's notifyDataSetChanged would clear the selection
			list.invalidateViews();
		}
	}

}
