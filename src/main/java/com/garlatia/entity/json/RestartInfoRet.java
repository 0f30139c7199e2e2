/*
 * Reply holder for a restart request that carries only the result code.
 */
package com.garlatia.entity.json;

/**
 * 重启应答(Operation 11)：Result 1 成功，-1 设备不支持
 */
public class RestartInfoRet {
	public int Result;

	@Override
	public String toString() {
		return "RestartInfoRet [Result=" + Result + "]";
	}
}
