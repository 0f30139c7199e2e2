package com.garlatia.entity;

/**
 * Device reply to the encoder settings command: Result 1 is success, Value the settings.
 */
public class DevCodeInfoRet {
	public int Result;
	/**
	 * Set only together with a Result of 1; any other Result is a failure.
	 */
	public DevCodeInfo Value;
}
