/*
 * Device type codes: DEVICE_DVR is 1 and DEVICE_CAMREA is 2.
 */
package com.Player.web.websocket;

/**
 * 设备类型
 */
public class DeviceTypeDef {
	public static final int DEVICE_DVR = 1;
	public static final int DEVICE_CAMREA = 2;
}
