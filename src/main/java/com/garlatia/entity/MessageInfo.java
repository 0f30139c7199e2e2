package com.garlatia.entity;

import android.content.Context;

import com.Player.web.response.AlarmInfo;
import com.landaria.R;

/**
 * One alarm or system message of the message lists: where it came from (device name and id),
 * what it says, when, and whether the user has seen it yet. Saved to and read from the local
 * event file (WriteXML / ReadXML).
 */
public class MessageInfo {
	/**
	 * Text fields start empty, not null, so a message missing fields still shows and prints.
	 */
	private String name = "";
	private int type;
	private String title = "";
	private String message = "";
	private String time = "";
	/** id of the device the message is about */
	private String id = "";
	private String alarmId = "";
	/**
	 * May stay null: the constructors only set it from a server alarm.
	 */
	private String alarm_small_image;
	/**
	 * Every message starts unread, from the server or the file.
	 */
	private boolean isNew = true;

	public MessageInfo() {
	}

	/**
	 * An alarm from the server, unread; its text is the alarm type. The device name is filled in
	 * by the caller from the device list.
	 */
	public MessageInfo(Context context, AlarmInfo alarm) {
		this.id = alarm.dev_id;
		this.alarmId = alarm.alarm_id;
		// The raw event number is kept; typeText only picks the text shown.
		this.type = alarm.alarm_event;
		this.time = alarm.alarm_time;
		this.alarm_small_image = alarm.alarm_small_image;
		this.message = context.getString(typeText(alarm.alarm_event));
		// Title and text are both the type text.
		this.title = this.message;
	}

	/**
	 * Text of an alarm type: 1 motion, 2 emergency (device) alarm, 4 video loss, 8 video blind,
	 * 10 to 15 the smart events.
	 */
	private static int typeText(int type) {
		// Only the listed numbers have texts; any other value, such as 3, 5 or 16, shows as
		// alarminfo_people.
		switch (type) {
		case 1:
			return R.string.alarminfo_move;
		case 2:
			return R.string.alarminfo_equipment;
		case 4:
			return R.string.alarminfo_video_lose;
		case 8:
			return R.string.alarminfo_video_cover;
		case 10:
			return R.string.alarminfo_cross_line;
		case 11:
			return R.string.alarminfo_area_intrusion;
		case 12:
			return R.string.alarminfo_area_in;
		case 13:
			return R.string.alarminfo_area_out;
		case 14:
			return R.string.alarminfo_object_forget;
		case 15:
			return R.string.alarminfo_object_pickup;
		default:
			return R.string.alarminfo_people;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getAlarm_small_image() {
		return alarm_small_image;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public String toString() {
		// Title and image are left out.
		return "MessageInfo [name=" + name + ", type=" + type + ", message=" + message + ", time=" + time + ", id=" + id
				+ ", alarmId=" + alarmId + ", isNew=" + isNew + "]";
	}
}
