/*
 * Holder for a general-info reply: a result code plus the info, both printed by toString.
 */
package com.garlatia.entity.json;

/**
 * 系统一般信息应答(Operation 3)：Result 1 成功，Value 为一般信息
 */
public class DevGeneralInfoRet {
	public int Result;
	public DevGeneralInfo Value;

	@Override
	public String toString() {
		return "DevGeneralInfoRet [Result=" + Result + ", Value=" + Value + "]";
	}
}
