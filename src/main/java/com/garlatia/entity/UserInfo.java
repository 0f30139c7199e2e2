package com.garlatia.entity;

/**
 * The logged-in user: the server, account and phone id the session was opened with, and
 * whether it is the local (no account) mode.
 */
public class UserInfo {
	private String server;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean localMode;

	public UserInfo(String server, String userName, String password, String imsi, int port, boolean localMode) {
		this.server = server;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.localMode = localMode;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The only setter, so the password can change without a new session object.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLocalMode() {
		return localMode;
	}

	@Override
	public String toString() {
		// The password is left out, so logs never carry it.
		return "UserInfo [server=" + server + ":" + port + ", userName=" + userName + ", imsi=" + imsi
				+ ", localMode=" + localMode + "]";
	}
}
