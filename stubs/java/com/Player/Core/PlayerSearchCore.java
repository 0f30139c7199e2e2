/*
 * Stand-in for the SDK's native camera/DVR link. In the real product this
 * class wraps a native library that searches the recordings of a camera or DVR; here it is a
 * plain Java simulation of that library over SimulatedDevice: it opens no socket and starts no
 * process.
 */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Record search on one device channel: SearchRecFile finds a batch of at most 256 recordings,
 * which Camera_GetNextFile then hands out in order.
 */
public class PlayerSearchCore {
	/** most recordings a search hands out */
	public static final int MAX_FILES = 256;

	private final List<TVideoFile> found = new ArrayList<TVideoFile>();
	private int next;

	public PlayerSearchCore(Context context) {
	}

	/**
	 * Searches the recordings of the channel a connect text names, from start to end (the last
	 * three arguments are reserved, 0). Returns the number of recordings in the batch (0 when
	 * none), -102 for a wrong password, -1 when the text names no device.
	 */
	public long SearchRecFile(String connParams, Date_Time start, Date_Time end, int iStreamType, int iReserved1,
			int iReserved2, int iReserved3) {
		synchronized (found) {
			found.clear();
			next = 0;
		}
		SimulatedDevice device = PlayerClient.reach(connParams);
		if (device == null)
			return PlayerClient.lastError;
		List<TVideoFile> files = device.recordings(SimulatedDevice.channelOf(connParams), toMillis(start),
				toMillis(end), MAX_FILES);
		synchronized (found) {
			found.addAll(files);
		}
		return files.size();
	}

	/** The next recording of the last search, or null after the last one. */
	public TVideoFile Camera_GetNextFile() {
		synchronized (found) {
			return next < found.size() ? found.get(next++) : null;
		}
	}

	public void Release() {
		synchronized (found) {
			found.clear();
			next = 0;
		}
	}

	private static long toMillis(Date_Time time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second);
		return c.getTimeInMillis();
	}
}
