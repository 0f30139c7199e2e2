package com.tool.websocket;

/**
 * A websocket link to the cloud server. Addresses may be given as http(s) URLs; they are
 * reached as ws(s) on the same host, port and path.
 */
public interface WebSocket {

	/**
	 * Opens the link in the background; the handler then gets onOpen, the messages, and
	 * onClose (code 1 after a normal close, another code when the link failed or was lost).
	 */
	public void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

	/** Closes the link; the handler gets onClose with code 1. */
	public void disconnect();

	/** Blocks until a websocket handshake with the address succeeded or failed, then closes it. */
	public boolean isAvailable(String wsUri);

	/**
	 * Sends text on the link opened by connect. WebSocketConnection drops the text when connect
	 * was never called.
	 */
	public void sendTextMessage(String payload);
}
