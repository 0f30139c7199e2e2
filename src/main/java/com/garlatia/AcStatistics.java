/*
 * Shows the app's data usage for the current session and for the day, month and whole history, and
 * lets the user reset these figures. Each shown total is the stored value plus the session count
 * from AppMain. changeValue turns byte counts into K or M text. The clear button asks for
 * confirmation, then cleanAllData sets the stored totals and the AppMain counter to zero.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlatia.utils.SharedPrefsUtil;
import com.landaria.R;

/**
 * 展示APP 使用流量
 */

public class AcStatistics extends Activity implements View.OnClickListener {

	TextView tv_data;
	TextView tv_data_today;
	TextView tv_data_month;
	TextView tv_data_history;
	Button clearBtn;
	AppMain appMain;

	public static final String STATISTICS = "data_statistics";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_data_statistics);
		appMain = (AppMain) getApplicationContext();
		tv_data = (TextView) findViewById(R.id.tv_data);
		tv_data_today = (TextView) findViewById(R.id.tv_data_today);
		tv_data_month = (TextView) findViewById(R.id.tv_data_month);
		tv_data_history = (TextView) findViewById(R.id.tv_data_history);
		long correntData = appMain.getDataCount();
		tv_data.setText(changeValue(correntData));
		// Each total is read from its own key with a default of 0, so when nothing is stored only
		// the session figure appears.
		tv_data_today.setText(changeValue(SharedPrefsUtil.getLongValue(this, "day_data", 0L)+correntData));
		tv_data_month.setText(changeValue(SharedPrefsUtil.getLongValue(this, "month_data", 0L)+correntData));
		tv_data_history.setText(changeValue(SharedPrefsUtil.getLongValue(this, "history_data", 0L)+correntData));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Also resets the session counter in AppMain, otherwise the next opening would add the old
	 * session count back; the labels show a plain "0" rather than changeValue's "0K".
	 */
	public void cleanAllData(){
		SharedPrefsUtil.putValue(this,"day_data",0L);
		SharedPrefsUtil.putValue(this,"month_data",0L);
		SharedPrefsUtil.putValue(this,"history_data",0L);
		tv_data.setText(String.valueOf(0));
		tv_data_today.setText(String.valueOf(0));
		tv_data_month.setText(String.valueOf(0));
		tv_data_history.setText(String.valueOf(0));
		appMain.setDataCount(0L);
	}

	/**
	 * 转化成大小
	 * @param value
	 * @return
     */
	String changeValue(long value){
		// Divides by 1024 and truncates to whole K, e.g. 500000 bytes gives 488K, and anything
		// under 1024 bytes gives 0K.
		long data = (long) (value/1024.0);//转化成K
		String ret = "";
		// Above 1024K an exact multiple prints whole megabytes, e.g. 3145728 bytes is 3072K and
		// gives 3M; other values get one decimal in the default locale, e.g. 1536K gives 1.5M.
		if (data>1024){//如果是M级别
			if(data%1024==0)
				ret = data/1024+"M";
			else
				ret = String.format("%.1f", data/1024.0)+"M";
		}else if(data==1024){
			ret = "1M";
		}else
			ret = data+"K";
		return ret;
	}

	//清空流量统计对话框
	public void showDeleteDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cleanAllData();
			}
		});
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}

}
