package com.video;

/**
 * Size of a decoded picture and the number of bytes written for it.
 */
public class VideoFrameInfor {
	/**
	 * Plain fields with no checks; each reads zero until set.
	 */
	public int VideoWidth;
	public int VideoHeight;
	public int DecodeLength;
}
