/*
 * Turns a comma-separated Key=Value connect string into device fields. A missing key leaves its
 * default (empty text or zero), and a null string gives an object with every default.
 */
package com.Player.web.request;

/**
 * 连接串（DevItemInfo.toConnectParams 生成）解析后的内容
 */
public class ConnectInfo {
	public String DevId = "";
	public String DevIp = "";
	public int DevPort;
	public String DevUserName = "";
	public String DevUserPwd = "";
	public int DevChNo;
	public int DevStreamNo;

	/**
	 * 解析逗号分隔的 Key=Value 连接串；"DevUserPwd=" 之后的全部文本为密码，未知的键忽略
	 */
	public static ConnectInfo changetoConnectInfo(String connParams) {
		ConnectInfo info = new ConnectInfo();
		if (connParams == null) {
			return info;
		}
		String params = connParams;
		// The password is cut off before the split, so it may itself hold commas or "=" signs:
		// "DevId=a,DevUserPwd=x,y" gives the password "x,y".
		int pwd = params.indexOf("DevUserPwd=");
		if (pwd >= 0) {
			info.DevUserPwd = params.substring(pwd + "DevUserPwd=".length());
			params = params.substring(0, pwd);
		}
		// Pieces with no "=" are skipped, and a repeated key keeps its last value.
		for (String pair : params.split(",")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			// Only the key is trimmed; the value is kept as written, so "DevId= a" stores " a".
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1);
			if ("DevId".equals(key)) {
				info.DevId = value;
			} else if ("DevIp".equals(key)) {
				info.DevIp = value;
			} else if ("DevPort".equals(key)) {
				info.DevPort = toInt(value);
			} else if ("DevUserName".equals(key)) {
				info.DevUserName = value;
			} else if ("DevChNo".equals(key)) {
				info.DevChNo = toInt(value);
			} else if ("DevStreamNo".equals(key)) {
				info.DevStreamNo = toInt(value);
			}
		}
		return info;
	}

	/**
	 * The value is trimmed before parsing, so " 80" gives 80; text that is not a number, such as
	 * "abc", gives 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
