/*
 * Public fields of a device's network settings: the DHCP flag, the addresses as text, the DNS
 * servers, the ports and the MTU. toString lists every field for logging.
 */
package com.garlatia.entity.json;

/**
 * 设备网络配置
 */
public class DevIpInfo {
	/**
	 * 自动获取IP(0--否,1--是)
	 */
	public int Net_DHCP;
	/**
	 * Address, netmask and gateway are kept as plain text; nothing here parses or checks them.
	 */
	public String Net_IPAddr;
	public String Net_Netmask;
	public String Net_Gateway;
	/**
	 * 首选DNS
	 */
	public String Net_PreferredDNS;
	/**
	 * 备用DNS
	 */
	public String Net_SpareDNS;
	public int Net_TCPPort;
	public int Net_HTTPPort;
	/**
	 * 手机客户端端口
	 */
	public int Net_ClientPort;
	public int Net_MTU;

	@Override
	public String toString() {
		return "DevIpInfo [Net_DHCP=" + Net_DHCP + ", Net_IPAddr=" + Net_IPAddr + ", Net_Netmask=" + Net_Netmask
				+ ", Net_Gateway=" + Net_Gateway + ", Net_PreferredDNS=" + Net_PreferredDNS + ", Net_SpareDNS="
				+ Net_SpareDNS + ", Net_TCPPort=" + Net_TCPPort + ", Net_HTTPPort=" + Net_HTTPPort
				+ ", Net_ClientPort=" + Net_ClientPort + ", Net_MTU=" + Net_MTU + "]";
	}
}
