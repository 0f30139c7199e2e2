/*
 * Carries a single integer choosing which settings are restored to defaults.
 */
package com.garlatia.entity.json;

/**
 * 恢复默认值儿子。
 */
public class RestartValueChild {
	/**
	 * 0——云台配置、颜色配置、导航配置、检测配置、基本管理配置
	 */
	public int Child;

	@Override
	public String toString() {
		return "RestartValueChild [Child=" + Child + "]";
	}
}
