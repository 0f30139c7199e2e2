package com.garlatia.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.Mp4RecordInfo;
import com.Player.web.request.ConnectInfo;
import com.garlatia.entity.json.CanvasInfo;
import com.landaria.R;
import com.video.h264.DisplayHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One video window of the live and playback screens. It shows the picture a PlayerCore plays for
 * one device channel (through a DisplayHandler into imgVideo), with the channel name, a state
 * text, a progress circle while connecting and an add button for an empty or stopped window. It
 * takes snapshots (JPEG) and recordings (MP4 of JPEG pictures) of the frames it shows, and switches
 * sound, talk and main/sub stream. States are PlayerCore's: 0 ready, 1 connecting, 2 playing,
 * 3 connect failed, 4 stopped, 10 buffering, negative an error (-102 wrong password).
 */
public class VideoCanvas {
	private static final String TAG = "VideoCanvas";
	private static final int COLOR_NORMAL = 0xFF303030;
	private static final int COLOR_HIGHLIGHT = 0xFF00DDFF;

	/** Picks a device for this window (PlayLayout sets its listener). */
	public Button btnAdd;
	public ImageView imgVideo;
	/** Zoom and drag of the picture while it is magnified */
	public final ZoomDeal deal = new ZoomDeal();
	/** Bounds of this window in its page */
	public CanvasInfo ci = new CanvasInfo();
	/** Name of the device channel shown, null while empty */
	public String Name;
	/** Connect string of the device channel shown, null while empty */
	public String DevId;
	public PlayNode node;
	/** Stream played: 0 main, 1 sub */
	public int stream = 1;
	/** Set when the user stopped this window, so paging does not restart it */
	public boolean tempbCleanLastView;
	/** True while this window is stopping */
	public volatile boolean isStoping;
	public PlayerCore player;

	private final Context con;
	private final View view;
	private final TextView tvName;
	private final TextView tvState;
	private final ProgressBar progress;
	private final FrameDisplay display;
	private Handler refreshListhandler;
	private boolean prepared;
	/** live view, or playback of playStart..playEnd */
	private boolean isLive = true;
	private long playStart;
	private long playEnd;
	private int x, y, width, height;

	private final Handler main = new Handler(Looper.getMainLooper());
	/** a snapshot is asked for and not yet written / waits for a picture */
	private volatile boolean isSnap;
	private volatile boolean snapPending;
	private String snapPath;
	private volatile Mp4Recorder recorder;

	public VideoCanvas(int x, int y, Context con, boolean isScreenScale) {
		this.con = con;
		this.x = x;
		this.y = y;
		view = LayoutInflater.from(con).inflate(R.layout.video_canvas, null);
		imgVideo = (ImageView) view.findViewById(R.id.video_canvas_img);
		tvName = (TextView) view.findViewById(R.id.video_canvas_name);
		tvState = (TextView) view.findViewById(R.id.video_canvas_state);
		progress = (ProgressBar) view.findViewById(R.id.video_canvas_progress);
		btnAdd = (Button) view.findViewById(R.id.video_canvas_add);
		player = new PlayerCore(con);
		display = new FrameDisplay(player, imgVideo);
		setScreenScale(isScreenScale);
	}

	/**
	 * Shows each frame like DisplayHandler, then hands it to a pending snapshot and to the running
	 * recording.
	 */
	class FrameDisplay extends DisplayHandler {
		FrameDisplay(PlayerCore playercore, ImageView imageView) {
			super(playercore, imageView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A recycled bitmap cannot be copied, so it is skipped.
			if (msg.what != 0 && bm != null && !bm.isRecycled()) {
				// A snapshot asked for before any picture was shown takes this frame.
				if (snapPending) {
					saveSnap(bm);
				}
				Mp4Recorder running = recorder;
				if (running != null) {
					running.add(bm);
				}
			}
		}
	}

	/** Runs r on the main thread: now when already there, else posted. */
	private void ui(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			main.post(r);
		}
	}

