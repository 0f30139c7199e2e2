package com.garlatia.utils;

import com.garlatia.entity.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The user's snapshot and recording files on the phone.
 */
public class LocalFile {

	/**
	 * Makes the folder with its parents; true when it exists afterwards.
	 */
	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		if (dir.isDirectory())
			return true;
		// mkdirs also returns false when the folder was made meanwhile by someone else, so
		// existence is checked again.
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Full paths of the snapshots (Config.IAMGE_EX, also ".jpg") and recordings (Config.VIDEO_EX)
	 * in a folder, newest first.
	 */
	public static List<String> GetMatchExtFiles(String path) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		// Null when the path is not a readable folder; the caller then gets an empty list.
		if (files == null)
			return names;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest modification time first; equal times fall back to the names in reverse
				// order, so the order is stable.
				if (a.lastModified() != b.lastModified())
					return a.lastModified() > b.lastModified() ? -1 : 1;
				return b.getName().compareTo(a.getName());
			}
		});
		for (File file : files) {
			if (file.isFile() && isMedia(file.getName())) {
				names.add(file.getAbsolutePath());
			}
		}
		return names;
	}

	private static boolean isMedia(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith("." + Config.IAMGE_EX) || lower.endsWith(".jpg") || lower.endsWith("." + Config.VIDEO_EX);
	}
}
