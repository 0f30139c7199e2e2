/*
 * Stand-in for the SDK's native ADPCM audio decoder, written in plain Java:
 * it decodes IMA (DVI) ADPCM for real, four bits a sample, low nibble first, the predictor and
 * step index carried from frame to frame.
 */
package com.audio;

import java.nio.ByteBuffer;

public class adpcmdec {
	private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31,
			34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253,
			279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
			1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132,
			7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086,
			29794, 32767 };

	private int predictor;
	private int index;

	/**
	 * Decodes the bytes of in (position to limit) into 16-bit PCM, low byte first, written from
	 * the start of out. Returns the PCM bytes written.
	 */
	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int count = Math.min(in.remaining(), out.capacity() / 4);
		int start = in.position();
		int written = 0;
		for (int i = 0; i < count; i++) {
			int b = in.get(start + i) & 0xff;
			for (int nibble : new int[] { b & 0x0f, b >> 4 }) {
				int sample = decode(nibble);
				out.put(written++, (byte) sample);
				out.put(written++, (byte) (sample >> 8));
			}
		}
		return written;
	}

	private int decode(int nibble) {
		int step = STEP_TABLE[index];
		int diff = step >> 3;
		if ((nibble & 4) != 0)
			diff += step;
		if ((nibble & 2) != 0)
			diff += step >> 1;
		if ((nibble & 1) != 0)
			diff += step >> 2;
		predictor += (nibble & 8) != 0 ? -diff : diff;
		predictor = Math.max(-32768, Math.min(32767, predictor));
		index = Math.max(0, Math.min(88, index + INDEX_TABLE[nibble]));
		return predictor;
	}
}
