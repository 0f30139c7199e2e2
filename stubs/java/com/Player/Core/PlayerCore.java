/*
 * Stand-in for the SDK's native camera/DVR link (PLAN.md section 4). In the real product this
 * class wraps a native library that plays the video of a camera or DVR; here it is a plain Java
 * simulation of that library: it opens no socket and starts no process.
 */
package com.Player.Core;

/**
 * Playback of one camera channel, shown through com.video.h264.DisplayHandler.
 */
public class PlayerCore {
	/** pixel format of the picture handed to the display: 1 RGB565, 4 RGBA */
	public int FMT_RGB = 4;
	/** 1: the display keeps the reported size in an RGB565 bitmap */
	public int DisplayMode;
	/** whether the display clears its view when playing stops */
	public boolean bCleanLastView;
	/** true while playing */
	public boolean ThreadisTrue;

	public void Stop() {
		ThreadisTrue = false;
	}
}
