/*
 * Stand-in for the SDK's native vendor-specific ADPCM audio decoder, written
 * in plain Java. Its framing is not known here, so it decodes nothing: DecodeOneFrame returns
 * 0 (no PCM), which the audio thread treats as a failed frame.
 */
package com.audio;

import java.nio.ByteBuffer;

public class junjiadpcmdec {

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		return 0;
	}
}
