/*
 * Stand-in for the RxPermissions library (com.github.tbruyelle:rxpermissions, not served by
 * Maven Central): the outcome of one runtime permission request.
 */
package com.tbruyelle.rxpermissions2;

/**
 * One permission's answer: granted, or denied with or without the system's advice to explain the
 * request (false there means the user chose "never ask again").
 */
public class Permission {
	public final String name;
	public final boolean granted;
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}
}
