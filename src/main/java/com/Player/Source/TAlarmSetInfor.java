package com.Player.Source;

import com.Player.web.response.ResponseQueryAlarmSettings;

/**
 * Alarm push setting of a device: whether alarms are pushed, which alarm types
 * (comma-separated codes) and to which push target.
 */
public class TAlarmSetInfor {
	public int bIfSetAlarm;
	public String sAlarmTypeTable = "";
	/** the push target (phone push token) the setting belongs to */
	public String sNotifyParam;

	/**
	 * Alarms count as set when the server has push on (disable_notify 0) for the device.
	 */
	public static TAlarmSetInfor toTAlarmSetInfor(ResponseQueryAlarmSettings.DevAlarmSettings settings) {
		// A null settings object gives alarms off, an empty type table and a null push target.
		TAlarmSetInfor info = new TAlarmSetInfor();
		if (settings == null)
			return info;
		// Any disable_notify other than 0 counts as alarms not set.
		info.bIfSetAlarm = settings.disable_notify == 0 ? 1 : 0;
		info.sNotifyParam = settings.notify_param;
		// An alarm_event of {1, 8} gives "1,8"; a null or empty array gives "".
		StringBuilder types = new StringBuilder();
		if (settings.alarm_event != null) {
			for (int i = 0; i < settings.alarm_event.length; i++) {
				if (i > 0)
					types.append(",");
				types.append(settings.alarm_event[i]);
			}
		}
		info.sAlarmTypeTable = types.toString();
		return info;
	}
}
