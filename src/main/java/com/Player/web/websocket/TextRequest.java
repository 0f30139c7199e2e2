/*
 * Builds the JSON request texts sent to the server. Every builder passes its function number and
 * its key/value pairs to request, which collects them in an ordered map. buildCommonRequest then
 * wraps that map as the body after a header holding the function number, a fixed m of 1 and the
 * current ClientCoreSCS.SESSION_ID. Body field names are exactly the string keys written in each
 * builder, in the order written.
 */
package com.Player.web.websocket;

import com.Player.web.request.P2pConnectInfo;
import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.request.SenceRoom;
import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求文本：{"h":{"f":功能号,"m":1,"s":会话},"b":{参数}}
 */
public class TextRequest {

	/** 按 键,值,键,值... 组成请求体 */
	static String request(int function, Object... keyValues) {
		// LinkedHashMap keeps insertion order, so body fields appear in the order the builder
		// lists them; a repeated key keeps its first position but takes the later value.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		// Arguments are read in pairs, and an odd trailing argument has no partner and is dropped.
		// Each key must be a String, or the cast throws ClassCastException.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		// With fastjson's default settings, map entries whose value is null are left out of the
		// text, so a null argument omits its field rather than sending null.
		return buildCommonRequest(function, body);
	}

	public static String buildCommonRequest(int function, Object data) {
		// A null session is sent as an empty string, so the header always has an s field.
		String session = ClientCoreSCS.SESSION_ID == null ? "" : ClientCoreSCS.SESSION_ID;
		// The session passes through JSON.toJSONString, which quotes and escapes it. With no
		// session and no pairs, function 20202 gives {"h":{"f":20202,"m":1,"s":""},"b":{}}.
		return "{\"h\":{\"f\":" + function + ",\"m\":1,\"s\":" + JSON.toJSONString(session) + "},\"b\":"
				+ (data == null ? "{}" : JSON.toJSONString(data)) + "}";
	}

	/**
	 * The body is an empty object.
	 */
	public static String commonRequest(int function) {
		return request(function);
	}

	/**
	 * Server lookup for an account, carrying the app key and app id and the no_login_mode flag.
	 */
	public static String getServerSCS(int function, String user_id, String custom_flag, String client_id, int client_type,
			int no_login_mode, String app_key, String app_id) {
		return request(function, "user_id", user_id, "custom_flag", custom_flag, "client_id", client_id, "client_type",
				client_type, "no_login_mode", no_login_mode, "app_key", app_key, "app_id", app_id);
	}

	/**
	 * Server lookup without a user id; it carries the client version instead.
	 */
	public static String getServer1(int function, String custom_flag, String client_id, int client_type, String client_ver) {
		return request(function, "custom_flag", custom_flag, "client_id", client_id, "client_type", client_type,
				"client_ver", client_ver);
	}

	/**
	 * Only the custom flag and client language are sent.
	 */
	public static String getServerList(int function, String custom_flag, int client_lang) {
		return request(function, "custom_flag", custom_flag, "client_lang", client_lang);
	}

	/**
	 * Login with app id, language and app key; the password goes into the body exactly as passed,
	 * with no hashing here.
	 */
	public static String loginSCS(int function, String user_id, String user_passwd, String custom_flag, int client_type,
			String client_id, String client_ver, String app_id, int client_lang, String app_key) {
		return request(function, "user_id", user_id, "user_passwd", user_passwd, "custom_flag", custom_flag, "client_type",
				client_type, "client_id", client_id, "client_ver", client_ver, "app_id", app_id, "client_lang", client_lang,
				"app_key", app_key);
	}

	/**
	 * Shorter login with no app id, language or app key.
	 */
	public static String login(int function, String user_id, String user_passwd, String custom_flag, int client_type,
			String client_id, String client_ver) {
		return request(function, "user_id", user_id, "user_passwd", user_passwd, "custom_flag", custom_flag, "client_type",
				client_type, "client_id", client_id, "client_ver", client_ver);
	}

	/**
	 * disable_alarm is sent as an int flag next to the client token.
	 */
	public static String logout(int function, String custom_flag, int client_type, String client_id, String client_token,
			int disable_alarm) {
		return request(function, "custom_flag", custom_flag, "client_type", client_type, "client_id", client_id,
				"client_token", client_token, "disable_alarm", disable_alarm);
	}

