/*
 * Reply holder for recording settings; toString prints only the result code, not Value.
 */
package com.garlatia.entity.json;

/**
 * 录像配置应答(Operation 2)：Result 1 成功
 */
public class DevVideoInfoRet {
	public int Result;
	public DevVideoInfo Value;

	@Override
	public String toString() {
		return "DevVideoInfoRet [Result=" + Result + "]";
	}
}
