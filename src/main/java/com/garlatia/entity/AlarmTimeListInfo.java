/*
 * Serializable schedule that combines a list of alarm windows with a seven-slot weeks array, plus
 * a factory for a default schedule.
 */
package com.garlatia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmTimeListInfo implements Serializable {

	private static final long serialVersionUID = 4924294123193985037L;
	public List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();
	/**
	 * All seven entries start at 0; the factory marks active slots with 1.
	 */
	public int weeks[] = new int[7]; 
	
	public AlarmTimeListInfo() {
		super();
	}

	/**
	 * Stores the given list and array references directly; nothing is copied or length-checked.
	 */
	public AlarmTimeListInfo(List<AlarmTimeInfo> timeList, int[] weeks) {
		super();
		this.timeList = timeList;
		this.weeks = weeks;
	}

	public static AlarmTimeListInfo createAlarmTimeListInfo() {
		AlarmTimeListInfo info = new AlarmTimeListInfo();
		
		// Each of the two passes adds a morning and then an afternoon window, giving four entries
		// in the order morning, afternoon, morning, afternoon, and sets weeks[0] and weeks[1]. The
		// next two lines set weeks[2] and weeks[3], so weeks ends as {1,1,1,1,0,0,0}.
		for(int i = 0; i < 2; i++) {
			info.timeList.add(AlarmTimeInfo.createMorningAlarmTimeInfo());
			info.timeList.add(AlarmTimeInfo.createAfternoonAlarmTimeInfo());
			info.weeks[i] = 1;
		}
		info.weeks[2] = 1;
		info.weeks[3] = 1;
		return info;
	}

	public List<AlarmTimeInfo> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<AlarmTimeInfo> timeList) {
		this.timeList = timeList;
	}

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}
	
}
