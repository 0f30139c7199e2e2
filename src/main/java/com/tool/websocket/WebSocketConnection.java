/*
 * Implements the link interface on the Java-WebSocket client. connect builds one client per link
 * whose callbacks pass text and binary frames to the handler and fold the library's close reports
 * into the codes 1, 2 and 3. disconnect marks the close as requested before closing, so onClose
 * reports it as normal. isAvailable uses its own short-lived client, and toUri turns http(s)
 * addresses into ws(s) ones for both. The client field and closeRequested are shared between the
 * caller's thread and the library's thread.
 */
package com.tool.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * {@link WebSocket} over the Java-WebSocket client. Each connect opens one link, whose events
 * go to the handler from the client's thread.
 */
public class WebSocketConnection implements WebSocket {

	/**
	 * These are this class's own codes for WebSocketConnectionHandler.onClose, not protocol close
	 * codes such as CloseFrame.NORMAL.
	 */
	private static final int CLOSE_NORMAL = 1;
	private static final int CLOSE_CANNOT_CONNECT = 2;
	private static final int CLOSE_CONNECTION_LOST = 3;
	/**
	 * Milliseconds, used both as the client's connect timeout and as the wait in isAvailable.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private WebSocketClient client;
	/**
	 * Written by disconnect on the caller's thread and read in onClose on the client's thread,
	 * hence volatile; each connect resets it so a new link does not inherit an earlier request.
	 */
	private volatile boolean closeRequested;

	@Override
	public void connect(String wsUri, final WebSocketConnectionHandler handler) throws WebSocketException {
		// A second connect is refused while a link is still open; once the old client reports
		// closed, it is replaced.
		if (client != null && !client.isClosed()) {
			throw new WebSocketException("already connected");
		}
		if (handler == null) {
			throw new WebSocketException("no handler");
		}
		closeRequested = false;
		// toUri runs before the assignment, so a bad address throws and leaves the previous client
		// in place.
		client = new WebSocketClient(toUri(wsUri), new Draft_6455(), null, CONNECT_TIMEOUT) {
			// Per link: it lets onClose tell a failed attempt from a link that was up and then
			// ended.
			private boolean opened;

			@Override
			public void onOpen(ServerHandshake handshake) {
				opened = true;
				handler.onOpen();
			}

			@Override
			public void onMessage(String message) {
				handler.onTextMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] payload = new byte[bytes.remaining()];
				bytes.get(payload);
				handler.onBinaryMessage(payload);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				int closeCode;
				// Example: a refused connection reaches this point with opened false and gives 2;
				// an open link ended by disconnect gives 1, whatever code the server sends; an
				// open link dropped without a request or a NORMAL close gives 3.
				if (!opened || code == CloseFrame.NEVER_CONNECTED) {
					closeCode = CLOSE_CANNOT_CONNECT;
				} else if (closeRequested || code == CloseFrame.NORMAL) {
					closeCode = CLOSE_NORMAL;
				} else {
					closeCode = CLOSE_CONNECTION_LOST;
				}
				handler.onClose(closeCode, reason);
			}

			@Override
			public void onError(Exception ex) {
				// the client follows an error with onClose, which tells the handler
			}
		};
		client.connect();
	}

	@Override
	public void disconnect() {
		if (client != null) {
			// The flag is set before close because onClose may run on the client's thread straight
			// away and must already see it.
			closeRequested = true;
			client.close();
		}
	}

	@Override
	public boolean isAvailable(String wsUri) {
		WebSocketClient probe;
		try {
			// A separate client with empty callbacks, so a probe never touches the link or the
			// handler of connect.
			probe = new WebSocketClient(toUri(wsUri), new Draft_6455(), null, CONNECT_TIMEOUT) {
				@Override
				public void onOpen(ServerHandshake handshake) {
				}

				@Override
				public void onMessage(String message) {
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
				}

				@Override
				public void onError(Exception ex) {
				}
			};
		} catch (WebSocketException e) {
			// An address that toUri refuses counts as unavailable instead of throwing.
			return false;
		}
		try {
			return probe.connectBlocking(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			// The probe is closed on every path, including after a successful handshake.
			probe.close();
		}
	}

	@Override
	public void sendTextMessage(String payload) {
		if (client != null) {
			client.send(payload);
		}
	}

	/** http and https addresses are taken as ws and wss on the same place. */
	private static URI toUri(String wsUri) throws WebSocketException {
		if (wsUri == null) {
			throw new WebSocketException("no address");
		}
		String uri = wsUri.trim();
		if (uri.regionMatches(true, 0, "http", 0, 4)) {
			uri = "ws" + uri.substring(4);
		}
		try {
			URI result = new URI(uri);
			// A string such as "ws:foo" parses as a URI but has no host, so it is refused here.
			if (result.getHost() == null) {
				throw new WebSocketException("no host in " + wsUri);
			}
			return result;
		} catch (URISyntaxException e) {
			throw new WebSocketException("bad address " + wsUri, e);
		}
	}
}
