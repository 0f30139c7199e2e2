/*
 * Lets the user pick a time range and a stream for one device or a ticked channel, then searches
 * its recordings off the main thread. onCreateView fills the channel list and sets the range to
 * today from midnight up to now. The date and time pickers edit the shared start and end calendars
 * in place and refresh the buttons. On search, onClick fixes searchId and searchTitle, shows a
 * progress dialog and runs search on a worker thread, which sends its status code to handler. The
 * handler dismisses the progress dialog and then either opens the results screen or shows a toast
 * for the failure.
 */
package com.garlatia.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.garlatia.AcSearchRecordResult;
import com.garlatia.AppMain;
import com.garlatia.adapter.RemoteDevAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.landaria.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Searches the recordings of one device (arguments "currentId", its connection text, and "title")
 * between a start and an end time, on the main or sub stream. The files found are left in the
 * static data for AcSearchRecordResult, which is opened to list them.
 */
public class FgRemoteSearch extends Fragment implements View.OnClickListener {

	/**
	 * Files of the last search; AcSearchRecordResult lists them.
	 */
	public static List<TVideoFile> data = new ArrayList<TVideoFile>();

	/**
	 * Status codes sent from search to the handler. The negative ones are values that
	 * SearchRecFile can return and are passed on unchanged; the others are set here.
	 */
	private static final int SEARCH_FINISH = 2, SEARCH_NODATA = 4, PASSWORDERR = -102, NO_PERMISSION = -111,
			CAMERA_OFFLINE = -112, SEARCH_FAILED = 3;
	/** a device answers at most this many files a request; a full batch means there may be more */
	private static final int BATCH = 256;

