package com.garlatia.entity;

import android.graphics.Bitmap;

/**
 * One snapshot or recording of the local media list, with its thumbnail once loaded.
 */
public class MediaListItem {
	/**
	 * Null until the thumbnail is loaded.
	 */
	public Bitmap bmp;
	/** full path of the file */
	public String fileName;
	public String description;
	/**
	 * Tells a recording from a snapshot.
	 */
	public boolean isVideo;
	public boolean isSelected;
	public boolean isShowDelete;

	public String getFileName() {
		return fileName;
	}
}
