/*
 * Stand-in for the SDK's native camera/DVR link. In the real product this
 * class wraps a native library that downloads recordings from a camera or DVR; here it is a plain
 * Java simulation of that library over SimulatedDevice: it opens no socket and starts no process.
 */
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;

/**
 * Download of one recording, a block at a time: StartDownFile, then GetDownFileData until
 * CurrentDownSize reaches AllFileSize, then StopDownFile.
 */
public class PlayerDownFileCore {
	/** bytes handed out by one GetDownFileData */
	private static final int BLOCK = 64 * 1024;

	/** size of the recording being downloaded, and the bytes handed out so far */
	public int AllFileSize;
	public int CurrentDownSize;

	private final String deviceId;
	private TVideoFile file;

	/** deviceId: the connect text of the device channel */
	public PlayerDownFileCore(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Starts downloading a recording named by a record search (fileSize as found; the times are
	 * not needed, the name says which one). Returns 1 when started, 0 when not (the reason in
	 * PlayerClient.GetLastErrorEx).
	 */
	public int StartDownFile(String fileName, int fileSize, int iReserved, TDateTime start, TDateTime end) {
		SimulatedDevice device = PlayerClient.reach(deviceId);
		if (device == null)
			return 0;
		TVideoFile found = device.recording(SimulatedDevice.channelOf(deviceId), fileName);
		if (found == null) {
			PlayerClient.lastError = -10;
			return 0;
		}
		synchronized (this) {
			file = found;
			AllFileSize = found.nFileSize;
			CurrentDownSize = 0;
		}
		return 1;
	}

	/** The next block of the recording, or null when none is left or nothing is downloading. */
	public synchronized TDownFrame GetDownFileData() {
		if (file == null || CurrentDownSize >= AllFileSize)
			return null;
		TDownFrame frame = new TDownFrame();
		frame.iData = SimulatedDevice.recordingBytes(file, CurrentDownSize, BLOCK);
		CurrentDownSize += frame.iData.length;
		return frame;
	}

	public synchronized void StopDownFile() {
		file = null;
	}
}
