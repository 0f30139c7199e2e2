/*
 * Holder for a hardware-info reply: the result code and the hardware info, both printed by
 * toString.
 */
package com.garlatia.entity.json;

import com.garlatia.entity.DevHardInfo;

/**
 * 设备硬件信息应答(Operation 7)：Result 1 成功，Value 为硬件信息
 */
public class DevHardInfoRet {
	public int Result;
	public DevHardInfo Value;

	@Override
	public String toString() {
		return "DevHardInfoRet [Result=" + Result + ", Value=" + Value + "]";
	}
}
