package com.Player.Source;

/**
 * One audio or video frame read from a recording, queued for the decode threads.
 */
public class FileStartCallback {
	public int iVideoCodecId;
	public int iAudioCodecId;
	/** audio sample rate in kHz */
	public int iAudioSampleRate;
	public byte[] in_pBuffer;
	public int in_dwBufLen;
}
