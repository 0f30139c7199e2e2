/*
 * Stand-in of the cameras and DVRs behind the SDK's native link. PlayerClient,
 * PlayerCore, PlayerSearchCore, PlayerDownFileCore and NewAllStreamParser reach a "device" only
 * through this class: devices live in memory, keyed by umid (DevId) or else by DevIp:DevPort, and
 * are made on first contact with the password presented. What is set is kept and what is asked is
 * answered from it. It opens no socket and starts no process.
 */
package com.Player.Core;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TVideoFile;
import com.Player.web.request.ConnectInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimulatedDevice {
	/** answer to a wrong password */
	public static final int ERROR_PASSWORD = -102;
	/** CameraSetPassword's answer to a wrong old password */
	public static final int REJECT_ACCESS = 111;
	/** custom command of the configuration: Operation 1 network, 2 recording, 3 general settings and clock */
	public static final int COMMAND_CONFIG = 0x233333;
	/** custom command of the device: Operation 2 encoder, 7 hardware information, 11 restart */
	public static final int COMMAND_DEVICE = 0x10203;
	/**
	 * picture size of each resolution code, from 1: 1080P, 720P, D1, HD1, BCIF, CIF, QCIF, VGA, QVGA,
	 * SVCD, QQVGA, SXVGA, UXGA, 960H
	 */
	static final int[][] SIZES = { { 1920, 1080 }, { 1280, 720 }, { 704, 576 }, { 704, 288 }, { 528, 384 },
			{ 352, 288 }, { 176, 144 }, { 640, 480 }, { 320, 240 }, { 480, 480 }, { 160, 120 }, { 1280, 960 },
			{ 1600, 1200 }, { 960, 576 } };
	/** first firmware build that can restart on request */
	static final String RESTART_BUILD = "2018-03-28";
	/** how long a restart keeps the device away, in ms */
	static final int RESTART_MS = 1500;
	/** a day is cut into slots of this many seconds, each holding at most one recording */
	static final int SLOT_SECONDS = 300;
	/** bytes of a recording per second */
	static final int RECORD_BYTES_PER_SECOND = 16 * 1024;

	private static final Map<String, SimulatedDevice> devices = new HashMap<String, SimulatedDevice>();

	final String key;
	private final String umid;
	private final String address;
	private String password;
	private int channelNum;
	private final JSONObject network = new JSONObject();
	private final JSONObject general = new JSONObject();
	/** device clock minus the phone clock, in ms */
	private long clockOffset;
	private TDevWifiInfor wifi;
	/** firmware build date, yyyy-MM-dd */
	private String build = "2019-06-18";
	/** the device answers nothing before this time (ms), while it restarts */
	private long offlineUntil;
	/** false while the device cannot be reached (switched off, out of the network) */
	private boolean online = true;
	private final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();

	/** What one channel keeps: encoder, motion detection, picture flip and the PTZ position. */
	static class Channel {
		final JSONObject encoder = new JSONObject();
		final JSONObject record = new JSONObject();
		int motionEnable;
		int motionLevel = 3;
		int flip;
		/** running PTZ command (0 none) and its speed */
		int ptzCommand;
		int ptzSpeed;
		float panX;
		float panY;
		float zoom = 1f;
		/** lens iris (brightness of the picture, 1 normal) and focus (0 sharp) */
		float iris = 1f;
		float focus;
	}

	private SimulatedDevice(String key, String umid, String address, String password, int channelNum) {
		this.key = key;
		this.umid = umid;
		this.address = address;
		this.password = password;
		this.channelNum = Math.max(1, channelNum);
		network.put("Net_DHCP", 0);
		network.put("Net_IPAddr", address.length() > 0 ? address : "192.168.1." + (20 + (key.hashCode() & 0x7f)));
		network.put("Net_Netmask", "255.255.255.0");
		network.put("Net_Gateway", "192.168.1.1");
		network.put("Net_PreferredDNS", "192.168.1.1");
		network.put("Net_SpareDNS", "192.168.1.2");
		network.put("Net_TCPPort", 34567);
		network.put("Net_HTTPPort", 80);
		network.put("Net_ClientPort", 34599);
		network.put("Net_MTU", 1500);
		general.put("DateFormat", 0);
		general.put("Separator", 0);
		general.put("TimeFormat", 0);
		general.put("Language", 0);
		general.put("VideoFormat", 0);
		general.put("Harddisk", 0);
		general.put("BootWizard", 0);
	}

	/**
	 * The device with this umid (else address and port), made on first contact with the password
	 * given; null when neither umid nor address is given.
	 */
	public static SimulatedDevice contact(String umid, String ip, int port, String password, int channelNum) {
		umid = umid == null ? "" : umid.trim();
		ip = ip == null ? "" : ip.trim();
		String key = umid.length() > 0 ? umid : (ip.length() > 0 ? ip + ":" + port : null);
		if (key == null)
			return null;
		synchronized (devices) {
			SimulatedDevice device = devices.get(key);
			if (device == null) {
				device = new SimulatedDevice(key, umid, ip, password == null ? "" : password, channelNum);
				devices.put(key, device);
			} else if (channelNum > device.channelNum) {
				device.channelNum = channelNum;
			}
			return device;
		}
	}

	/**
	 * The device a connect text names ("VendorId=..,DevId=..,DevIp=..,DevPort=..,..,DevUserPwd=.."),
	 * or a node of the link's local device tree by its id, or else a device by its umid.
	 */
	public static SimulatedDevice contact(String deviceId) {
		if (deviceId == null)
			return null;
		if (deviceId.contains("DevId=") || deviceId.contains("DevIp=")) {
			ConnectInfo info = ConnectInfo.changetoConnectInfo(deviceId);
			return contact(info.DevId, info.DevIp, info.DevPort, info.DevUserPwd, channelNumOf(deviceId));
		}
		TDevNodeInfor info;
		synchronized (PlayerClient.nodes) {
			info = PlayerClient.nodeInfos.get(deviceId);
		}
		if (info != null)
			return contact(info.pDevId, info.pAddress, info.devport, info.pDevPwd, info.iChNo + 1);
		return contact(deviceId, null, 0, null, 1);
	}

	/** The password a device id carries: a connect text's, a tree node's, else none. */
	public static String passwordOf(String deviceId) {
		if (deviceId == null)
			return "";
		if (deviceId.contains("DevUserPwd="))
			return ConnectInfo.changetoConnectInfo(deviceId).DevUserPwd;
		synchronized (PlayerClient.nodes) {
			TDevNodeInfor info = PlayerClient.nodeInfos.get(deviceId);
			return info == null || info.pDevPwd == null ? "" : info.pDevPwd;
		}
	}

	/** The channel a device id names (DevChNo of a connect text, iChNo of a tree node). */
	public static int channelOf(String deviceId) {
		if (deviceId == null)
			return 0;
		if (deviceId.contains("DevChNo="))
			return ConnectInfo.changetoConnectInfo(deviceId).DevChNo;
		synchronized (PlayerClient.nodes) {
			TDevNodeInfor info = PlayerClient.nodeInfos.get(deviceId);
			return info == null ? 0 : info.iChNo;
		}
	}

	private static int channelNumOf(String connParams) {
		int start = connParams.indexOf("DevChNum=");
		if (start < 0)
			return 1;
		start += "DevChNum=".length();
		int end = connParams.indexOf(',', start);
		try {
			return Integer.parseInt(connParams.substring(start, end < 0 ? connParams.length() : end).trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public synchronized boolean accepts(String password) {
		return this.password.equals(password == null ? "" : password);
	}

	/** 1 when changed, REJECT_ACCESS when the old password is wrong. */
	public synchronized int setPassword(String oldPassword, String newPassword) {
		if (!accepts(oldPassword))
			return REJECT_ACCESS;
		password = newPassword == null ? "" : newPassword;
		return 1;
	}

	synchronized Channel channel(int channel) {
		Channel ch = channels.get(channel);
		if (ch == null) {
			ch = new Channel();
			int[] main = { 2, 3, 8 };
			int[] sub = { 6, 9 };
			ch.encoder.put("Channel", channel);
			ch.encoder.put("M_Audio_Enable", true);
			ch.encoder.put("M_Video_CodecId", 0);
			ch.encoder.put("M_Resolution_List", main);
			ch.encoder.put("M_Video_BitRateControl", 0);
			ch.encoder.put("M_Video_BitRate", 1024);
			ch.encoder.put("M_Video_FrameRate", 25);
			ch.encoder.put("M_Video_GOP", 50);
			ch.encoder.put("M_Video_Quality", 3);
			ch.encoder.put("M_Video_Resolution", 8);
			ch.encoder.put("M_Audio_CodecId", 0);
			ch.encoder.put("M_Audio_BitRate", 64);
			ch.encoder.put("M_Audio_SampleRate", 8);
			ch.encoder.put("S_Audio_Enable", true);
			ch.encoder.put("S_Video_CodecId", 0);
			ch.encoder.put("S_Resolution_List", sub);
			ch.encoder.put("S_Video_BitRateControl", 0);
			ch.encoder.put("S_Video_BitRate", 256);
			ch.encoder.put("S_Video_FrameRate", 15);
			ch.encoder.put("S_Video_GOP", 30);
			ch.encoder.put("S_Video_Quality", 3);
			ch.encoder.put("S_Video_Resolution", 6);
			ch.encoder.put("S_Audio_CodecId", 0);
			ch.encoder.put("S_Audio_BitRate", 64);
			ch.encoder.put("S_Audio_SampleRate", 8);
			ch.record.put("Channel", channel);
			ch.record.put("Length", 60);
			ch.record.put("RecStatel", 2);
			JSONObject period = new JSONObject();
			period.put("OpenGeneral", 1);
			period.put("OpenCheckAlarm", 1);
			period.put("StartTime", "00:00:00");
			period.put("EndTime", "23:59:59");
			JSONObject week = new JSONObject();
			week.put("Week", 0);
			week.put("Time", new JSONObject[] { period });
			ch.record.put("WeekSect", week);
			channels.put(channel, ch);
		}
		return ch;
	}

	// ---- settings

	/** Takes the device off the network (false) or brings it back. */
	public synchronized void setOnline(boolean online) {
		this.online = online;
	}

	public synchronized long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized int[] getMotion(int channel) {
		Channel ch = channel(channel);
		return new int[] { ch.motionEnable, ch.motionLevel };
	}

	public synchronized void setMotion(int channel, int enable, int level) {
		Channel ch = channel(channel);
		ch.motionEnable = enable;
		ch.motionLevel = level;
	}

	public synchronized int getFlip(int channel) {
		return channel(channel).flip;
	}

	public synchronized void setFlip(int channel, int flip) {
		channel(channel).flip = flip;
	}

	public synchronized void setWifi(TDevWifiInfor info) {
		TDevWifiInfor copy = new TDevWifiInfor();
		copy.bEnable = info.bEnable;
		copy.bDhcpEnable = info.bDhcpEnable;
		copy.bFieldEnable_AuthType = info.bFieldEnable_AuthType;
		copy.sWifiSSID = info.sWifiSSID;
		copy.sWifiPwd = info.sWifiPwd;
		wifi = copy;
	}

	public synchronized TDevWifiInfor getWifi() {
		return wifi;
	}

	/**
	 * The networks the device sees: three fixed for the device, and the one it was given.
	 */
	public synchronized List<String> networks() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			names.add(String.format(Locale.US, "NET-%04X-%d", (key + "#wifi").hashCode() & 0xffff, i + 1));
		if (wifi != null && wifi.sWifiSSID != null && !names.contains(wifi.sWifiSSID))
			names.add(wifi.sWifiSSID);
		return names;
	}

	/** False while the device is off the network or restarts. */
	public synchronized boolean isOnline() {
		return online && System.currentTimeMillis() >= offlineUntil;
	}

	/** Gives the device another firmware build (yyyy-MM-dd); builds before RESTART_BUILD cannot restart. */
	public synchronized void setFirmware(String build) {
		this.build = build;
	}

	/** Frame rate of a stream (0 main, else sub) from the encoder settings. */
	public synchronized int frameRate(int channel, int stream) {
		int rate = channel(channel).encoder.getIntValue(stream == 0 ? "M_Video_FrameRate" : "S_Video_FrameRate");
		return Math.max(1, Math.min(60, rate));
	}

	/** Bit rate of a stream in kbit/s. */
	public synchronized int bitRate(int channel, int stream) {
		return Math.max(1, channel(channel).encoder.getIntValue(stream == 0 ? "M_Video_BitRate" : "S_Video_BitRate"));
	}

	/** Picture size of a stream, from its resolution code. */
	public synchronized int[] size(int channel, int stream) {
		int code = channel(channel).encoder.getIntValue(stream == 0 ? "M_Video_Resolution" : "S_Video_Resolution");
		return SIZES[Math.max(0, Math.min(SIZES.length - 1, code - 1))];
	}

	/**
	 * Starts (speed > 0) or stops (command 0) a PTZ movement: 9 up, 10 down, 11 left, 12 right,
	 * 35..38 up-left, up-right, down-left, down-right, 6/5 zoom in/out, 7/8 focus near/far (the
	 * picture blurs away from the sharp point), 13/14 iris open/close (brighter/darker).
	 */
	public synchronized void ptz(int channel, int command, int speed) {
		Channel ch = channel(channel);
		ch.ptzCommand = command;
		ch.ptzSpeed = Math.max(1, speed);
	}

	/** Moves the picture of a channel by the running PTZ command, once a frame. */
	synchronized void stepPtz(int channel) {
		Channel ch = channel(channel);
		float step = 2f * ch.ptzSpeed;
		switch (ch.ptzCommand) {
		case 9:
			ch.panY -= step;
			break;
		case 10:
			ch.panY += step;
			break;
		case 11:
			ch.panX -= step;
			break;
		case 12:
			ch.panX += step;
			break;
		case 35:
			ch.panX -= step;
			ch.panY -= step;
			break;
		case 36:
			ch.panX += step;
			ch.panY -= step;
			break;
		case 37:
			ch.panX -= step;
			ch.panY += step;
			break;
		case 38:
			ch.panX += step;
			ch.panY += step;
			break;
		case 6:
			ch.zoom = Math.min(4f, ch.zoom * (1f + 0.02f * ch.ptzSpeed));
			break;
		case 5:
			ch.zoom = Math.max(0.5f, ch.zoom / (1f + 0.02f * ch.ptzSpeed));
			break;
		case 7:
			ch.focus = Math.min(8f, ch.focus + 0.2f * ch.ptzSpeed);
			break;
		case 8:
			ch.focus = Math.max(-8f, ch.focus - 0.2f * ch.ptzSpeed);
			break;
		case 13:
			ch.iris = Math.min(2f, ch.iris * (1f + 0.02f * ch.ptzSpeed));
			break;
		case 14:
			ch.iris = Math.max(0.25f, ch.iris / (1f + 0.02f * ch.ptzSpeed));
			break;
		default:
			break;
		}
	}

	public String channelName(int channel) {
		return "CH" + (channel + 1);
	}

	/** Background colour of a channel's picture: fixed for a device and channel. */
	public int color(int channel) {
		int hash = (key + "#" + channel).hashCode();
		return Color.rgb(40 + (hash & 0x7f), 40 + ((hash >> 8) & 0x7f), 40 + ((hash >> 16) & 0x7f));
	}

	/**
	 * Draws one picture of a channel (its colour, name and the given time, moved by PTZ, turned
	 * over when flipped) into the frame and copies it as RGBA into out.
	 */
	void render(int channel, long time, Bitmap frame, ByteBuffer out) {
		float panX, panY, zoom, iris, focus;
		int flip;
		synchronized (this) {
			Channel ch = channel(channel);
			panX = ch.panX;
			panY = ch.panY;
			zoom = ch.zoom;
			iris = ch.iris;
			focus = ch.focus;
			flip = ch.flip;
		}
		int w = frame.getWidth();
		int h = frame.getHeight();
		int color = color(channel);
		frame.eraseColor(Color.rgb(Math.min(255, (int) (Color.red(color) * iris)),
				Math.min(255, (int) (Color.green(color) * iris)), Math.min(255, (int) (Color.blue(color) * iris))));
		Canvas canvas = new Canvas(frame);
		if (flip == 1)
			canvas.rotate(180, w / 2f, h / 2f);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 12f * zoom);
		if (Math.abs(focus) >= 0.5f)
			paint.setMaskFilter(new BlurMaskFilter(Math.abs(focus), BlurMaskFilter.Blur.NORMAL));
		float x = mod(w / 16f + panX, w);
		float y = mod(h / 2f + panY, h);
		canvas.drawText(channelName(channel), x, y, paint);
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)), x,
				y + paint.getTextSize() * 1.3f, paint);
		synchronized (out) {
			((Buffer) out).position(0);
			frame.copyPixelsToBuffer(out);
			((Buffer) out).position(0);
		}
	}

	private static float mod(float value, float size) {
		float r = value % size;
		return r < 0 ? r + size : r;
	}

	// ---- custom commands

	/**
	 * Answers a JSON command: {"Operation":n,"Request_Type":0 read / 1 write,"Value":{..}}. Reads
	 * answer {"Operation":n,"Result":1,"Value":{..}}, writes keep the value and answer Result 1; an
	 * unknown operation answers Result -1.
	 */
	public synchronized byte[] customFunc(int command, byte[] in, int defaultChannel) {
		JSONObject request;
		try {
			request = JSON.parseObject(new String(in, "UTF-8").trim());
		} catch (Exception e) {
			request = null;
		}
		if (request == null)
			return null;
		int operation = request.getIntValue("Operation");
		boolean write = request.getIntValue("Request_Type") == 1;
		JSONObject value = request.getJSONObject("Value");
		JSONObject reply = new JSONObject();
		reply.put("Operation", operation);
		reply.put("Request_Type", request.getIntValue("Request_Type"));
		reply.put("Result", 1);
		if (command == COMMAND_CONFIG && operation == 1) {
			if (write && value != null)
				network.putAll(value);
			else
				reply.put("Value", network.clone());
		} else if (command == COMMAND_CONFIG && operation == 2) {
			int channel = value != null && value.containsKey("Channel") ? value.getIntValue("Channel") : defaultChannel;
			Channel ch = channel(channel);
			if (write && value != null)
				ch.record.putAll(value);
			else
				reply.put("Value", ch.record.clone());
		} else if (command == COMMAND_CONFIG && operation == 3) {
			if (write && value != null) {
				JSONObject time = value.getJSONObject("SystemTime");
				if (time != null) {
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(time.getIntValue("Year"), time.getIntValue("Month") - 1, time.getIntValue("Day"),
							time.getIntValue("Hour"), time.getIntValue("Minute"), time.getIntValue("Second"));
					clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
				}
				for (String name : value.keySet())
					if (!"SystemTime".equals(name))
						general.put(name, value.get(name));
			} else {
				JSONObject answer = general.clone();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(now());
				JSONObject time = new JSONObject();
				time.put("Year", c.get(Calendar.YEAR));
				time.put("Month", c.get(Calendar.MONTH) + 1);
				time.put("Day", c.get(Calendar.DAY_OF_MONTH));
				time.put("Hour", c.get(Calendar.HOUR_OF_DAY));
				time.put("Minute", c.get(Calendar.MINUTE));
				time.put("Second", c.get(Calendar.SECOND));
				answer.put("SystemTime", time);
				reply.put("Value", answer);
			}
		} else if (command == COMMAND_DEVICE && operation == 2) {
			int channel = value != null && value.containsKey("Channel") ? value.getIntValue("Channel") : defaultChannel;
			Channel ch = channel(channel);
			if (write && value != null) {
				for (String name : value.keySet())
					if (!name.endsWith("_List") && !"Chan_Num".equals(name))
						ch.encoder.put(name, value.get(name));
			} else {
				JSONObject answer = ch.encoder.clone();
				answer.put("Chan_Num", channelNum);
				reply.put("Value", answer);
			}
		} else if (command == COMMAND_DEVICE && operation == 7) {
			JSONObject answer = new JSONObject();
			answer.put("Channel_Num", channelNum);
			answer.put("Cloud_State", umid.length() > 0 ? 1 : 0);
			answer.put("Cloud_Fail", 0);
			answer.put("SYS_Version", "V1.2.0");
			answer.put("Dev_Type", channelNum > 1 ? "DVR" : "IPC");
			answer.put("Dev_Serial", umid.length() > 0 ? umid : address);
			answer.put("P2P_Version", "V2.0.1");
			answer.put("Dev_Model", channelNum > 1 ? "SIM-DVR" + channelNum : "SIM-IPC");
			answer.put("SYS_Build", build);
			reply.put("Value", answer);
		} else if (command == COMMAND_DEVICE && operation == 11 && build.compareTo(RESTART_BUILD) < 0) {
			reply.put("Result", -1);
		} else if (command == COMMAND_DEVICE && operation == 11) {
			for (Channel ch : channels.values()) {
				ch.ptzCommand = 0;
			}
			offlineUntil = System.currentTimeMillis() + RESTART_MS;
			JSONObject answer = new JSONObject();
			answer.put("Child", value == null ? 0 : value.getIntValue("Child"));
			reply.put("Value", answer);
		} else {
			reply.put("Result", -1);
		}
		try {
			return reply.toJSONString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return reply.toJSONString().getBytes();
		}
	}

	// ---- recordings

	/**
	 * The recordings of a channel from start to end (ms, device clock), ordered, none starting
	 * before start and none after what the device clock has reached, at most max of them. The
	 * list of a day is fixed for a device and channel: each five-minute slot holds a recording of
	 * two to five minutes, or none.
	 */
	public List<TVideoFile> recordings(int channel, long start, long end, int max) {
		List<TVideoFile> files = new ArrayList<TVideoFile>();
		long limit = Math.min(end, now());
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(start);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		while (files.size() < max && day.getTimeInMillis() < limit) {
			int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
			for (int slot = 0; slot < 24 * 3600 / SLOT_SECONDS && files.size() < max; slot++) {
				int hash = (key + "/" + channel + "/" + y + "-" + m + "-" + d + "/" + slot).hashCode() & 0x7fffffff;
				if (hash % 4 == 0)
					continue;
				Calendar from = (Calendar) day.clone();
				from.add(Calendar.SECOND, slot * SLOT_SECONDS);
				int length = 120 + (hash >> 4) % 181;
				Calendar to = (Calendar) from.clone();
				to.add(Calendar.SECOND, length);
				if (from.getTimeInMillis() < start || to.getTimeInMillis() > now())
					continue;
				if (from.getTimeInMillis() >= limit)
					break;
				TVideoFile file = new TVideoFile();
				file.syear = (short) from.get(Calendar.YEAR);
				file.smonth = (byte) (from.get(Calendar.MONTH) + 1);
				file.sday = (byte) from.get(Calendar.DAY_OF_MONTH);
				file.shour = (byte) from.get(Calendar.HOUR_OF_DAY);
				file.sminute = (byte) from.get(Calendar.MINUTE);
				file.ssecond = (byte) from.get(Calendar.SECOND);
				file.eyear = (short) to.get(Calendar.YEAR);
				file.emonth = (byte) (to.get(Calendar.MONTH) + 1);
				file.eday = (byte) to.get(Calendar.DAY_OF_MONTH);
				file.ehour = (byte) to.get(Calendar.HOUR_OF_DAY);
				file.eminute = (byte) to.get(Calendar.MINUTE);
				file.esecond = (byte) to.get(Calendar.SECOND);
				file.iCreateMode = (hash >> 12) % 5 == 0 ? 1 : 0;
				file.iAlarmEvent = file.iCreateMode;
				file.nFileSize = length * RECORD_BYTES_PER_SECOND;
				file.FileName = String.format(Locale.US, "ch%02d_%04d%02d%02d%02d%02d%02d.mp4", channel + 1,
						file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond);
				files.add(file);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return files;
	}

	/** Start of a recording, in ms. */
	public static long startOf(TVideoFile file) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(file.syear, file.smonth - 1, file.sday, file.shour, file.sminute, file.ssecond);
		return c.getTimeInMillis();
	}

	/** End of a recording, in ms. */
	public static long endOf(TVideoFile file) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(file.eyear, file.emonth - 1, file.eday, file.ehour, file.eminute, file.esecond);
		return c.getTimeInMillis();
	}

	/**
	 * The recording of a channel with this file name (its start is in the name), or null.
	 */
	public TVideoFile recording(int channel, String fileName) {
		if (fileName == null || !fileName.matches("ch\\d{2}_\\d{14}\\.mp4"))
			return null;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(fileName.substring(5, 9)), Integer.parseInt(fileName.substring(9, 11)) - 1,
				Integer.parseInt(fileName.substring(11, 13)), Integer.parseInt(fileName.substring(13, 15)),
				Integer.parseInt(fileName.substring(15, 17)), Integer.parseInt(fileName.substring(17, 19)));
		List<TVideoFile> files = recordings(channel, c.getTimeInMillis(), c.getTimeInMillis() + 1000, 1);
		return files.isEmpty() || !fileName.equals(files.get(0).FileName) ? null : files.get(0);
	}

	/**
	 * Byte i of a recording: a fixed text header naming it, then a pattern fixed by its name.
	 */
	public static byte[] recordingBytes(TVideoFile file, int offset, int length) {
		byte[] header;
		try {
			header = ("SIMREC " + file.FileName + " " + file.nFileSize + "\n").getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			header = file.FileName.getBytes();
		}
		int seed = file.FileName.hashCode();
		byte[] out = new byte[Math.max(0, Math.min(length, file.nFileSize - offset))];
		for (int i = 0; i < out.length; i++) {
			int pos = offset + i;
			out[i] = pos < header.length ? header[pos] : (byte) ((pos * 31 + seed) >> 3);
		}
		return out;
	}
}