	/**
	 * Here the custom flag comes before the function number in the signature, unlike in the other
	 * builders; the body order still follows the list below.
	 */
	public static String registSCS(String custom_flag, int function, String client_id, int client_type, String app_id,
			String user_id, String user_passwd, String user_email, String user_name, String user_phone, int client_lang,
			int verify_type, String otc_code) {
		return request(function, "custom_flag", custom_flag, "client_id", client_id, "client_type", client_type, "app_id",
				app_id, "user_id", user_id, "user_passwd", user_passwd, "user_email", user_email, "user_name", user_name,
				"user_phone", user_phone, "client_lang", client_lang, "verify_type", verify_type, "otc_code", otc_code);
	}

	/**
	 * The code parameter is sent under the key otc_code.
	 */
	public static String regist(int function, String user_id, String user_passwd, String custom_flag, int client_type,
			String client_id, String user_email, String user_name, String user_phone, String user_id_card,
			int email_active, int client_lang, String code) {
		return request(function, "user_id", user_id, "user_passwd", user_passwd, "custom_flag", custom_flag, "client_type",
				client_type, "client_id", client_id, "user_email", user_email, "user_name", user_name, "user_phone",
				user_phone, "user_id_card", user_id_card, "email_active", email_active, "client_lang", client_lang,
				"otc_code", code);
	}

	/**
	 * Sends the code type, account, custom flag and area code.
	 */
	public static String sendSMS(int function, int otc_type, String account, String custom_flag, String area_code) {
		return request(function, "otc_type", otc_type, "account", account, "custom_flag", custom_flag, "area_code",
				area_code);
	}

	public static String resetPasswordContent(int function, String user_id, String client_id) {
		return request(function, "user_id", user_id, "client_id", client_id);
	}

	public static String resetUserPassword(int function, String user_id, int client_lang) {
		return request(function, "user_id", user_id, "client_lang", client_lang);
	}

	/**
	 * Password reset with a one-time code; the new password goes in user_passwd.
	 */
	public static String resetPwdSCS(int function, String app_id, String client_id, String user_id, int client_type,
			String user_passwd, String otc_code) {
		return request(function, "app_id", app_id, "client_id", client_id, "user_id", user_id, "client_type", client_type,
				"user_passwd", user_passwd, "otc_code", otc_code);
	}

	/**
	 * The old password, ver_code and new password are sent side by side.
	 */
	public static String modifyPassword(int function, String user_id, String custom_flag, int client_type,
			String client_id, String old_passwd, String ver_code, String new_passwd) {
		return request(function, "user_id", user_id, "custom_flag", custom_flag, "client_type", client_type, "client_id",
				client_id, "old_passwd", old_passwd, "ver_code", ver_code, "new_passwd", new_passwd);
	}

	public static String queryUserInfo(int function, String user_id, String custom_flag, int client_type,
			String client_id) {
		return request(function, "user_id", user_id, "custom_flag", custom_flag, "client_type", client_type, "client_id",
				client_id);
	}

	/**
	 * Every profile field is a string, online_duration included.
	 */
	public static String editUserInfo(int function, String client_id, int client_type, String custom_flag,
			String user_email, String user_nickname, String user_landline, String user_headurl, String user_mobile,
			String user_sex, String user_address, String user_birthday, String online_duration) {
		return request(function, "client_id", client_id, "client_type", client_type, "custom_flag", custom_flag,
				"user_email", user_email, "user_nickname", user_nickname, "user_landline", user_landline, "user_headurl",
				user_headurl, "user_mobile", user_mobile, "user_sex", user_sex, "user_address", user_address,
				"user_birthday", user_birthday, "online_duration", online_duration);
	}

	/**
	 * Asks for one page of the children of parent_node_id; page_index and page_size are passed as
	 * given.
	 */
	public static String nodeList(int function, String parent_node_id, int page_index, int page_size) {
		return request(function, "parent_node_id", parent_node_id, "page_index", page_index, "page_size", page_size);
	}

	/**
	 * sub_names is written as a JSON array, and only_umid and limit_appid go as int flags.
	 */
	public static String addNodeInfo(int function, String parent_node_id, int node_type, String node_name, int conn_mode,
			int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd,
			int dev_ch_num, int dev_ch_no, int dev_stream_no, int dev_type, List<String> sub_names, int only_umid,
			int limit_appid) {
		return request(function, "parent_node_id", parent_node_id, "node_type", node_type, "node_name", node_name,
				"conn_mode", conn_mode, "vendor_id", vendor_id, "dev_umid", dev_umid, "dev_addr", dev_addr, "dev_port",
				dev_port, "dev_user", dev_user, "dev_passwd", dev_passwd, "dev_ch_num", dev_ch_num, "dev_ch_no",
				dev_ch_no, "dev_stream_no", dev_stream_no, "dev_type", dev_type, "sub_names", sub_names, "only_umid",
				only_umid, "limit_appid", limit_appid);
	}

