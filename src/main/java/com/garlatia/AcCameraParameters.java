/*
 * Shows and edits the picture-flip setting of the camera whose id arrives as the "currentId"
 * extra. onCreate starts GetCameraRotateThread, which reads the settings in the background into
 * the shared tCameraParam and then sets the toggle, or closes the screen if the read fails.
 * Tapping the toggle flips iIfPictureFlip in that same object and runs SetCameraRotateThread,
 * which sends the whole object back and closes the screen on success. The time row opens AcDevTime
 * with the same device id.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.Player.Source.TCameraParam;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.landaria.R;

public class AcCameraParameters extends Activity implements View.OnClickListener{

	AppMain appMain;
	String deviceId;
	ToggleButton tgButon;
	ShowProgress showPro;
	TCameraParam tCameraParam;
	View dev_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_camera_parameters);
		appMain = (AppMain) this.getApplication();
		tgButon = (ToggleButton) findViewById(R.id.camera_rotate);
		dev_time = findViewById(R.id.layout_m_time);

		deviceId = getIntent().getStringExtra("currentId");
		
		findViewById(R.id.layout_m_time).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcCameraParameters.this, AcDevTime.class);
				intent.putExtra("currentId", deviceId);
				AcCameraParameters.this.startActivity(intent);
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AcCameraParameters.this.finish();
			}
		});
		
		// Until this read stores a non-null tCameraParam, the toggle's click handler sends nothing
		// because of its null check.
		new GetCameraRotateThread().execute();
		
		tgButon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tCameraParam != null) {
					// Swaps between 0 and 1: 0 becomes 1, and any other value, such as 1 or 2,
					// becomes 0.
					tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip == 0 ? 1 : 0;
					new SetCameraRotateThread().execute();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	class GetCameraRotateThread extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			// The progress dialog is only created here; SetCameraRotateThread reuses the same
			// showPro.
			showPro = new ShowProgress(AcCameraParameters.this);
			showPro.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;
			// A fresh object is filled by CameraGetCameraParam, where a return of 0 means success.
			// Any other code sets the field to null, so later taps send nothing.
			tCameraParam = new TCameraParam();
			if(appMain.getPlayerclient().CameraGetCameraParam(deviceId, tCameraParam) == 0)
				ret = true;
			else 
				tCameraParam = null;
			
			return ret;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			showPro.dismiss();
			if (result) {
				// Only a flip value of 1 shows as checked; 0 or any other value shows unchecked.
				tgButon.setChecked(tCameraParam.iIfPictureFlip == 1 ? true : false);
			} else {
				Show.toast(AcCameraParameters.this, getString(R.string.get_parameters_failed));
				// Without read parameters there is nothing to edit, so the screen closes after the
				// failure toast.
				AcCameraParameters.this.finish();
			}
			super.onPostExecute(result);
		}
	}
	
	class SetCameraRotateThread extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			// showPro is set by GetCameraRotateThread, which always runs before a tap can start
			// this task.
			if (showPro != null)
				showPro.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;
			if (tCameraParam != null) {
				if(appMain.getPlayerclient().CameraSetCameraParam(deviceId, tCameraParam) == 0)
					ret = true;
				else // the device keeps its flip: so do the parameters the next tap sends
					tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip == 0 ? 1 : 0;
			}
			return ret;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			showPro.dismiss();
			if (result) {
				Show.toast(AcCameraParameters.this, getString(R.string.modify_success));
				// A successful write ends the screen, so a second change needs the screen
				// reopened.
				AcCameraParameters.this.finish();
			} else {
				Show.toast(AcCameraParameters.this, getString(R.string.modify_failed));
				// revert the toggle to its previous state
				tgButon.setChecked(!tgButon.isChecked());
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {

	}

}
