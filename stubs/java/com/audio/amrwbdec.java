/*
 * Stand-in for the SDK's native AMR-WB audio decoder, written in plain Java.
 * There is no simple decoder for this codec here; only Cleanup is called, so it holds no state.
 */
package com.audio;

public class amrwbdec {

	public void Cleanup() {
	}
}
