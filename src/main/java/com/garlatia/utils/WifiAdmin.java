package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: switching it on, the network it is on and the networks around.
 */
public class WifiAdmin {
	private WifiManager wifiManager;
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();

	public WifiAdmin(Context context) {
		// Taken from the application context, so the manager holds on to no screen.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Whether Wi-Fi is on.
	 */
	public boolean checkNetWorkState() {
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * Switches Wi-Fi on; true when it is on or being switched on.
	 */
	@SuppressLint("MissingPermission")
	public boolean OpenWifi() {
		if (wifiManager == null)
			return false;
		if (wifiManager.isWifiEnabled())
			return true;
		// True means the request was accepted, not that Wi-Fi is on yet. From Android 10 on,
		// ordinary apps get false here.
		return wifiManager.setWifiEnabled(true);
	}

	/**
	 * WifiManager.WIFI_STATE_*.
	 */
	public int getWifiState() {
		return wifiManager == null ? WifiManager.WIFI_STATE_UNKNOWN : wifiManager.getWifiState();
	}

	public WifiInfo getConnectInfo() {
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * Name of the network the phone is on, without quotes; "" when it is on none.
	 */
	public String getSSID() {
		WifiInfo info = getConnectInfo();
		if (info == null || info.getSSID() == null)
			return "";
		String ssid = info.getSSID();
		// Reported when the phone is not connected or the app may not see the name.
		if (WifiManager.UNKNOWN_SSID.equals(ssid))
			return "";
		// Text names come quoted. Names reported in hex come bare and are left as they are.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	/**
	 * Asks for a scan and keeps the networks found so far.
	 */
	@SuppressLint("MissingPermission")
	public void getScanResult() {
		if (wifiManager == null)
			return;
		// The scan runs in the background, so the results read next are those of the last finished
		// scan.
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		scanResults = results == null ? new ArrayList<ScanResult>() : results;
	}

	/**
	 * The networks around, after a new scan.
	 */
	public List<ScanResult> getScanResultList() {
		getScanResult();
		return scanResults;
	}
}
