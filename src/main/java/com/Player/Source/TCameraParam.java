package com.Player.Source;

/**
 * Picture settings of a camera.
 */
public class TCameraParam {
	public int iIfPictureFlip;
}
