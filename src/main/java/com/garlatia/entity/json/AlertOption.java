/*
 * Serializable pair of int alarm options, both starting at 0, with a toString that lists both for
 * logs.
 */
package com.garlatia.entity.json;

import java.io.Serializable;

/**
 * @description 报警结构体。
 */
public class AlertOption implements Serializable {
	private static final long serialVersionUID = -2300987978907601836L;
	public int ckwurao = 0;
	public int ckVioce = 0;// 声音检测

	@Override
	public String toString() {
		return "AlertOption [ckwurao=" + ckwurao + ", ckVioce=" + ckVioce + "]";
	}

}