	public View getView() {
		return view;
	}

	public void setRefreshListhandler(Handler refreshListhandler) {
		this.refreshListhandler = refreshListhandler;
	}

	public void setNode(PlayNode node) {
		this.node = node;
	}

	public PlayNode getNode() {
		return node;
	}

	/**
	 * Makes this window show a device channel. streamType -1 takes the stream of the connect
	 * string (DevStreamNo); isLive false makes Play play back recordings (setPlayBackTime).
	 * route is the folder path of the node.
	 */
	public void Prepare(String name, String deviceId, String route, int streamType, boolean isLive) {
		Name = name;
		DevId = deviceId;
		this.isLive = isLive;
		// With -1 the stream is parsed from the connect string, e.g. from DevStreamNo.
		stream = streamType >= 0 ? streamType : ConnectInfo.changetoConnectInfo(deviceId).DevStreamNo;
		// A null connect string leaves the window empty, and Play does nothing.
		prepared = deviceId != null;
		player.InitParam(deviceId, stream, display);
		Log.d(TAG, "Prepare " + name + " (" + route + ") stream " + stream + (isLive ? " live" : " playback"));
		// Prepare may run off the main thread; the view is only touched there.
		ui(new Runnable() {
			@Override
			public void run() {
				tvName.setText(Name == null ? "" : Name);
			}
		});
	}

	/** The range Play plays back, in ms of the device clock. */
	public void setPlayBackTime(long start, long end) {
		playStart = start;
		playEnd = end;
	}

