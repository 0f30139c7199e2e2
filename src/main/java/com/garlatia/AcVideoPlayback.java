package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.FileStartCallback;
import com.garlatia.entity.Show;
import com.landaria.R;
import com.video.h264.DLVideoDecodeThread;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a recording made on this phone ("fileName", an MP4 of JPEG pictures as the live view
 * records it): a reader thread queues the pictures at the recording's pace and
 * DLVideoDecodeThread decodes and shows them.
 */
public class AcVideoPlayback extends Activity implements View.OnClickListener {

	/** codec id of a JPEG picture for the decode thread */
	private static final int CODEC_JPEG = 3;

	/**
	 * The reader thread adds pictures while the decode thread takes them, so the list is
	 * synchronized.
	 */
	private final List<FileStartCallback> frames = Collections.synchronizedList(new ArrayList<FileStartCallback>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DLVideoDecodeThread decodeThread;
	private Thread readThread;
	/**
	 * Written on the UI thread and read by the reader thread, hence volatile.
	 */
	private volatile boolean paused;
	private volatile boolean stopped;
	private Button btnPlay;
	private TextView tvProgress;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_playback);
		fileName = getIntent().getStringExtra("fileName");
		btnPlay = (Button) findViewById(R.id.btn_play_pause);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		btnPlay.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		if (fileName != null) {
			((TextView) findViewById(R.id.title_name)).setText(fileName.substring(fileName.lastIndexOf('/') + 1));
		}
		final Mp4Index index;
		try {
			// Any failure, including a null file name, disables play before any thread starts.
			index = Mp4Index.read(fileName);
		} catch (Exception e) {
			Log.e("AcVideoPlayback", "cannot read " + fileName, e);
			Show.toast(this, R.string.video_open_failed);
			btnPlay.setEnabled(false);
			return;
		}
		decodeThread = new DLVideoDecodeThread(frames, (ImageView) findViewById(R.id.img_video),
				new DLVideoDecodeThread.OnlyFrameDecodeExitListener() {
					@Override
					public void onFrameLoadFinished() {
						// The button is changed only on the main looper.
						handler.post(new Runnable() {
							@Override
							public void run() {
								btnPlay.setEnabled(false);
							}
						});
					}
				});
		decodeThread.start();
		readThread = new Thread("AcVideoPlayback") {
			@Override
			public void run() {
				readFrames(index);
			}
		};
		readThread.start();
	}

	/**
	 * Queues the pictures one by one, each after the time the previous one lasts; once the last one
	 * is queued the decode thread ends when it has shown it.
	 */
	void readFrames(Mp4Index index) {
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(fileName, "r");
			long total = index.duration();
			long time = 0;
			// stopped ends the loop between pictures; the interrupt from onDestroy ends a sleep.
			for (int i = 0; i < index.count() && !stopped; i++) {
				while (paused && !stopped) {
					// Checks every 50 ms while paused; the position and elapsed time are kept.
					Thread.sleep(50);
				}
				// Size and position come from the index; a file shorter than the index ends the
				// read with an EOFException from readFully.
				byte[] data = new byte[index.sizes[i]];
				in.seek(index.offsets[i]);
				in.readFully(data);
				FileStartCallback frame = new FileStartCallback();
				frame.iVideoCodecId = CODEC_JPEG;
				frame.in_pBuffer = data;
				frame.in_dwBufLen = data.length;
				frames.add(frame);
				// The time shown is where this picture starts, not where it ends.
				showProgress(time, total);
				Thread.sleep(index.durationOf(i));
				time += index.durationOf(i);
			}
		} catch (InterruptedException e) {
			// Returns without marking the end, since onDestroy shuts the decode thread down
			// itself.
			return;
		} catch (IOException e) {
			Log.e("AcVideoPlayback", "read " + fileName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w("AcVideoPlayback", "close " + fileName);
				}
			}
		}
		// Reached after the last picture, a read error or a stop.
		if (decodeThread != null) {
			decodeThread.onlyFramesDecodeExit = true;
		}
	}

	void showProgress(final long time, final long total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvProgress.setText(formatTime(time) + " / " + formatTime(total));
			}
		});
	}

	static String formatTime(long ms) {
		long s = ms / 1000;
		// Minutes are not wrapped into hours: 3725000 ms gives "62:05".
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play_pause:
			// The reader checks this only before each picture; one already queued is still shown.
			paused = !paused;
			btnPlay.setText(paused ? R.string.video_play : R.string.video_pause);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the interrupt, so the reader leaves its loop even when the interrupt arrives
		// outside a sleep.
		stopped = true;
		if (readThread != null) {
			readThread.interrupt();
		}
		if (decodeThread != null) {
			decodeThread.isRunning = false;
			decodeThread.shutDownNow();
		}
		super.onDestroy();
	}

	/**
	 * Where the pictures of an MP4 file are and how long each lasts, read from the sample tables of
	 * its first track (stsz, stco or co64, stsc, stts and the time scale in mdhd).
	 */
	static class Mp4Index {
		int[] sizes;
		/**
		 * offsets[i] is where picture i starts in the file, sizes[i] its length in bytes.
		 */
		long[] offsets;
		/** each picture's duration in ms */
		long[] durations;

		int count() {
			return sizes.length;
		}

		long durationOf(int i) {
			return durations[i];
		}

		long duration() {
			long total = 0;
			for (long d : durations) {
				total += d;
			}
			return total;
		}

		static Mp4Index read(String fileName) throws IOException {
			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			try {
				// Only moov is read into memory; the pictures stay in the file and are read by
				// offset.
				byte[] moov = findBox(in, 0, in.length(), "moov");
				if (moov == null) {
					throw new IOException("no moov box");
				}
				byte[] trak = child(moov, "trak");
				byte[] mdia = trak == null ? null : child(trak, "mdia");
				// child(null, ...) gives null, so a missing minf also ends at stbl == null.
				byte[] stbl = mdia == null ? null : child(child(mdia, "minf"), "stbl");
				if (stbl == null) {
					throw new IOException("no sample table");
				}
				// A version 1 mdhd has 8-byte times, which moves the time scale from byte 12 to
				// byte 20.
				byte[] mdhd = child(mdia, "mdhd");
				// version 0: flags, creation, modification, then the time scale
				long timescale = mdhd[0] == 1 ? int32(mdhd, 20) : int32(mdhd, 12);
				Mp4Index index = new Mp4Index();
				byte[] stsz = child(stbl, "stsz");
				// After version and flags: a fixed sample size (0 when sizes differ) and the
				// count; per-picture sizes follow from byte 12 only when it is 0.
				int fixedSize = (int) int32(stsz, 4);
				int count = (int) int32(stsz, 8);
				index.sizes = new int[count];
				for (int i = 0; i < count; i++) {
					index.sizes[i] = fixedSize != 0 ? fixedSize : (int) int32(stsz, 12 + 4 * i);
				}
				long[] chunks;
				byte[] stco = child(stbl, "stco");
				if (stco != null) {
					// stco: entry count at byte 4, then 32-bit chunk offsets.
					chunks = new long[(int) int32(stco, 4)];
					for (int i = 0; i < chunks.length; i++) {
						chunks[i] = int32(stco, 8 + 4 * i);
					}
				} else {
					byte[] co64 = child(stbl, "co64");
					chunks = new long[(int) int32(co64, 4)];
					for (int i = 0; i < chunks.length; i++) {
						// co64 offsets are 64 bits, read as two 32-bit halves, high half first.
						chunks[i] = (int32(co64, 8 + 8 * i) << 32) | int32(co64, 12 + 8 * i);
					}
				}
				// stsc: runs of chunks with the same number of samples, from first_chunk (1-based)
				byte[] stsc = child(stbl, "stsc");
				int runs = (int) int32(stsc, 4);
				// The offsets within a chunk are built from sizes, so stsz must be read first.
				index.offsets = new long[count];
				int sample = 0;
				// A chunk takes the count of the last run whose first_chunk is at or before it:
				// runs (1,4),(3,2) give chunks 0 and 1 four pictures each, and two from chunk 2
				// on.
				for (int chunk = 0; chunk < chunks.length && sample < count; chunk++) {
					int perChunk = 0;
					for (int r = 0; r < runs; r++) {
						if (int32(stsc, 8 + 12 * r) - 1 <= chunk) {
							perChunk = (int) int32(stsc, 12 + 12 * r);
						}
					}
					long offset = chunks[chunk];
					// Pictures of one chunk follow each other, each starting where the previous
					// one ends.
					for (int k = 0; k < perChunk && sample < count; k++) {
						index.offsets[sample] = offset;
						offset += index.sizes[sample];
						sample++;
					}
				}
				// stts: runs of samples with the same duration
				byte[] stts = child(stbl, "stts");
				index.durations = new long[count];
				int entries = (int) int32(stts, 4);
				sample = 0;
				for (int e = 0; e < entries; e++) {
					long n = int32(stts, 8 + 8 * e);
					long delta = int32(stts, 12 + 8 * e);
					// Entries past count are ignored; pictures that no entry covers keep duration
					// 0.
					for (long k = 0; k < n && sample < count; k++) {
						// Converts to ms: delta 3600 at time scale 90000 gives 40 ms; a time scale
						// of 0 gives 40 ms per picture.
						index.durations[sample++] = timescale > 0 ? delta * 1000 / timescale : 40;
					}
				}
				return index;
			} finally {
				in.close();
			}
		}

		/** The payload of the first box of this type between from and to in the file. */
		static byte[] findBox(RandomAccessFile in, long from, long to, String type) throws IOException {
			long pos = from;
			// Walks sibling boxes, each beginning with a 32-bit size and a 4-byte type.
			while (pos + 8 <= to) {
				in.seek(pos);
				long size = in.readInt() & 0xFFFFFFFFL;
				byte[] name = new byte[4];
				in.readFully(name);
				int header = 8;
				// Size 1 means a 64-bit size follows the type; size 0 means the box runs to the
				// end of the range.
				if (size == 1) {
					size = in.readLong();
					header = 16;
				} else if (size == 0) {
					size = to - pos;
				}
				// A size below its header would not move pos forward, so the walk stops.
				if (size < header) {
					break;
				}
				if (type.equals(new String(name, "US-ASCII"))) {
					byte[] payload = new byte[(int) (size - header)];
					in.readFully(payload);
					return payload;
				}
				pos += size;
			}
			return null;
		}

		/** The payload of the first child box of this type, or null. */
		static byte[] child(byte[] box, String type) throws IOException {
			if (box == null) {
				return null;
			}
			int pos = 0;
			while (pos + 8 <= box.length) {
				int size = (int) int32(box, pos);
				String name = new String(box, pos + 4, 4, "US-ASCII");
				// A child claiming under 8 bytes, which includes size 1, or reaching past the
				// parent's end ends the search.
				if (size < 8 || pos + size > box.length) {
					break;
				}
				if (name.equals(type)) {
					byte[] payload = new byte[size - 8];
					System.arraycopy(box, pos + 8, payload, 0, payload.length);
					return payload;
				}
				pos += size;
			}
			return null;
		}

		/**
		 * Big-endian unsigned 32-bit value at pos, as MP4 stores it: bytes 00 00 01 00 give 256.
		 */
		static long int32(byte[] b, int pos) {
			return ((b[pos] & 0xFFL) << 24) | ((b[pos + 1] & 0xFFL) << 16) | ((b[pos + 2] & 0xFFL) << 8)
					| (b[pos + 3] & 0xFFL);
		}
	}
}
