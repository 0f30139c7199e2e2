/*
 * Shows the recordings found by a remote search, plays one on tap and downloads one on long press.
 * The list comes from the static FgRemoteSearch.data, and the device name arrives as the intent
 * extra "deviceName". A tap hands the file to AcVod through CommonData.VideoFile. A long press
 * runs startDown, whose worker thread streams frames from PlayerDownFileCore into a local file and
 * posts progress back to the UI thread.
 */
package com.garlatia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerDownFileCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;
import com.garlatia.adapter.SearchAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.Show;
import com.garlatia.fragment.FgRemoteSearch;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AcSearchRecordResult extends Activity {
	private TextView tvTitle;
	private Button btnBack;
	private ImageButton btnSearch;
	private ListView lvResult;
	private SearchAdapter adapter;
    /**
     * Static, so the device name set in InitView can be read from OnItemClick and from other
     * classes; each new instance overwrites it.
     */
    public static String title;
    private List<TVideoFile> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_record_result);
		InitView();
	}
	
	public void InitView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClick());
		
		lvResult = (ListView) findViewById(R.id.lvResult);
		// The adapter shows FgRemoteSearch.data, and the data field below is read from the same
		// static field, so list positions from the listeners index the rows shown.
		adapter = new SearchAdapter(AcSearchRecordResult.this, FgRemoteSearch.data);
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(new OnItemClick());
		// A long press downloads the recording.
		lvResult.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDown(data.get(position));
				return true;
			}
		});
		
		title = getIntent().getStringExtra("deviceName");
		if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
		// Assigned after the listeners are attached; this works because they read data only when a
		// row is clicked.
		data = FgRemoteSearch.data;
	}
	
	/**
	 * Runs on its own thread because the loop blocks until the whole file has been read. The file
	 * is saved under its name in Config.UserVideoDir, its progress shown meanwhile.
	 */
	public void startDown(final TVideoFile tVideoFile){
		// Not cancelable, so the dialog stays up until the worker thread dismisses it at the end
		// of the run.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle(tVideoFile.FileName);
		progress.setMax(100);
		progress.setCancelable(false);
		progress.show();
		// The directory and the name are joined by plain concatenation, so the path is only right
		// if Config.UserVideoDir ends with a separator.
		final File file = new File(Config.UserVideoDir + tVideoFile.FileName);
		new Thread(){
			public void run() {
		    	PlayerDownFileCore playerDownFileCore=new PlayerDownFileCore(CommonData.VideoDeviceId);
		    	// A non-zero return is treated as a started download; zero leads to the branch
		    	// that logs the client's last error.
		    	int ret  = playerDownFileCore.StartDownFile(tVideoFile.FileName, tVideoFile.nFileSize, 0,new TDateTime(),new TDateTime());
				boolean saved = false;
				if(ret != 0)
				{
		            // Spins without pause until CurrentDownSize reaches AllFileSize, writing each
		            // frame to the file.
		            try {
		            	// Creates the target folder first, because opening the stream fails when
		            	// the folder does not exist yet.
		            	file.getParentFile().mkdirs();
		            	FileOutputStream out = new FileOutputStream(file);
		            	try {
				            while(playerDownFileCore.CurrentDownSize < playerDownFileCore.AllFileSize)
				            {
				                TDownFrame mFrame = playerDownFileCore.GetDownFileData();
				                if(mFrame!=null&&mFrame.iData!=null) {
				                	out.write(mFrame.iData);
				                	// 100L keeps the product in long arithmetic before the
				                	// division, e.g. 512 of 2048 bytes gives 25; the result is
				                	// final so the Runnable can read it.
				                	final int percent = (int) (100L * playerDownFileCore.CurrentDownSize / playerDownFileCore.AllFileSize);
				                	runOnUiThread(new Runnable() {
				                		public void run() {
				                			progress.setProgress(percent);
				                		}
				                	});
				                }
				            }
				            // Reached once the loop ends, so when AllFileSize is not above
				            // CurrentDownSize the loop never runs and an empty file still counts
				            // as saved.
				            saved = true;
		            	} finally {
		            		// Closed in finally so a failed write does not leave the stream open;
		            		// the IOException then reaches the catch and saved stays false.
		            		out.close();
		            	}
		            } catch (IOException e) {
		            	Log.e("StartDownFile", "saving " + file + " failed", e);
		            }
				}else {
					AppMain appMain = (AppMain) getApplicationContext();
					Log.e("StartDownFile", "StartDownFile Failed:"+appMain.getPlayerclient().GetLastErrorEx());
				}
				// Runs on both the success and the failure path, after the file has been closed.
				playerDownFileCore.StopDownFile();
				// Copied to a final local because the anonymous Runnable cannot read the
				// reassigned saved.
				final boolean ok = saved;
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						Show.toast(AcSearchRecordResult.this, ok ? getString(R.string.video_record_saved, file.getPath())
								: getString(R.string.video_save_failed));
					}
				});
				super.run();
			};
		}.start();
	}
	
	/**
	 * Handles the two header buttons: back finishes the screen, and search calls the activity's
	 * onSearchRequested.
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:
				onSearchRequested();
				break;
			}
			
		}
		
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The chosen file reaches AcVod through the static CommonData.VideoFile; only the
			// device name travels in the intent.
			CommonData.VideoFile = data.get(position);
			Intent intent = new Intent(AcSearchRecordResult.this, AcVod.class);
			intent.putExtra("deviceName", title);
			startActivity(intent);
			
		}
		
	}

}