	/**
	 * update_channelname is an int flag sent with the edited node fields.
	 */
	public static String modifyNodeInfo(int function, String node_id, String node_name, int node_type, int id_type,
			int vendor_id, String dev_umid, String dev_addr, int dev_port, String dev_user, String dev_passwd,
			int dev_ch_no, int dev_stream_no, String custom_param, int update_channelname) {
		return request(function, "node_id", node_id, "node_name", node_name, "node_type", node_type, "id_type", id_type,
				"vendor_id", vendor_id, "dev_umid", dev_umid, "dev_addr", dev_addr, "dev_port", dev_port, "dev_user",
				dev_user, "dev_passwd", dev_passwd, "dev_ch_no", dev_ch_no, "dev_stream_no", dev_stream_no,
				"custom_param", custom_param, "update_channelname", update_channelname);
	}

	public static String deleteNodeInfo(int function, String node_id, int node_type, int id_type, int dev_type,
			String from_user, String to_user) {
		// Wraps the single id in a one-element array, so node_ids always reaches the server as an
		// array.
		return deleteNodeInfos(function, new String[] { node_id }, node_type, id_type, dev_type, from_user, to_user);
	}

	public static String deleteNodeInfos(int function, String[] node_ids, int node_type, int id_type, int dev_type,
			String from_user, String to_user) {
		return request(function, "node_ids", node_ids, "node_type", node_type, "id_type", id_type, "dev_type", dev_type,
				"from_user", from_user, "to_user", to_user);
	}

	public static String modifyNodeNum(int function, String node_id, String dev_id, int dev_ch_num) {
		return request(function, "node_id", node_id, "dev_id", dev_id, "dev_ch_num", dev_ch_num);
	}

	/**
	 * dev_ids becomes a JSON array of device ids.
	 */
	public static String getDevState(int function, String custom_flag, int need_arm_state, List<String> dev_ids) {
		return request(function, "custom_flag", custom_flag, "need_arm_state", need_arm_state, "dev_ids", dev_ids);
	}

	public static String getDevStateContent(int function, String custom_flag, List<String> dev_ids) {
		// Same as getDevState with need_arm_state set to 0.
		return getDevState(function, custom_flag, 0, dev_ids);
	}

	/**
	 * alarm_events is an int array, and local_login is written as a JSON boolean.
	 */
	public static String queryAlarm(int function, int page_index, int page_size, String sort, String user_id,
			String dev_id, int[] alarm_events, String start_time, String end_time, String custom_flag, int client_type,
			String client_id, boolean local_login) {
		return request(function, "page_index", page_index, "page_size", page_size, "sort", sort, "user_id", user_id,
				"dev_id", dev_id, "alarm_events", alarm_events, "start_time", start_time, "end_time", end_time,
				"custom_flag", custom_flag, "client_type", client_type, "client_id", client_id, "local_login",
				local_login);
	}

	/**
	 * Carries both a single alarm_id and an alarm_ids array; a null one is left out.
	 */
	public static String deleteAlarm(int function, String alarm_id, String[] alarm_ids, String user_id, String dev_id,
			int[] alarm_events, String start_time, String end_time, String custom_flag, int client_type,
			String client_id, boolean local_login) {
		return request(function, "alarm_id", alarm_id, "alarm_ids", alarm_ids, "user_id", user_id, "dev_id", dev_id,
				"alarm_events", alarm_events, "start_time", start_time, "end_time", end_time, "custom_flag",
				custom_flag, "client_type", client_type, "client_id", client_id, "local_login", local_login);
	}

	public static String queryAlarmSettings(int function, String client_id, int client_type, String[] dev_ids,
			String custom_flag, boolean local_login) {
		return request(function, "client_id", client_id, "client_type", client_type, "dev_ids", dev_ids, "custom_flag",
				custom_flag, "local_login", local_login);
	}

