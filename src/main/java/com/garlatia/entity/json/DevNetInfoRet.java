/*
 * Reply holder pairing a result code with the network settings; toString prints both.
 */
package com.garlatia.entity.json;

/**
 * 网络信息应答(Operation 1)：Result 1 成功，Value 为网络配置；设置命令的应答只读 Result
 */
public class DevNetInfoRet {
	public int Result;
	public DevIpInfo Value;

	@Override
	public String toString() {
		return "DevNetInfoRet [Result=" + Result + ", Value=" + Value + "]";
	}
}
