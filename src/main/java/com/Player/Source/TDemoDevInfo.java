package com.Player.Source;

import java.io.Serializable;

/**
 * A demo device offered to try the app: its name and who shares it.
 */
public class TDemoDevInfo implements Serializable {
	/**
	 * The fixed UID lets serialized copies read back across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public String sDevName;
	public String sShareName;
}