	/** Device time of the picture shown (the recording position in playback). */
	public long getPlayTime() {
		return player.GetPlayTime();
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlayed() {
		return player.ThreadisTrue;
	}

	public boolean isBuffing() {
		return getState() == PlayerCore.STATE_BUFFERING;
	}

	public int getState() {
		return player.GetPlayerState();
	}

	public void Play() {
		if (!prepared) {
			return;
		}
		// Playback needs setPlayBackTime first, as it plays playStart to playEnd.
		if (isLive) {
			player.Play();
		} else {
			player.PlayBack(playStart, playEnd);
		}
		// The progress circle shows until the state poll reports a state other than connecting or
		// buffering.
		ui(new Runnable() {
			@Override
			public void run() {
				setBtnAddVisible(false);
				setProgressVisible(true);
			}
		});
	}

	/** Stops playing, ending a recording and talk; waits until the player has stopped. */
	public void stop() {
		isStoping = true;
		try {
			// The recording is finished first; that waits up to 10 s for queued pictures. Talk is
			// switched off before the player stops.
			if (recorder != null) {
				finishRecord();
			}
			player.SetPPT(false);
			player.Stop();
		} finally {
			// Cleared even when stopping throws.
			isStoping = false;
		}
	}

	public void Stop() {
		stop();
	}

	/** Stops on a worker thread, then calls stopLisenter.complete(this) there. */
	public void Stop(final StopLisenter stopLisenter) {
		// The listener is called on the worker thread, not the main thread.
		new Thread() {
			@Override
			public void run() {
				VideoCanvas.this.stop();
				if (stopLisenter != null) {
					stopLisenter.complete(VideoCanvas.this);
				}
			}
		}.start();
	}

	public void Reconnect() {
		stop();
		Play();
	}

	/** Stops and lets go of the picture. */
	public void release() {
		stop();
		ui(new Runnable() {
			@Override
			public void run() {
				// Clearing the picture touches the view, so it runs on the main thread.
				imgVideo.setImageBitmap(null);
			}
		});
	}

	/** bCleanLastView true: the user stopped this window, and stopping clears its picture. */
	public void SetbCleanLastView(boolean bCleanLastView) {
		// The window's and the player's flags are always set together.
		tempbCleanLastView = bCleanLastView;
		player.bCleanLastView = bCleanLastView;
	}

	public void setState(String state) {
		// Touches the view: main thread only.
		tvState.setText(state);
	}

	public void setProgressVisible(boolean visible) {
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBtnAddVisible(boolean visible) {
		btnAdd.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setHightLight(boolean hightLight) {
		view.setBackgroundColor(hightLight ? COLOR_HIGHLIGHT : COLOR_NORMAL);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		applyBounds();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		applyBounds();
	}

	private void applyBounds() {
		// Positions the window by margins within its RelativeLayout page.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}

	/** true: the picture fills the window; false: it keeps its proportions. */
	public void setScreenScale(boolean isScreenScale) {
		imgVideo.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
	}

	/** Frame rate text shown after the state, e.g. "25fps". */
	public String getPlayFrameRate() {
		return player.GetFrameRate() + "fps";
	}

	/** {frames a second, kbit/s} */
	public int[] getPlayRate() {
		return new int[] { player.GetFrameRate(), player.GetBitRate() };
	}

	/** Bytes this window has received. */
	public long getDatacount() {
		return player.GetDataCount();
	}

	public void setIsAudio(boolean isAudio) {
		player.SetVoicePause(!isAudio);
	}

	public boolean IsAudio() {
		return !player.GetIsVoicePause();
	}

	public void setPPT(boolean ppt) {
		player.SetPPT(ppt);
	}

	public boolean IsPPt() {
		return player.GetIsPPT();
	}

	public int getStreamType() {
		return stream;
	}

	/** Plays the given stream (0 main, 1 sub) from now on, restarting a playing window. */
	public void setMediaStreamType(int stream) {
		this.stream = stream;
		player.InitParam(DevId, stream, display);
		// A stopped window only takes the new stream; it does not start.
		if (isPlayed()) {
			Play();
		}
	}

	/** Switches between main and sub stream and plays; returns the new stream. */
	public int setStream() {
		// Toggles 0 and 1, then plays even when the window was stopped.
		stream = stream == 0 ? 1 : 0;
		player.InitParam(DevId, stream, display);
		Play();
		return stream;
	}

	/** A file for this window's media: folder + name + time + "." + extension. */
	private String mediaPath(String folder, String extension) {
		// Characters not allowed in file names, and whitespace, become "_", e.g. "Door cam:1"
		// gives "Door_cam_1". folder must end with a separator, as it is joined as is.
		String name = TextUtils.isEmpty(Name) ? "video" : Name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		// Locale.US keeps the digits of the time ASCII on every device.
		return folder + name + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "."
				+ extension;
	}

	/** Saves the shown picture (or the next one) as JPEG into Config.UserImageDir. */
	public void setSnap() {
		setSnap(mediaPath(Config.UserImageDir, Config.IAMGE_EX));
	}

	/** Saves the shown picture (or the next one, when none is shown yet) as JPEG into path. */
	public void setSnap(String path) {
		// snapPath is written before the volatile flags, so a thread that sees snapPending true
		// also sees the path.
		snapPath = path;
		isSnap = true;
		snapPending = true;
		ui(new Runnable() {
			@Override
			public void run() {
				Bitmap shown = display.bm;
				// A picture already shown is saved now; otherwise FrameDisplay saves the next one.
				if (snapPending && shown != null && !shown.isRecycled()) {
					saveSnap(shown);
				}
			}
		});
	}

	/** True while a snapshot waits for its picture or is being written. */
	public boolean GetIsSnapPicture() {
		return isSnap;
	}

	private void saveSnap(Bitmap shown) {
		// Cleared first, so the other path (setSnap's check or FrameDisplay) does not save the
		// same request again.
		snapPending = false;
		final Bitmap picture;
		synchronized (shown) {
			// The worker compresses and recycles this copy, never the shown bitmap.
			picture = shown.copy(Bitmap.Config.ARGB_8888, false);
		}
		final String path = snapPath;
		// Bitmap.copy returns null when it cannot copy; the user is told, and no thread starts.
		if (picture == null) {
			isSnap = false;
			saved(false, R.string.video_snap_saved, path);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				FileOutputStream out = null;
				try {
					File file = new File(path);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					out = new FileOutputStream(file);
					ok = picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (IOException e) {
					Log.e(TAG, "snapshot " + path, e);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						// A failed close counts as a failed save.
						ok = false;
					}
					picture.recycle();
					// Cleared only after the file is closed, so GetIsSnapPicture covers the write.
					isSnap = false;
				}
				saved(ok, R.string.video_snap_saved, path);
			}
		}.start();
	}

	/** Tells the user where a file went and has the list screens reload. */
	private void saved(final boolean ok, final int textId, final String path) {
		ui(new Runnable() {
			@Override
			public void run() {
				// textId is a format string that takes the path.
				Show.toast(con, ok ? con.getString(textId, path) : con.getString(R.string.video_save_failed));
				if (ok && refreshListhandler != null) {
					refreshListhandler.sendEmptyMessage(0);
				}
			}
		});
	}

	public boolean getVideoRecordState() {
		return recorder != null;
	}

	/**
	 * Starts recording the pictures shown into an MP4 file in Config.UserImageDir, or ends the
	 * running recording.
	 */
	public void setVideo() {
		if (recorder != null) {
			finishRecord();
			return;
		}
		String path = mediaPath(Config.UserImageDir, Config.VIDEO_EX);
		try {
			// On failure recorder stays null, so the window does not count as recording.
			recorder = new Mp4Recorder(new File(path));
		} catch (IOException e) {
			Log.e(TAG, "record " + path, e);
			saved(false, R.string.video_record_saved, path);
		}
	}

	private void finishRecord() {
		Mp4Recorder running = recorder;
		// Cleared before finishing, so FrameDisplay adds no more pictures while the file is
		// closed.
		recorder = null;
		if (running != null) {
			File file = running.finish();
			saved(file != null, R.string.video_record_saved, file == null ? "" : file.getPath());
		}
	}

	/**
	 * Writes pictures into an MP4 file: one video track of JPEG samples ('mp4v' with object type
	 * 0x6C), all in one chunk in 'mdat' (offset in 'stco', sizes in 'stsz'), each lasting
	 * 1000 / Mp4RecordInfo.frameRate() ms. The pictures are compressed on a worker thread.
	 */
	static class Mp4Recorder {
		private final File file;
		private final RandomAccessFile out;
		private final Mp4RecordInfo info = new Mp4RecordInfo();
		private final List<Integer> sizes = new ArrayList<Integer>();
		/**
		 * One thread keeps the JPEGs in the file in the same order as their sizes.
		 */
		private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "Mp4Recorder");
				thread.setDaemon(true);
				return thread;
			}
		});
		private final long mdatStart;
		private int width, height;
		private boolean failed;

