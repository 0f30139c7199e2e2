/*
 * Plain data holder for the four pixel edges of a picture; toString prints all four.
 */
package com.garlatia.entity.json;

/**
 * 一个画面在播放区域中的位置(像素)
 */
public class CanvasInfo {
	public int left;
	public int top;
	public int right;
	public int bottom;

	@Override
	public String toString() {
		return "CanvasInfo [left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "]";
	}
}
