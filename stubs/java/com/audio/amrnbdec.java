/*
 * Stand-in for the SDK's native AMR-NB audio decoder, written in plain Java.
 * There is no simple decoder for this codec here, so it decodes nothing: DecodeOneFrame returns
 * 0 (no PCM), which the audio thread treats as a failed frame.
 */
package com.audio;

import java.nio.ByteBuffer;

public class amrnbdec {

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		return 0;
	}

	public void Cleanup() {
	}
}