		Mp4Recorder(File file) throws IOException {
			this.file = file;
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			// Each box is a 4-byte big-endian size, counting its 8-byte header, then its type.
			// This ftyp is 8 + 20 = 28 bytes, so mdat starts at 28.
			out.write(box("ftyp", concat("isom".getBytes("US-ASCII"), int32(512), "isomiso2mp41".getBytes("US-ASCII"))));
			mdatStart = out.getFilePointer();
			// The mdat size is 8 for now; finish writes the real size here.
			out.writeInt(8);
			out.writeBytes("mdat");
			info.startTime = System.currentTimeMillis();
		}

		/** Queues a copy of a shown picture. */
		void add(Bitmap shown) {
			final Bitmap picture;
			synchronized (shown) {
				picture = shown.copy(Bitmap.Config.ARGB_8888, false);
			}
			if (picture == null) {
				return;
			}
			worker.execute(new Runnable() {
				@Override
				public void run() {
					try {
						ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
						picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
						// An empty result writes nothing, so sizes, framesTotal and the data stay
						// matched.
						if (jpeg.size() > 0) {
							out.write(jpeg.toByteArray());
							sizes.add(jpeg.size());
							// The last picture's size goes into tkhd and mp4v.
							width = picture.getWidth();
							height = picture.getHeight();
							info.framesTotal++;
							info.size += jpeg.size();
						}
					} catch (IOException e) {
						failed = true;
					} finally {
						picture.recycle();
					}
				}
			});
		}

