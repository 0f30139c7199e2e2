package com.Player.Source;

/**
 * A block of data read from a recording being downloaded.
 */
public class TDownFrame {
	public byte[] iData;
}
