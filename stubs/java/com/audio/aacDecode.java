/*
 * Stand-in for the SDK's native AAC audio decoder, written in plain Java.
 * There is no simple decoder for this codec here, so it decodes nothing: DecodeOneFrame returns
 * 0 (no PCM), which the audio thread treats as a failed frame.
 */
package com.audio;

import java.nio.ByteBuffer;

public class aacDecode {

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out, int outSize) {
		return 0;
	}

	public void Cleanup() {
	}
}