	/**
	 * conn_infos writes each P2pConnectInfo by its public fields, while opt and disable_notify go
	 * as ints.
	 */
	public static String alarmSettings(int function, int opt, String client_id, int client_type, int notify_type,
			String notify_param, int[] alarm_events, int disable_notify, String custom_flag, boolean local_login,
			P2pConnectInfo[] conn_infos, String[] dev_ids) {
		return request(function, "opt", opt, "client_id", client_id, "client_type", client_type, "notify_type",
				notify_type, "notify_param", notify_param, "alarm_events", alarm_events, "disable_notify",
				disable_notify, "custom_flag", custom_flag, "local_login", local_login, "conn_infos", conn_infos,
				"dev_ids", dev_ids);
	}

	/**
	 * param_type, param_content and platform_flag are strings added after the push flags.
	 */
	public static String setUserPush(int function, int enable_push, String client_id, int client_type, int client_lang,
			String client_token, String custom_flag, int disable_push_other_users, int unread_count,
			boolean local_login, String param_type, String param_content, String platform_flag) {
		return request(function, "enable_push", enable_push, "client_id", client_id, "client_type", client_type,
				"client_lang", client_lang, "client_token", client_token, "custom_flag", custom_flag,
				"disable_push_other_users", disable_push_other_users, "unread_count", unread_count, "local_login",
				local_login, "param_type", param_type, "param_content", param_content, "platform_flag", platform_flag);
	}

	public static String getBanner(int function, String client_id, int client_type, String custom_flag) {
		return request(function, "client_id", client_id, "client_type", client_type, "custom_flag", custom_flag);
	}

	/**
	 * peer_ids is a single string, while node_ids and control_mode are lists.
	 */
	public static String addShareDevice(int function, int event, int node_type, List<String> node_ids, String peer_ids,
			List<Integer> control_mode) {
		return request(function, "event", event, "node_type", node_type, "node_ids", node_ids, "peer_ids", peer_ids,
				"control_mode", control_mode);
	}

	public static String getShareDeviceList(int function, int share_type) {
		return request(function, "share_type", share_type);
	}

	/**
	 * nodes is a list of node id strings.
	 */
	public static String addRoom(int function, String name, String icon, List<String> nodes) {
		return request(function, "name", name, "icon", icon, "nodes", nodes);
	}

	public static String getRooms(int function) {
		return request(function);
	}

	/**
	 * The room ids are sent as a JSON array.
	 */
	public static String deleteRooms(int function, List<String> room_ids) {
		return request(function, "room_ids", room_ids);
	}

	public static String editRoom(int function, String id, String name, String icon, List<String> nodes) {
		return request(function, "id", id, "name", name, "icon", icon, "nodes", nodes);
	}

	/**
	 * rooms writes each SenceRoom object as given.
	 */
	public static String addSence(int function, String name, String icon, List<SenceRoom> rooms) {
		return request(function, "name", name, "icon", icon, "rooms", rooms);
	}

	public static String getSences(int function) {
		return request(function);
	}

	/**
	 * The scene ids are sent as a JSON array.
	 */
	public static String deleteSences(int function, List<String> scene_ids) {
		return request(function, "scene_ids", scene_ids);
	}

	public static String editSence(int function, String id, String name, String icon, List<SenceRoom> rooms) {
		return request(function, "id", id, "name", name, "icon", icon, "rooms", rooms);
	}

	public static String addReport(int function, String advice, String contact) {
		return request(function, "advice", advice, "contact", contact);
	}

	public static String getDeviceLastVersion(int function, String enter_id, String modelid, int client_lang) {
		return request(function, "enter_id", enter_id, "modelid", modelid, "client_lang", client_lang);
	}

	public static String getDevicePayMessage(int function, List<String> node_ids) {
		return request(function, "node_ids", node_ids);
	}

	/**
	 * cameras writes each camera object, and the time range is passed as two strings.
	 */
	public static String getDeviceCloudStorageMessage(int function, List<RequestGetDeviceCloudStorageBody.camera> cameras,
			int page_index, int page_size, int record_type, int alarm_type, String begin_time, String end_time) {
		return request(function, "cameras", cameras, "page_index", page_index, "page_size", page_size, "record_type",
				record_type, "alarm_type", alarm_type, "begin_time", begin_time, "end_time", end_time);
	}

	/**
	 * effective_time and stream are ints sent with the peer id and channel.
	 */
	public static String getDeviceHtmlMessage(int function, String key, String node_id, String peer_id, String password,
			int channel, int effective_time, int stream) {
		return request(function, "key", key, "node_id", node_id, "peer_id", peer_id, "password", password, "channel",
				channel, "effective_time", effective_time, "stream", stream);
	}
}
