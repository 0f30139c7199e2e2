package com.garlatia.utils;

import android.util.Log;

import com.garlatia.entity.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes the app's own log (device commands and replies) to a file per day under
 * Config.LOG_PATH. Lines are queued by writeLog and written by this thread once it is started;
 * a daemon thread, so it never keeps the app alive.
 */
public class WriteLogThread extends Thread {
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public WriteLogThread() {
		super("WriteLogThread");
		setDaemon(true);
	}

	/**
	 * Queues one line, stamped with the current time.
	 */
	public void writeLog(String text) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and any thread
		// may log.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// The queue is unbounded, so offer never drops a line. Lines queued before start are
		// written once the thread runs.
		lines.offer(time + " " + text);
	}

	@Override
	public void run() {
		while (true) {
			String line;
			try {
				line = lines.take();
			} catch (InterruptedException e) {
				// An interrupt ends the thread, and lines still queued are not written.
				return;
			}
			write(line);
		}
	}

	private void write(String line) {
		File dir = new File(Config.LOG_PATH);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w("WriteLogThread", "cannot create " + Config.LOG_PATH);
			return;
		}
		// The day is taken at write time, so a line queued before midnight may land in the next
		// day's file.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		Writer writer = null;
		try {
			// Opened to append and closed for every line, so nothing stays buffered.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "log_" + day + ".txt"), true), "UTF-8");
			writer.write(line);
			writer.write("\n");
		} catch (Exception e) {
			Log.w("WriteLogThread", "write: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
