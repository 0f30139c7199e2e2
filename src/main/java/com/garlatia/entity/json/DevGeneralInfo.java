/*
 * Plain holder of a device's general settings: the system time object plus integer codes whose
 * values are listed on each field. No field is checked, so any int is kept as given. toString
 * prints all eight fields under their own labels for logging.
 */
package com.garlatia.entity.json;

/**
 * 系统一般信息实体
 */
public class DevGeneralInfo {
	/**
	 * 系统时间
	 */
	public DevGeneralSysTimeInfo SystemTime;
	/**
	 * 日期格式(0--年月日,1--月日年,2--日月年)
	 */
	public int DateFormat;
	/**
	 * 日期分隔符(0--'-',1--'.',2--'/')
	 */
	public int Separator;
	/**
	 * 时间格式(0--12小时 右下显示,1--12小时 不显示,2--24小时)
	 */
	public int TimeFormat;
	/**
	 * 语言选择(0--英语,1--S.Ch,2--T.Ch)
	 */
	public int Language;
	/**
	 * 视频格式(0--PAL,1--NTSC)
	 */
	public int VideoFormat;
	/**
	 * 硬盘满(0--不覆盖,1--覆盖)
	 */
	public int Harddisk;
	/**
	 * 开机向导(0--否,1--是)
	 */
	public int BootWizard;

	@Override
	public String toString() {
		return "DevGeneralInfo [sys_Time = " + SystemTime + ", date_Format=" + DateFormat + ", date_Separator="
				+ Separator + ", time_Format=" + TimeFormat + ", language_Choose=" + Language + ", video_Type="
				+ VideoFormat + ", while_Full=" + Harddisk + ",Startup_Wizard=" + BootWizard + "]";
	}
}
