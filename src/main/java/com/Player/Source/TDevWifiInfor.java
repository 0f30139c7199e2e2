package com.Player.Source;

/**
 * Wifi setting of a device.
 */
public class TDevWifiInfor {
	public int bEnable;
	public int bDhcpEnable;
	public int bFieldEnable_AuthType;
	public String sWifiSSID;
	public String sWifiPwd;
}
