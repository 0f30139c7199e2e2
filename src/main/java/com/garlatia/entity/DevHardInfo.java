/*
 * Plain public-field record of a device's hardware and version details, such as channel count,
 * serial, model and build strings.
 */
package com.garlatia.entity;

public class DevHardInfo {
	public int Channel_Num;
	public int Cloud_State;
	public int Cloud_Fail;
	public String SYS_Version;
	public String Dev_Type;
	public String Dev_Serial;
	public String P2P_Version;
	public String Dev_Model;
	public String SYS_Build;
}
