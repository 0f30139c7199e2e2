/*
 * Stand-in for the SDK's native camera/DVR link. In the real product this
 * class wraps a native library that talks to the P2P server, cameras and DVRs; here it is a plain
 * Java simulation of that library: it opens no socket and starts no process.
 */
package com.stream;

import com.Player.Core.SimulatedDevice;
import com.Player.Source.TDevWifiInfor;

/**
 * The link's P2P client (one per process, like the native one) and camera handles.
 * Connection states: 0 no client, 2 client connected.
 */
public class NewAllStreamParser {

	/** handle of the running P2P client, 0 when none */
	public static long hMonClient;
	public static boolean saveModeisRun;
	public static String sDevVendorFlag = "";
	public static String CustomFlag = "";
	public static int clientFlagNum;
	/** stream head type the app asks for (AcNativeSetting.specialHead) */
	public static int headType;

	private static int p2pServerConnState;
	private static long nextHandle = 1;
	private static final StringBuilder log = new StringBuilder();

	/** handle of the camera this parser was created for, 0 when none */
	private long hCamera;
	/** connect text of that camera */
	private String connectParams;
	/** the reached device while connected, else null */
	private SimulatedDevice device;

	public static synchronized void setHeadType(int type) {
		headType = type;
	}

	public static synchronized void SetVendorClientFlag(String vendorFlag, String clientFlag) {
		sDevVendorFlag = vendorFlag;
	}

	/**
	 * The stand-in link knows no vendor-specific id scheme, so an id is used as it is.
	 */
	public static String kedaOffset(String devId) {
		return devId;
	}

	private static synchronized long newHandle() {
		return nextHandle++;
	}

	private static void log(String line) {
		synchronized (log) {
			log.append(line).append("\n");
		}
	}

	/**
	 * Starts the P2P client on the given server; returns its handle.
	 */
	public long RTS_CreateClient(String ustIp, int ustPort) {
		synchronized (NewAllStreamParser.class) {
			hMonClient = newHandle();
			p2pServerConnState = 2;
		}
		log("RTS_CreateClient " + ustIp + ":" + ustPort + " handle " + hMonClient);
		return hMonClient;
	}

	public int RTS_DestroyClient() {
		synchronized (NewAllStreamParser.class) {
			hMonClient = 0;
			p2pServerConnState = 0;
		}
		log("RTS_DestroyClient");
		return 0;
	}

	public int QueryP2pServerConnState() {
		synchronized (NewAllStreamParser.class) {
			return p2pServerConnState;
		}
	}

	public int SetDevP2pConnTimeout(int timeOut) {
		log("SetDevP2pConnTimeout " + timeOut);
		return 0;
	}

	/**
	 * Returns the link's log lines gathered since the last call.
	 */
	public String CLTGetLogData(int timeOut) {
		synchronized (log) {
			String text = log.toString();
			log.setLength(0);
			return text;
		}
	}

	/**
	 * Creates a camera handle for a connect string; returns 0 for an empty one.
	 */
	public long Create_Camera(String connectParams) {
		if (connectParams == null || connectParams.length() == 0)
			return 0;
		hCamera = newHandle();
		this.connectParams = connectParams;
		return hCamera;
	}

	/**
	 * Connects the created camera (its device is made on first contact); above 0 means
	 * connected, -102 a wrong password.
	 */
	public long Camera_Connect() {
		if (hCamera == 0)
			return -1;
		SimulatedDevice reached = SimulatedDevice.contact(connectParams);
		if (reached == null)
			return -1;
		if (!reached.accepts(SimulatedDevice.passwordOf(connectParams))) {
			log("Camera_Connect " + hCamera + " wrong password");
			return SimulatedDevice.ERROR_PASSWORD;
		}
		device = reached;
		log("Camera_Connect " + hCamera);
		return 1;
	}

	/** Sets the wifi of the connected camera; above 0 when done. */
	public long CameraSetWIFIConfig(TDevWifiInfor info) {
		if (device == null)
			return -1;
		device.setWifi(info);
		return 1;
	}

	public int Camera_Stop() {
		log("Camera_Stop " + hCamera);
		return hCamera == 0 ? -1 : 0;
	}

	public int Camera_Disconnect() {
		device = null;
		log("Camera_Disconnect " + hCamera);
		return hCamera == 0 ? -1 : 0;
	}

	public int RTS_DestroyCamera() {
		device = null;
		connectParams = null;
		log("RTS_DestroyCamera " + hCamera);
		hCamera = 0;
		return 0;
	}
}
