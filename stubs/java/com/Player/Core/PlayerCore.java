/*
 * Stand-in for the SDK's native camera/DVR link. In the real product this
 * class wraps a native library that plays the video of a camera or DVR; here it is a plain Java
 * simulation of that library over SimulatedDevice: it opens no socket and starts no process.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;

import com.Player.Source.TAlarmMotionDetect;
import com.video.h264.DisplayHandler;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Playback of one camera channel, live or from its recordings, shown through
 * com.video.h264.DisplayHandler: each picture is put as RGBA into the handler's pRGBBuffer and
 * announced by a message what=1, arg1/arg2 = width/height, at the frame rate the device keeps.
 * States (GetPlayerState): 0 ready, 1 connecting, 2 playing, 3 connect failed, 4 stopped,
 * 10 buffering, -10 no recording, -102 wrong password.
 */
public class PlayerCore {
	public static final int STATE_READY = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_CONNECT_FAIL = 3;
	public static final int STATE_STOP = 4;
	public static final int STATE_BUFFERING = 10;
	public static final int STATE_NO_DATA = -10;

	/** pixel format of the picture handed to the display: 1 RGB565, 4 RGBA */
	public int FMT_RGB = 4;
	/** 1: the display keeps the reported size in an RGB565 bitmap */
	public int DisplayMode;
	/** whether the display clears its view when playing stops */
	public boolean bCleanLastView;
	/** true while playing */
	public boolean ThreadisTrue;

	/** time the link takes to reach a device, in ms */
	private static final int CONNECT_MS = 200;

	private DisplayHandler display;
	private String connParams;
	private int stream;
	/** playback range in ms of the device clock; 0 for live */
	private long playStart;
	private long playEnd;

	private volatile int state = STATE_READY;
	private Thread worker;
	private volatile boolean running;
	private volatile boolean voicePause = true;
	private volatile boolean ppt;
	private volatile int frameRate;
	private volatile long dataCount;
	private volatile long playTime;
	private SimulatedDevice device;
	private int channel;

	public PlayerCore(Context context) {
	}

	/**
	 * What to play: the connect text of a device channel, the stream (0 main, 1 sub) and the
	 * display that shows it.
	 */
	public synchronized void InitParam(String connParams, int stream, DisplayHandler display) {
		this.connParams = connParams;
		this.stream = stream;
		this.display = display;
	}

	/** Starts live view (after stopping what plays). */
	public void Play() {
		start(0, 0);
	}

	/** Starts playing the recordings from start to end (ms of the device clock). */
	public void PlayBack(long start, long end) {
		start(start, end);
	}