	private View view;
	private Button btnStartDate, btnStartTime, btnEndDate, btnEndTime;
	private RadioGroup rgStream;
	/**
	 * Both calendars start at the moment the fragment is built; onCreateView moves start back to
	 * midnight, and the pickers change both in place.
	 */
	private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
	private String deviceId, title;
	/** the channels of the device; the one ticked is searched (none: the device itself) */
	private RemoteDevAdapter devAdapter;
	/**
	 * Set on the UI thread before the worker starts; search and the handler read them.
	 */
	private String searchId, searchTitle;
	private ShowProgress showProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			deviceId = getArguments().getString("currentId");
			title = getArguments().getString("title");
		}
		view = inflater.inflate(R.layout.fg_remote_search, container, false);
		btnStartDate = (Button) view.findViewById(R.id.btn_start_date);
		btnStartTime = (Button) view.findViewById(R.id.btn_start_time);
		btnEndDate = (Button) view.findViewById(R.id.btn_end_date);
		btnEndTime = (Button) view.findViewById(R.id.btn_end_time);
		rgStream = (RadioGroup) view.findViewById(R.id.rg_search_stream);
		btnStartDate.setOnClickListener(this);
		btnStartTime.setOnClickListener(this);
		btnEndDate.setOnClickListener(this);
		btnEndTime.setOnClickListener(this);
		view.findViewById(R.id.btn_search).setOnClickListener(this);
		devAdapter = new RemoteDevAdapter(getActivity());
		// Only the children of the node whose device ID equals currentId are offered; an unknown
		// or missing ID leaves the list empty.
		devAdapter.setNodeList(channels(((AppMain) getActivity().getApplication()).getNodeList()));
		((ListView) view.findViewById(R.id.lv_remote_dev)).setAdapter(devAdapter);
		// By default the search covers today up to now.
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		showTimes();
		return view;
	}

	/** The cameras of the device searched: its channels, or itself when it is a camera. */
	List<PlayNode> channels(List<PlayNode> all) {
		// A linear scan in which the first match wins; GetDevChildrenList is given the same full
		// list to take the children from.
		for (PlayNode node : all) {
			if (deviceId != null && deviceId.equals(node.getDeviceId())) {
				return CommonData.GetDevChildrenList(node, all);
			}
		}
		return new ArrayList<PlayNode>();
	}

	void showTimes() {
		// Dates print as year-month-day with zero padding and times on a 24-hour clock, for
		// example 14:05.
		btnStartDate.setText(String.format("%1$tY-%1$tm-%1$td", start));
		btnStartTime.setText(String.format("%1$tH:%1$tM", start));
		btnEndDate.setText(String.format("%1$tY-%1$tm-%1$td", end));
		btnEndTime.setText(String.format("%1$tH:%1$tM", end));
	}

	void pickDate(final Calendar c) {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// The picker's month is already 0-based, as Calendar expects, so it is stored
				// unchanged; the time of day is kept.
				c.set(year, month, day);
				showTimes();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	void pickTime(final Calendar c) {
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hour, int minute) {
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				// Seconds are cleared so that a picked time is a whole minute.
				c.set(Calendar.SECOND, 0);
				showTimes();
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_date:
			pickDate(start);
			break;
		case R.id.btn_start_time:
			pickTime(start);
			break;
		case R.id.btn_end_date:
			pickDate(end);
			break;
		case R.id.btn_end_time:
			pickTime(end);
			break;
		case R.id.btn_search:
			// Equal times are refused too, because before is strict; a null deviceId makes the
			// search button do nothing.
			if (!start.before(end)) {
				Show.toast(getActivity(), R.string.start_big_end);
			} else if (deviceId != null) {
				// Any button other than the main-stream one, including none checked, selects
				// stream 1.
				final int stream = rgStream.getCheckedRadioButtonId() == R.id.rb_search_main ? 0 : 1;
				final Context context = getActivity().getApplicationContext();
				// An empty selected ID means no channel is ticked, so the device's own ID and the
				// title argument are used.
				boolean picked = devAdapter.getSelectedID().length() > 0;
				searchId = picked ? devAdapter.getSelectedID() : deviceId;
				searchTitle = picked ? devAdapter.getTvName() : title;
				showProgress = new ShowProgress(getActivity());
				showProgress.show();
				new Thread() {
					@Override
					public void run() {
						// The status code travels as the message's what field and is handled on
						// the looper the Handler was created on.
						handler.sendEmptyMessage(search(context, stream));
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

	static Date_Time toDateTime(Calendar c) {
		Date_Time t = new Date_Time();
		t.year = (short) c.get(Calendar.YEAR);
		// Calendar months are 0-based and Date_Time holds them 1-based, so January (0) becomes 1;
		// each value fits its narrowed type.
		t.month = (short) (c.get(Calendar.MONTH) + 1);
		t.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		t.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		t.minute = (byte) c.get(Calendar.MINUTE);
		t.second = (byte) c.get(Calendar.SECOND);
		return t;
	}

	/**
	 * Runs on a worker thread. Asks for the files batch by batch, each from the end of the last file
	 * found, and returns a status code for the handler.
	 */
	int search(Context context, int stream) {
		// The stream is written into the connection text, so swapping every DevStreamNo of the
		// other stream selects the requested one. With stream 0, DevStreamNo=1 becomes
		// DevStreamNo=0; if neither appears, the text is used unchanged.
		String connectInfo = searchId.replace("DevStreamNo=" + (1 - stream), "DevStreamNo=" + stream);
		List<TVideoFile> found = new ArrayList<TVideoFile>();
		PlayerSearchCore searchCore = new PlayerSearchCore(context);
		Date_Time from = toDateTime(start);
		Date_Time to = toDateTime(end);
		int batch;
		try {
			// A request that yields 256 files triggers another one starting from the last file's
			// end; one that yields 100 ends the loop.
			do {
				// Reset for each request, so the loop repeats only when this request alone gave a
				// full batch.
				batch = 0;
				long ret = searchCore.SearchRecFile(connectInfo, from, to, stream, 0, 0, 0);
				Log.d("FgRemoteSearch", "SearchRecFile " + from.hour + ":" + from.minute + " ret=" + ret);
				// Zero or a negative value means the request failed or found nothing.
				if (ret <= 0) {
					// An error on a later batch still leaves the files already found.
					if (!found.isEmpty()) {
						break;
					}
					// Reached only on the first request. These three codes are reported as they
					// are; any other failure is reported as no data.
					if (ret == PASSWORDERR || ret == NO_PERMISSION || ret == CAMERA_OFFLINE) {
						return (int) ret;
					}
					return SEARCH_NODATA;
				}
				TVideoFile file;
				// Files are read one at a time until the core returns null; each one moves from to
				// that file's end time, so the next request starts where the last file ends.
				while ((file = searchCore.Camera_GetNextFile()) != null) {
					found.add(file);
					batch++;
					from = new Date_Time();
					from.year = file.eyear;
					from.month = file.emonth;
					from.day = file.eday;
					from.hour = file.ehour;
					from.minute = file.eminute;
					from.second = file.esecond;
				}
			} while (batch >= BATCH);
		} catch (Exception e) {
			// An exception on any batch discards the files found so far and reports failure.
			Log.e("FgRemoteSearch", "search failed: " + e);
			return SEARCH_FAILED;
		} finally {
			// Runs on every exit, including the early returns inside the loop.
			searchCore.Release();
		}
		// Reached when the first request succeeded but yielded no file.
		if (found.isEmpty()) {
			return SEARCH_NODATA;
		}
		// The static list is replaced only on success, so a failed search leaves the previous
		// results in place. It is written on the worker thread before the status is sent.
		data = found;
		// The stream-adjusted connection text is stored in CommonData along with the files.
		CommonData.VideoDeviceId = connectInfo;
		return SEARCH_FINISH;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, whatever the outcome, even when the fragment is no longer attached.
			if (showProgress != null) {
				showProgress.dismiss();
			}
			// A fragment detached during the search has no activity to show a toast or start a
			// screen, so it stops here.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SEARCH_FINISH:
				// The name shown is searchTitle: the ticked channel's name, or the fragment's
				// title argument.
				startActivity(new Intent(getActivity(), AcSearchRecordResult.class).putExtra("deviceName", searchTitle));
				break;
			case PASSWORDERR:
				Show.toast(getActivity(), R.string.passworderro);
				break;
			case NO_PERMISSION:
				Show.toast(getActivity(), R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
				break;
			case CAMERA_OFFLINE:
				Show.toast(getActivity(), R.string.camera_offline);
				break;
			// SEARCH_NODATA and SEARCH_FAILED both end up here and show the not-found message.
			default:
				Show.toast(getActivity(), R.string.not_found_record);
				break;
			}
		}
	};
}
