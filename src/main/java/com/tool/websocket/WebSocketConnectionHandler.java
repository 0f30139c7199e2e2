package com.tool.websocket;

/**
 * Receives the events of a {@link WebSocket}. The calls come on the connection's own thread.
 * Every method does nothing here; override the ones wanted.
 */
public class WebSocketConnectionHandler {

	public void onOpen() {
	}

	/**
	 * @param code 1 when the link was closed normally, 2 when it could not be opened, 3 when it
	 * was lost or closed by an error
	 */
	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	public void onRawTextMessage(byte[] payload) {
	}

	/**
	 * Gets its own copy of the frame's remaining bytes.
	 */
	public void onBinaryMessage(byte[] payload) {
	}
}
