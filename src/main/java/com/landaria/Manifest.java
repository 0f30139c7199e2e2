/*
 * Holds Android permission name strings as constants in a nested permission class, so other code
 * can refer to each permission by field instead of repeating the literal.
 */
package com.landaria;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String BATTERY_STATS = "android.permission.BATTERY_STATS";
    public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    public static final String READ_LOGS = "android.permission.READ_LOGS";
    public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    public static final String KowaEye = "getui.permission.GetuiService.com.KowaEye";
  }
}
