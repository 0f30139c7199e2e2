/*
 * Stand-in for the SDK's native G.711 A-law audio decoder, written in plain
 * Java: it decodes for real.
 */
package com.audio;

import java.nio.ByteBuffer;

public class g711adec {

	/**
	 * Decodes the A-law bytes of in (position to limit) into 16-bit PCM, low byte first, written
	 * from the start of out. Returns the PCM bytes written.
	 */
	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int count = Math.min(in.remaining(), out.capacity() / 2);
		int start = in.position();
		for (int i = 0; i < count; i++) {
			int sample = alaw2linear(in.get(start + i));
			out.put(2 * i, (byte) sample);
			out.put(2 * i + 1, (byte) (sample >> 8));
		}
		return count * 2;
	}

	static int alaw2linear(byte alaw) {
		int a = (alaw & 0xff) ^ 0x55;
		int t = (a & 0x0f) << 4;
		int seg = (a & 0x70) >> 4;
		if (seg == 0) {
			t += 8;
		} else {
			t += 0x108;
			if (seg > 1)
				t <<= seg - 1;
		}
		return (a & 0x80) != 0 ? t : -t;
	}
}
