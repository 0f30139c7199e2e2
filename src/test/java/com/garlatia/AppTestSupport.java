package com.garlatia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.WebRequestSCS;
import com.landaria.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.cloud.CloudServer;

/**
 * The app as a user starts it: the stand-in cloud server on this machine, the app's server setting
 * (its config XML) at 127.0.0.1, and the permissions a user would accept.
 */
public abstract class AppTestSupport {
	/**
	 * The file the app reads its server from; setServer rewrites it before each test.
	 */
	protected static final String CONFIG = "/data/data/com.landaria/config.xml";
	protected final CloudServer server = new CloudServer();
	/** the screens a test opened, closed after it as the system would, so their players stop */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server.start();
		// ClientCore and postClient are static, so each test resets them to begin without a
		// session from the one before.
		ClientCore.getInstance().RelaseClient();
		WebRequestSCS.postClient = null;
		// Granted up front so no permission request stops the screens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE);
		// Written before any screen starts, so AcLogo finds 127.0.0.1.
		setServer("127.0.0.1");
	}

	@After
	public void stopServer() {
		// Newest first, the order in which the back stack unwinds.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the app
			}
		}
		opened.clear();
		// Stopped after the screens, so they close while it still answers.
		server.stop();
	}

	/** Writes the app's config XML, the setting that names the cloud server. */
	protected static void setServer(String address) throws Exception {
		File file = new File(CONFIG);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		// Empty credentials and remember="false", so no test starts logged in from a previous one.
		writer.write("<root>\n<Item server=\"" + address
				+ "\" username=\"\" password=\"\" imsi=\"\" remember=\"false\"/>\n</root>");
		writer.close();
	}

	/** Runs the main looper until the condition holds (60 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			// The condition is checked before the deadline, so one that already holds returns
			// without running the looper.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor moves the looper clock 100 ms so delayed posts run; the sleep gives
			// background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits until the next activity started is of the given class, and starts it. */
	protected static <T extends Activity> T next(final Class<T> type) throws Exception {
		// An array, because the anonymous class can only capture final locals.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so starts of other classes
				// seen while waiting are dropped.
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
				}
				return started[0] != null;
			}
		});
		// Built from the captured intent so its extras reach the screen.
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		// Kept so stopServer closes it after the test.
		opened.add(controller);
		return controller.get();
	}

	/** Starts the app from its launcher screen up to the login screen. */
	protected static AcLogin start() throws Exception {
		opened.add(Robolectric.buildActivity(AcLogo.class).setup());
		return next(AcLogin.class);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails with an assertion, not a NullPointerException, when the view is not on screen.
		assertNotNull(view);
		view.performClick();
	}

	/** Logs in on the login screen and returns the main screen it opens. */
	protected static AcMain login(AcLogin login, String user, String password) throws Exception {
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return next(AcMain.class);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