		/** Writes the index and closes the file; returns it, or null (deleted) when it holds no picture. */
		File finish() {
			worker.shutdown();
			try {
				worker.awaitTermination(10, TimeUnit.SECONDS);
				info.endTime = System.currentTimeMillis();
				// A write error or no picture deletes the file, with no index written.
				if (!failed && !sizes.isEmpty()) {
					long end = out.getFilePointer();
					out.seek(mdatStart);
					// The size counts the 8-byte header, e.g. 3 JPEGs of 10000 bytes give 30008.
					out.writeInt((int) (end - mdatStart));
					out.seek(end);
					// moov follows mdat, where the data offset is already known.
					out.write(moov());
					out.close();
					return file;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				Log.e(TAG, "record " + file, e);
			}
			try {
				out.close();
			} catch (IOException e) {
				// deleted below
			}
			file.delete();
			return null;
		}

		private byte[] moov() throws IOException {
			int count = sizes.size();
			// ms per picture, e.g. 25 fps gives 40, and 250 pictures last 10000 in the
			// 1000-a-second timescale. Over 1000 fps it stays 1 rather than 0.
			int delta = Math.max(1, 1000 / info.frameRate());
			int duration = count * delta;
			// Unity transform: 0x10000 is 1.0 in 16.16 fixed point, 0x40000000 is 1.0 in 2.30.
			byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0),
					int32(0), int32(0x40000000));
			// Timescale 1000, rate 1.0 (16.16), volume 1.0 (8.8), next track id 2.
			byte[] mvhd = box("mvhd", concat(int32(0), int32(0), int32(0), int32(1000), int32(duration),
					int32(0x10000), int16(0x100), new byte[10], matrix, new byte[24], int32(2)));
			// Flags 7 enable the track in the movie and preview; track id 1; width and height are
			// 16.16, hence the shift.
			byte[] tkhd = box("tkhd", concat(int32(7), int32(0), int32(0), int32(1), int32(0), int32(duration),
					new byte[8], int16(0), int16(0), int16(0), int16(0), matrix, int32(width << 16), int32(height << 16)));
			byte[] mdhd = box("mdhd", concat(int32(0), int32(0), int32(0), int32(1000), int32(duration), int16(0x55C4),
					int16(0)));
			byte[] hdlr = box("hdlr", concat(int32(0), int32(0), "vide".getBytes("US-ASCII"), new byte[12],
					"VideoHandler\0".getBytes("US-ASCII")));
			byte[] vmhd = box("vmhd", concat(int32(1), new byte[8]));
			byte[] dinf = box("dinf", box("dref", concat(int32(0), int32(1), box("url ", int32(1)))));
			byte[] esds = box("esds", concat(int32(0), new byte[] { 3, 21, 0, 1, 0, 4, 13, 0x6C, 0x11, 0, 0, 0 },
					int32(0), int32(0), new byte[] { 6, 1, 2 }));
			// Data reference 1, 72 dpi (0x480000 in 16.16), one frame a sample, depth 0x18.
			byte[] mp4v = box("mp4v", concat(new byte[6], int16(1), new byte[16], int16(width), int16(height),
					int32(0x480000), int32(0x480000), int32(0), int16(1), new byte[32], int16(0x18), int16(0xFFFF), esds));
			byte[] stsd = box("stsd", concat(int32(0), int32(1), mp4v));
			// One entry: all count pictures last delta each.
			byte[] stts = box("stts", concat(int32(0), int32(1), int32(count), int32(delta)));
			// One entry: chunk 1 holds all count samples, with sample description 1.
			byte[] stsc = box("stsc", concat(int32(0), int32(1), int32(1), int32(count), int32(1)));
			ByteArrayOutputStream table = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(table);
			data.writeInt(0);
			// Sample size 0: a size for each sample follows.
			data.writeInt(0);
			data.writeInt(count);
			for (int size : sizes) {
				data.writeInt(size);
			}
			byte[] stsz = box("stsz", table.toByteArray());
			// Offset of the first JPEG just after the mdat header, e.g. 28 + 8 = 36.
			byte[] stco = box("stco", concat(int32(0), int32(1), int32((int) mdatStart + 8)));
			byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
			byte[] minf = box("minf", concat(vmhd, dinf, stbl));
			byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
			byte[] trak = box("trak", concat(tkhd, mdia));
			return box("moov", concat(mvhd, trak));
		}

		private static byte[] box(String type, byte[] payload) throws IOException {
			return concat(int32(payload.length + 8), type.getBytes("US-ASCII"), payload);
		}

		/**
		 * Big-endian, as MP4 boxes need.
		 */
		private static byte[] int32(int value) {
			return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
		}

		private static byte[] int16(int value) {
			return new byte[] { (byte) (value >> 8), (byte) value };
		}

		private static byte[] concat(byte[]... parts) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] part : parts) {
				all.write(part, 0, part.length);
			}
			return all.toByteArray();
		}
	}

	/**
	 * Pinch zoom and drag of the picture while the window is magnified (imgVideo in MATRIX mode).
	 */
	public static class ZoomDeal {
		private final Matrix matrix = new Matrix();
		private final Matrix saved = new Matrix();
		private final PointF start = new PointF();
		private final PointF mid = new PointF();
		private float startDistance;
		private float fitScale;
		/** 0 none, 1 drag, 2 zoom */
		private int mode;
		private boolean engaged;

		/**
		 * Applies one touch event to the picture; returns true when it is back to its fitted size,
		 * so the caller can show it fitted again.
		 */
		public boolean set(ImageView imageView, MotionEvent event) {
			Drawable drawable = imageView.getDrawable();
			if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
				engaged = false;
				return true;
			}
			if (!engaged) {
				// The first matrix stretches the picture over the whole view; its x scale is the
				// fitted size zooming out returns to.
				float scaleX = imageView.getWidth() / (float) drawable.getIntrinsicWidth();
				float scaleY = imageView.getHeight() / (float) drawable.getIntrinsicHeight();
				matrix.setScale(scaleX, scaleY);
				fitScale = scaleX;
				engaged = true;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				saved.set(matrix);
				start.set(event.getX(), event.getY());
				mode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() > 1) {
					startDistance = distance(event);
					// Pinches under 10 px are ignored, so a tiny start distance cannot blow up the
					// scale.
					if (startDistance > 10f) {
						saved.set(matrix);
						mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
						mode = 2;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 2 && event.getPointerCount() > 1) {
					// Scale and offset are taken from the matrix saved at the gesture start, so
					// moves do not compound.
					float scale = distance(event) / startDistance;
					matrix.set(saved);
					matrix.postScale(scale, scale, mid.x, mid.y);
				} else if (mode == 1) {
					matrix.set(saved);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture, so the remaining finger does not
				// make the picture jump.
				mode = 0;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = 0;
				float[] values = new float[9];
				matrix.getValues(values);
				// Within 1% of the fitted scale counts as fitted: the matrix resets and the caller
				// is told.
				if (values[Matrix.MSCALE_X] <= fitScale * 1.01f) {
					engaged = false;
					matrix.reset();
					return true;
				}
				break;
			default:
				break;
			}
			imageView.setImageMatrix(matrix);
			return false;
		}

		private static float distance(MotionEvent event) {
			float dx = event.getX(0) - event.getX(1);
			float dy = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(dx * dx + dy * dy);
		}
	}
}
