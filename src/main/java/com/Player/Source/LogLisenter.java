package com.Player.Source;

/**
 * Receives each line that LogOut writes.
 */
public interface LogLisenter {
	void OnLogLisenter(int logColor, String tag, String msg);
}
