/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, a vendor SDK not served by Maven Central).
 * The real SDK keeps a connection to the push cloud in the app's push service and hands each
 * message to the app's registered intent service. This plain stand-in opens no connection: it
 * records the two service classes, gives the device a stable client id, and delivers messages
 * that are handed to deliverMessage (by a test or a local tool) to the intent service.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Entry point of the push client. Messages reach the registered intent service as a started
 * service Intent with action {@link #ACTION_RECEIVE_MESSAGE_DATA}, the message body as a byte[]
 * under {@link #EXTRA_PAYLOAD}, and the client id as a String under {@link #EXTRA_CLIENT_ID}.
 */
public class PushManager {
	public static final String ACTION_RECEIVE_MESSAGE_DATA = "com.igexin.sdk.action.RECEIVE_MESSAGE_DATA";
	public static final String EXTRA_PAYLOAD = "payload";
	public static final String EXTRA_CLIENT_ID = "clientid";

	private static PushManager instance;

	private Class<?> pushServiceClass;
	private Class<?> intentServiceClass;
	private String clientId;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Starts the push client in the app's push service; from now on the device has a client id.
	 */
	public synchronized void initialize(Context context, Class userPushService) {
		pushServiceClass = userPushService;
		if (clientId == null) {
			clientId = makeClientId(context);
		}
		context.startService(new Intent(context, pushServiceClass));
	}

	/** Names the service that receives the messages. */
	public synchronized void registerPushIntentService(Context context, Class userIntentService) {
		intentServiceClass = userIntentService;
	}

	/** The device's client id, the same on every run; null until initialize has been called. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}

	/**
	 * Delivers one message, as the push cloud would, to the registered intent service and
	 * returns the Intent it was started with; null (nothing delivered) before initialize and
	 * registerPushIntentService.
	 */
	public synchronized Intent deliverMessage(Context context, byte[] payload) {
		if (clientId == null || intentServiceClass == null) {
			return null;
		}
		Intent intent = new Intent(context, intentServiceClass)
				.setAction(ACTION_RECEIVE_MESSAGE_DATA)
				.putExtra(EXTRA_PAYLOAD, payload)
				.putExtra(EXTRA_CLIENT_ID, clientId);
		context.startService(intent);
		return intent;
	}

	/** 32 hex digits derived from the package and the device id. */
	private static String makeClientId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = context.getPackageName() + ":" + (androidId == null ? "" : androidId);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