	private void start(long from, long to) {
		Stop();
		synchronized (this) {
			playStart = from;
			playEnd = to;
			playTime = from;
			frameRate = 0;
			state = STATE_CONNECTING;
			running = true;
			ThreadisTrue = true;
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "PlayerCore");
			worker.setDaemon(true);
			worker.start();
		}
	}

	public void Stop() {
		Thread thread;
		synchronized (this) {
			thread = worker;
			worker = null;
			running = false;
			ThreadisTrue = false;
			ppt = false;
		}
		if (thread != null) {
			thread.interrupt();
			if (thread != Thread.currentThread()) {
				try {
					thread.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			state = STATE_STOP;
			frameRate = 0;
			if (display != null) {
				display.removeMessages(1);
				display.sendEmptyMessage(0);
			}
		}
	}

	private void work() {
		try {
			Thread.sleep(CONNECT_MS);
			SimulatedDevice reached = SimulatedDevice.contact(connParams);
			if (reached == null || !reached.isOnline()) {
				state = STATE_CONNECT_FAIL;
				return;
			}
			if (!reached.accepts(SimulatedDevice.passwordOf(connParams))) {
				state = SimulatedDevice.ERROR_PASSWORD;
				return;
			}
			int ch = SimulatedDevice.channelOf(connParams);
			synchronized (this) {
				device = reached;
				channel = ch;
			}
			List<com.Player.Source.TVideoFile> files = null;
			int file = 0;
			if (playEnd > 0) {
				// the recording that covers playStart began at most one slot before it
				files = reached.recordings(ch, playStart - SimulatedDevice.SLOT_SECONDS * 1000L, playEnd, 10000);
				while (!files.isEmpty() && SimulatedDevice.endOf(files.get(0)) <= playStart)
					files.remove(0);
				if (files.isEmpty()) {
					state = STATE_NO_DATA;
					return;
				}
				playTime = Math.max(playStart, SimulatedDevice.startOf(files.get(0)));
				state = STATE_BUFFERING;
				Thread.sleep(CONNECT_MS);
			}
			int[] size = reached.size(ch, stream);
			int width = size[0], height = size[1];
			Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
			DisplayHandler shown = display;
			if (shown != null) {
				shown.removeMessages(1);
				shown.pRGBBuffer = buffer;
			}
			state = STATE_PLAYING;
			int frames = 0;
			long second = System.currentTimeMillis();
			while (running) {
				if (!reached.isOnline()) {
					state = STATE_CONNECT_FAIL;
					break;
				}
				int fps = reached.frameRate(ch, stream);
				long time;
				if (files == null) {
					reached.stepPtz(ch);
					time = reached.now();
				} else {
					while (file < files.size() && playTime >= SimulatedDevice.endOf(files.get(file)))
						file++;
					if (file >= files.size() || playTime >= playEnd) {
						state = STATE_STOP;
						break;
					}
					playTime = Math.max(playTime, SimulatedDevice.startOf(files.get(file)));
					time = playTime;
					playTime += 1000 / fps;
				}
				dataCount += reached.bitRate(ch, stream) * 1000L / 8 / fps + (voicePause ? 0 : 8000 / fps);
				// A picture is made only when the display has taken the last one.
				if (shown != null && !shown.hasMessages(1)) {
					reached.render(ch, time, frame, buffer);
					shown.obtainMessage(1, width, height).sendToTarget();
					frames++;
				}
				long now = System.currentTimeMillis();
				if (now - second >= 1000) {
					frameRate = (int) (frames * 1000 / (now - second));
					frames = 0;
					second = now;
				}
				Thread.sleep(1000 / fps);
			}
			frame.recycle();
		} catch (InterruptedException e) {
			// stopped
		} finally {
			synchronized (this) {
				if (worker == Thread.currentThread())
					ThreadisTrue = false;
			}
		}
	}

	public int GetPlayerState() {
		return state;
	}

	/** Pictures shown in the last second, 0 when not playing. */
	public int GetFrameRate() {
		return state == STATE_PLAYING ? frameRate : 0;
	}

	/** Bit rate of what plays, in kbit/s; 0 when not playing. */
	public synchronized int GetBitRate() {
		return state == STATE_PLAYING && device != null ? device.bitRate(channel, stream) : 0;
	}

	/** Bytes received since this player was made. */
	public long GetDataCount() {
		return dataCount;
	}

	/** The device time of the picture shown last (the recording position when playing back). */
	public synchronized long GetPlayTime() {
		return playEnd > 0 || device == null ? playTime : device.now();
	}

	/**
	 * Sends a PTZ command to the camera while playing live (0 stops the movement, see
	 * SimulatedDevice.ptz).
	 */
	public synchronized void SetPtz(int command, int speed) {
		if (device != null && ThreadisTrue && playEnd == 0)
			device.ptz(channel, command, speed);
	}

	/** Whether the sound is off. */
	public boolean GetIsVoicePause() {
		return voicePause;
	}

	public void SetVoicePause(boolean pause) {
		voicePause = pause;
	}

	/** Whether the phone talks to the camera. */
	public boolean GetIsPPT() {
		return ppt;
	}

	/** Talks to the camera (live only, while playing) or stops talking. */
	public void SetPPT(boolean talk) {
		ppt = talk && ThreadisTrue && playEnd == 0;
	}

	/** Reads the motion detection of a device channel (iChannel added to the one the id names). */
	public int CameraGetAlarmMotionEx(int iChannel, String deviceId, TAlarmMotionDetect motion) {
		SimulatedDevice reached = PlayerClient.reach(deviceId);
		if (reached == null)
			return PlayerClient.lastError;
		int[] value = reached.getMotion(SimulatedDevice.channelOf(deviceId) + iChannel);
		motion.bIfEnable = value[0];
		motion.iLevel = value[1];
		return 0;
	}

	/** Writes the motion detection of a device channel; 0 when done. */
	public int CameraSetAlarmMotion(String deviceId, TAlarmMotionDetect motion) {
		SimulatedDevice reached = PlayerClient.reach(deviceId);
		if (reached == null)
			return PlayerClient.lastError;
		reached.setMotion(SimulatedDevice.channelOf(deviceId), motion.bIfEnable, motion.iLevel);
		return 0;
	}
}
