/*
 * Robolectric tests that drive the ClientCore singleton through registration, login, devices,
 * alarms, push settings, and the websocket and encrypted modes, all against a local CloudServer.
 * Every call hands its reply to a handler on the main looper, which copies it into a queue. await
 * runs that looper until a reply appears. setUp starts the server, releases the singleton's
 * earlier client and points it at 127.0.0.1. tearDown puts back the static flags that some tests
 * change, so that each test starts alike.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.Player.web.response.scs.ResponseServerSCS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import stub.cloud.CloudServer;

/** The SDK's cloud calls through ClientCore, as the app makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClientCoreTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own server.
	 */
	private final CloudServer server = new CloudServer();
	private final LinkedList<Message> replies = new LinkedList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original once handleMessage
			// returns.
			replies.add(Message.obtain(msg));
		}
	};
	private Context context;
	private ClientCore clientCore;

	@Before
	public void setUp() {
		server.start();
		context = RuntimeEnvironment.getApplication();
		clientCore = ClientCore.getInstance();
		// The singleton outlives a test, so its earlier client is released before setupHost points
		// it at the local server.
		clientCore.RelaseClient();
		clientCore.setupHost(context, "127.0.0.1", 0, "client-1", 1, "1000000082", "1.1.2", "", "");
	}

	@After
	public void tearDown() {
		// These statics outlive a test. Putting them back here stops websocket, encryption and
		// appointed-server mode from leaking into the next test, with the appointed port returned
		// to 8300.
		ClientCoreSCS.isWebSocket = false;
		ClientCoreSCS.needEncryp = false;
		ClientCoreSCS.isAppointServer = false;
		WebRequestSCS.appointUstPort = 8300;
		server.stop();
	}

	private Message await() {
		// Waits up to 20 seconds. Each round runs what is pending on the main looper, where the
		// handler queues replies, and then sleeps 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (replies.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails with "no reply" on timeout; otherwise the oldest reply is taken, so replies are
		// used in the order they came.
		assertFalse("no reply", replies.isEmpty());
		return replies.removeFirst();
	}

	private int code(Message msg) {
		// Result code from the reply's header; the tests expect 200 on success.
		return ((ResponseCommon) msg.obj).h.e;
	}

	private String login(String user) {
		// The user is put on the server first, so this login is expected to give 200.
		server.addUser(user, "secret");
		clientCore.loginServerAtUserId(context, user, "secret", handler);
		assertEquals(200, code(await()));
		return user;
	}

	private List<DevItemInfo> nodes() {
		// Lists the children of node "0" and waits for that reply.
		clientCore.getNodeList("0", 0, 0, handler);
		return ((ResponseDevList) await().obj).b.nodes;
	}

	private DevItemInfo node(String name) {
		// Returns the first node with exactly this name, or null; each call fetches the list from
		// the server again.
		for (DevItemInfo node : nodes()) {
			if (name.equals(node.node_name)) {
				return node;
			}
		}
		return null;
	}

	@Test
	public void serverLookupNamesTheServer() throws Exception {
		clientCore.getCurrentBestServer(context, handler);
		Message msg = await();
		assertEquals(200, msg.what);
		// Both the reply and getCurrentServer must give the local address set in setUp.
		assertEquals("127.0.0.1", ((ResponseServerSCS) msg.obj).b.scs_ip);
		assertEquals("127.0.0.1", clientCore.getCurrentServer()[0]);

		// an appointed server: after the link drops, the restart goes back to its port
		ClientCoreSCS.isAppointServer = true;
		WebRequestSCS.appointUstPort = 8400;
		clientCore.getCurrentBestServer(context, handler);
		assertEquals(200, await().what);
		// The log is read once and dropped before the restart, so the scan below starts after it.
		clientCore.CLTStopClient();
		clientCore.CLTLogData(0);
		clientCore.restartClientCore(context);
		long end = System.currentTimeMillis() + 20000;
		String log = "";
		// Polls the log for up to 20 s until the client-creation line shows. The expected text
		// ends with a space after port 8400, so a longer port beginning with 8400 would not match.
		while (!log.contains("RTS_CreateClient") && System.currentTimeMillis() < end) {
			log += clientCore.CLTLogData(0);
			Thread.sleep(10);
		}
		assertTrue(log, log.contains("RTS_CreateClient 127.0.0.1:8400 "));
	}

	@Test
	public void registerThenTheSameNameIsTaken() {
		clientCore.registeredUser("ann", "pw1", "ann@example.com", "Ann", "555", "", handler);
		assertEquals(200, code(await()));
		// Same name again, with a different password, must give 409.
		clientCore.registeredUser("ann", "pw2", "ann@example.com", "Ann", "555", "", handler);
		assertEquals(409, code(await()));
	}

	@Test
	public void loginWrongPasswordAndLogout() {
		server.addUser("bob", "secret");
		// A wrong password gives 406 and leaves IsLogin false; the real login then sets it, and
		// logout clears it again.
		clientCore.loginServerAtUserId(context, "bob", "wrong", handler);
		assertEquals(406, code(await()));
		assertFalse(clientCore.IsLogin());
		login("bob");
		assertTrue(clientCore.IsLogin());
		clientCore.logoutServer(0, handler);
		assertEquals(200, code(await()));
		assertFalse(clientCore.IsLogin());
	}

	@Test
	public void resetPasswordOfKnownAndUnknownUser() {
		server.addUser("cid", "secret");
		// The reset is checked on the server: the stored password must differ afterwards. An
		// unknown name gives 406.
		clientCore.resetUserPassword("cid", 1, handler);
		assertEquals(200, code(await()));
		assertNotEquals("secret", server.getPassword("cid"));
		clientCore.resetUserPassword("nobody", 1, handler);
		assertEquals(406, code(await()));
	}

	@Test
	public void modifyPasswordAfterAnAlarmQueryThenLoginWithTheNewOne() {
		login("dan");
		// The alarm query is part of the case. Its reply is awaited but not checked, and the
		// password change must still work after it.
		clientCore.queryAlarmList(handler);
		await();
		clientCore.modifyUserPassword("secret", "fresh", handler);
		assertEquals(200, code(await()));
		clientCore.loginServerAtUserId(context, "dan", "fresh", handler);
		assertEquals(200, code(await()));
	}

	@Test
	public void userInfoHasTheRegisteredEmailAndPhone() {
		clientCore.registeredUser("eve", "pw", "eve@example.com", "Eve", "12345", "", handler);
		// The registration and login replies are awaited without checks, only so the queue holds
		// nothing older when the user-info reply is read.
		await();
		clientCore.loginServerAtUserId(context, "eve", "pw", handler);
		await();
		clientCore.queryUserInfo(context, "eve", handler);
		ResponseQueryUserInfo info = (ResponseQueryUserInfo) await().obj;
		assertEquals("eve@example.com", info.b.email);
		assertEquals("12345", info.b.user_phone);
	}

	@Test
	public void deviceListAddModifyDeleteAndState() {
		login("fay");
		// After these two adds the list must hold "Door", "Door 2" and "Yard", and Yard's
		// conn_params must carry DevPort=34567.
		clientCore.addNodeInfo("Door", "0", 1, 2, 1009, "UMID0001", "", 0, "admin", "", 2, 0, 0, 0, 0, handler);
		assertEquals(200, code(await()));
		clientCore.addNodeInfo("Yard", "0", 2, 0, 1009, "", "192.0.2.7", 34567, "admin", "", 1, 0, 0, 0, 0, handler);
		assertEquals(200, code(await()));
		DevItemInfo door = node("Door");
		assertNotNull(node("Door 2"));
		assertTrue(node("Yard").conn_params.contains("DevPort=34567"));

		// Renaming to "Gate" and then calling modifyDevNum with 3 must leave both "Gate" and "Gate
		// 3" in the list.
		clientCore.modifyNodeInfo(door.node_id, "Gate", 1, 0, 1009, "UMID0001", "", 0, "admin", "pw", 0, 0, null, 0, handler);
		assertEquals(200, code(await()));
		clientCore.modifyDevNum(door.node_id, door.dev_id, 3, handler);
		assertEquals(200, code(await()));
		assertNotNull(node("Gate"));
		assertNotNull(node("Gate 3"));

		// The server reports state 0 for this device, and getDevState must return that value for
		// the id asked.
		server.setDevState("UMID0001", 0);
		clientCore.getDevState(Arrays.asList("UMID0001"), handler);
		DevState state = ((ResponseDevState) await().obj).b.devs.get(0);
		assertEquals("UMID0001", state.dev_id);
		assertEquals(0, state.state);

		clientCore.deleteNodeInfo(door.node_id, 1, 0, handler);
		assertEquals(200, code(await()));
		// Exactly one node must remain in the top-level list after the delete.
		assertEquals(1, nodes().size());
	}

	@Test
	public void localListIsKeptEncrypted() {
		// In local-list mode, a login with this name and an empty password must come back marked
		// as a local login.
		clientCore.setLocalList(true);
		clientCore.loginServerAtUserId(context, "nologinuser", "", handler);
		assertTrue(((ResponseCommon) await().obj).isLocalLogin);
		clientCore.addNodeInfo("Shed", "0", 2, 2, 1009, "UMID0002", "", 0, "admin", "", 1, 0, 0, 0, 0, handler);
		assertEquals(200, code(await()));
		String stored = SharedPrefsUtil.getDeviceValue(context, clientCore.localFilePath, "");
		// The stored preference text must not contain the plain name, yet readLocalNodeList must
		// read it back.
		assertFalse(stored.contains("Shed"));
		assertEquals("Shed", clientCore.readLocalNodeList(clientCore.localFilePath).b.nodes.get(0).node_name);
		assertEquals("UMID0002", node("Shed").umid);
		clientCore.addNodeInfo("Barn", "0", 1, 2, 1009, "UMID0007", "", 0, "admin", "", 1, 0, 0, 0, 0, handler);
		assertEquals(200, code(await()));
		DevItemInfo barn = node("Barn");
		clientCore.modifyDevNum(barn.node_id, barn.dev_id, 2, handler);
		assertEquals(200, code(await()));
		DevItemInfo second = node("Barn 2");
		// In local mode the second channel's dev_id must equal encryptDevId of its node id, the
		// UMID and channel 1.
		assertEquals(clientCore.encryptDevId(second.node_id, "UMID0007", 1), second.dev_id);
		// The local-list flag stays on the singleton, so it is switched off again here.
		clientCore.setLocalList(false);
	}

	@Test
	public void alarmsAreListedAndDeleted() {
		login("gus");
		clientCore.addNodeInfo("Porch", "0", 2, 2, 1009, "UMID0003", "", 0, "admin", "", 1, 0, 0, 0, 0, handler);
		await();
		String devId = node("Porch").dev_id;
		// Only the first alarm's id is kept, for the single delete below. The three alarms carry
		// events 1, 2 and 4, oldest first.
		String first = server.addAlarm(devId, 1, "2026-01-01 10:00:00", null);
		server.addAlarm(devId, 2, "2026-01-02 10:00:00", null);
		server.addAlarm(devId, 4, "2026-01-03 10:00:00", null);
		clientCore.queryAlarmList(handler);
		AlarmInfo[] alarms = ((ResponseQueryAlarm) await().obj).b.alarms;
		assertEquals(3, alarms.length);
		// The newest alarm, event 4, must come first.
		assertEquals(4, alarms[0].alarm_event);

		clientCore.deleteAlarm(first, handler);
		assertEquals(200, code(await()));
		clientCore.queryAlarmList(handler);
		assertEquals(2, ((ResponseQueryAlarm) await().obj).b.alarms.length);
		clientCore.deleteAllAlarm(handler);
		assertEquals(200, code(await()));
		clientCore.queryAlarmList(handler);
		ResponseQueryAlarm none = (ResponseQueryAlarm) await().obj;
		// An empty answer may have no body, no array or an empty array, and each counts as no
		// alarms.
		assertTrue(none.b == null || none.b.alarms == null || none.b.alarms.length == 0);
	}

	@Test
	public void alarmSettingsAreReadBack() {
		login("hal");
		clientCore.addNodeInfo("Gate", "0", 2, 2, 1009, "UMID0004", "", 0, "admin", "", 1, 0, 0, 0, 0, handler);
		await();
		DevItemInfo gate = node("Gate");
		// The id for alarm settings is computed on the client and must match the dev_id the server
		// listed.
		String sDevId = clientCore.encryptDevId(gate.node_id, "UMID0004", gate.dev_ch_no);
		assertEquals(gate.dev_id, sDevId);
		// Sends a token and two alarm events, then reads back the token, the event count and
		// disable_notify 0.
		clientCore.alarmSettings(1, "token-1", new int[] { 1, 2 }, handler, sDevId);
		assertEquals(200, code(await()));
		clientCore.queryAlarmSettings(sDevId, handler);
		ResponseQueryAlarmSettings.DevAlarmSettings settings = ((ResponseQueryAlarmSettings) await().obj).b.devs[0];
		assertEquals(sDevId, settings.dev_id);
		assertEquals("token-1", settings.notify_param);
		assertEquals(2, settings.alarm_event.length);
		assertEquals(0, settings.disable_notify);
	}

	@Test
	public void pushSettingsAreStored() {
		login("ian");
		// The token is set on the client and also passed to setUserPush; the server must have
		// stored it with enable_push 1.
		clientCore.setPushToken("push-token-9");
		clientCore.setUserPush(1, 1, "push-token-9", 2, 0, handler);
		assertEquals(200, code(await()));
		assertEquals("push-token-9", server.getPushSettings("ian").getString("client_token"));
		assertEquals(1, (int) server.getPushSettings("ian").getInteger("enable_push"));
	}

	@Test
	public void serverListNamesTheServer() {
		clientCore.getServerList(handler);
		ResponseGetServerList list = (ResponseGetServerList) await().obj;
		assertEquals(200, list.h.e);
		assertEquals(1, list.b.srvs.length);
	}

	@Test
	public void chainClientFindsItsServerAndSendsRequests() {
		server.addUser("jo", "secret");
		ChainClient chainClient = ChainClient.getInstance();
		chainClient.setupHost(context, "127.0.0.1", 0, "client-1", 1, "1000000082", "1.1.2", "");
		chainClient.getCurrentBestServer(context, handler);
		Message msg = await();
		assertEquals(ChainClient.SERVER_RESPONSE_SUCCEED, msg.what);
		assertEquals("127.0.0.1", ((ResponseServer1) msg.obj).b.auth_ip);
		// The log is cleared first, so the loop sees only this login's lines, and none of them may
		// contain the password.
		ShadowLog.clear();
		assertEquals(200, chainClient.postClient.Login("jo", "secret", "1000000082", 3, "client-1", "1.1.2").h.e);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("secret"));
		}
		// The same login sent as a raw text request must also give 200.
		String reply = chainClient.sendRequst(TextRequest.login(202, "jo", "secret", "1000000082", 3, "client-1", "1.1.2"));
		assertEquals(200, TextResponse.responseWithNoData(reply).h.e);
	}

	@Test
	public void websocketModeCarriesRequests() {
		login("kim");
		clientCore.addNodeInfo("Hall", "0", 2, 2, 1009, "UMID0005", "", 0, "admin", "", 1, 0, 0, 0, 0, handler);
		await();
		// From here on requests go over the websocket: the node list, a raw request and a password
		// reset must all still work.
		ClientCoreSCS.isWebSocket = true;
		WebRequestSCS.ipAddress = "";
		assertNotNull(node("Hall"));
		// The reply carries 200 in what and the raw JSON text in obj, which must contain the
		// user_id sent.
		clientCore.asyncSendRequest(208, Collections.singletonMap("user_id", "kim"), handler);
		Message info = await();
		assertEquals(200, info.what);
		assertTrue((String) info.obj, ((String) info.obj).contains("\"user_id\":\"kim\""));
		clientCore.resetUserPassword("kim", 1, handler);
		assertEquals(200, code(await()));
		assertNotEquals("secret", server.getPassword("kim"));
	}

	@Test
	public void encryptedRequestsStillWork() {
		// Set before the login, so every request of this test goes with encryption on; tearDown
		// switches it off again.
		ClientCoreSCS.needEncryp = true;
		login("lee");
		clientCore.addNodeInfo("Attic", "0", 2, 2, 1009, "UMID0006", "", 0, "admin", "", 1, 0, 0, 0, 0, handler);
		assertEquals(200, code(await()));
		assertNotNull(node("Attic"));
	}
}
