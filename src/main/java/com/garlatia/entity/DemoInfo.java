/*
 * Serializable holder for one device's connection parameters, such as channel, port, stream,
 * address, id and credentials, together with a TDemoDevInfo reference. The values are exposed
 * through public fields and matching getters and setters.
 */
package com.garlatia.entity;

import com.Player.Source.TDemoDevInfo;

import java.io.Serializable;

public class DemoInfo implements Serializable {
	
	private static final long serialVersionUID = 7303074247808620453L;
	
	public TDemoDevInfo info;
	
	/**
	 * These defaults hold until a setter runs: numeric fields start at 0 except VendorId at 1009
	 * and DevStreamNo at 1, and strings start empty rather than null.
	 */
	public int DevChNo = 0;
	public int DevPort = 0;
	public String DevUserName = "";
	public int VendorId = 1009;
	public int DevStreamNo = 1;
	public String DevIp = "";
	public String DevId = "";
	public String DevUserPwd = "";
	
	public TDemoDevInfo getInfo() {
		return info;
	}
	/**
	 * Setters assign directly without validation; because the fields are public, they can also be
	 * changed without going through these methods.
	 */
	public void setInfo(TDemoDevInfo info) {
		this.info = info;
	}
	public int getDevChNo() {
		return DevChNo;
	}
	public void setDevChNo(int devChNo) {
		DevChNo = devChNo;
	}
	public int getDevPort() {
		return DevPort;
	}
	public void setDevPort(int devPort) {
		DevPort = devPort;
	}
	public String getDevUserName() {
		return DevUserName;
	}
	public void setDevUserName(String devUserName) {
		DevUserName = devUserName;
	}
	public int getVendorId() {
		return VendorId;
	}
	public void setVendorId(int vendorId) {
		VendorId = vendorId;
	}
	public int getDevStreamNo() {
		return DevStreamNo;
	}
	public void setDevStreamNo(int devStreamNo) {
		DevStreamNo = devStreamNo;
	}
	public String getDevIp() {
		return DevIp;
	}
	public void setDevIp(String devIp) {
		DevIp = devIp;
	}
	public String getDevId() {
		return DevId;
	}
	public void setDevId(String devId) {
		DevId = devId;
	}
	public String getDevUserPwd() {
		return DevUserPwd;
	}
	public void setDevUserPwd(String devUserPwd) {
		DevUserPwd = devUserPwd;
	}
}
