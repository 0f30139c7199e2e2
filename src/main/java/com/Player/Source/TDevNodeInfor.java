package com.Player.Source;

import com.Player.web.request.ConnectInfo;

/**
 * How to reach one device or channel: connect mode, vendor, address or umid, login and channel.
 */
public class TDevNodeInfor {
	public String sNodeName;
	public int iConnMode;
	public int dwVendorId;
	public String pDevId;
	public String pAddress;
	public int devport;
	public String pDevUser;
	public String pDevPwd;
	public int iChNo;
	public int streamtype;

	/**
	 * Reads a connect string made by DevItemInfo.toConnectParams, e.g.
	 * "VendorId=1009,DevId=abc,DevIp=,DevPort=0,DevUserName=admin,DevChNum=4,DevChNo=0,DevStreamNo=1,DevUserPwd=123"
	 * (the password is all the text after "DevUserPwd="). A null string gives null.
	 */
	public static TDevNodeInfor changeToTDevNodeInfor(String connParams, int iConnMode) {
		if (connParams == null)
			return null;
		// ConnectInfo has no VendorId field, so the vendor is read separately below.
		ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(connParams);
		TDevNodeInfor info = new TDevNodeInfor();
		info.iConnMode = iConnMode;
		info.pDevId = connectInfo.DevId;
		info.pAddress = connectInfo.DevIp;
		info.devport = connectInfo.DevPort;
		info.pDevUser = connectInfo.DevUserName;
		info.pDevPwd = connectInfo.DevUserPwd;
		info.iChNo = connectInfo.DevChNo;
		info.streamtype = connectInfo.DevStreamNo;
		// Only text before "DevUserPwd=" is scanned, so a password containing "VendorId=" never
		// sets the vendor.
		int pwd = connParams.indexOf("DevUserPwd=");
		for (String pair : (pwd >= 0 ? connParams.substring(0, pwd) : connParams).split(",")) {
			if (pair.trim().startsWith("VendorId=")) {
				try {
					// Inner spaces fail parseInt, so "VendorId= 12" gives 0. If the key repeats,
					// the last one wins.
					info.dwVendorId = Integer.parseInt(pair.trim().substring("VendorId=".length()));
				} catch (NumberFormatException e) {
					info.dwVendorId = 0;
				}
			}
		}
		return info;
	}
}
