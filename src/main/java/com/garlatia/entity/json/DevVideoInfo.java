/*
 * Recording settings of one channel: its length, a recording state code and its weekly schedule.
 * toString prints all four fields.
 */
package com.garlatia.entity.json;

/**
 * @description  录像配置结构体
 */
public class DevVideoInfo {
	/**
	 * 通道号
	 */
	public int Channel;
	/**
	 * 长度
	 */
	public int Length;
	/**
	 * 录象状态 ,0--强制关闭录像,1--强制打开录像,2--自动判断录像
	 */
	public int RecStatel;
	/**
	 * 周时间段结构体
	 */
	public DevVideoScheduleInfo WeekSect;

	@Override
	public String toString() {
		return "DevVideoInfo [Channel = " + Channel + ", Length=" + Length + ", RecStatel=" + RecStatel + ", WeekSect="
				+ WeekSect + "]";
	}
}
