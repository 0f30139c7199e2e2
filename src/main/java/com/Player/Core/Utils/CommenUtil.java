package com.Player.Core.Utils;

public class CommenUtil {
	/**
	 * Removes spaces, tabs and line breaks; null gives "".
	 */
	public static String replaceBlank(String str) {
		if (str == null)
			return "";
		// \s also matches form feed and vertical tab, so "a b\tc" gives "abc".
		return str.replaceAll("\\s+", "");
	}
}
