package com.garlatia.utils;

import android.content.Context;

/**
 * State of the new-version check: the screen it runs for.
 */
public class UpdataNewVision {
	/** The activity the check and its dialogs run on */
	public static Context con;
}
