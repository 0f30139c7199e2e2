/*
 * Robolectric tests of the More menu's screens and the login screen's server list, each logging in
 * a user of its own made on the test server. They act as the user does, clicking rows, toggles and
 * dialog buttons, then check what was kept: the alarm options file, shared preferences, the
 * server's stored password and login state, static fields of the stream parser and the player
 * client. Screens are often built again with Robolectric.buildActivity to show that a setting is
 * read back. The alarm options file outlives a test, so it is deleted after each one.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.ui.wheelview.WheelView;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utils;
import com.landaria.R;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.stream.NewAllStreamParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The More menu's screens: settings, account, statistics, about, demo points, themes, servers, logout. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends AppTestSupport {

	/** The alarm options file is shared with the push receiver: no do-not-disturb left for others. */
	@After
	public void dropAlarmOptions() {
		// Runs after every test, so a do-not-disturb choice saved by one test cannot change the
		// next.
		new File(AlarmUtils.SETTING_PATH).delete();
	}

	@Test
	public void settingsAreKeptReadBackAndUsedByTheLiveView() throws Exception {
		final AcMain main = login(newUser("amy"), "amy", "secret");
		playAndWaitFor(main, ImageView.ScaleType.FIT_CENTER);
		AcNativeSetting setting = open(main, R.id.rl_settings, AcNativeSetting.class);
		// Turns on do-not-disturb, picture scaling and fluent mode, then opens the PTZ speed
		// dialog.
		click(setting, R.id.cbwurao);
		click(setting, R.id.tg_scale_screen);
		click(setting, R.id.tg_fluent);
		click(setting, R.id.layout_ptz);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.ptz)).setCurrentItem(6);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Push is off at the player client once the do-not-disturb change has been applied; that
		// work ends asynchronously.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !PlayerClient.isClientPush();
			}
		});
		// The do-not-disturb choice is written to the alarm options file as ckwurao = 1.
		assertEquals(1, Utils.readAlertOption(AlarmUtils.SETTING_PATH).ckwurao);

		// A new settings screen reads the saved options back.
		Activity again = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.cbwurao)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tg_scale_screen)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tg_fluent)).isChecked());
		assertEquals("7", ((TextView) again.findViewById(R.id.tv_ptz)).getText().toString());
		// the settings page of the menu shows the same alarm options
		click(main, R.id.menu_setting);
		assertTrue(((ToggleButton) main.findViewById(R.id.cbwurao)).isChecked());

		// The live view played FIT_CENTER before; with scaling on it now fills with FIT_XY.
		playAndWaitFor(main, ImageView.ScaleType.FIT_XY);
	}

	/** Plays the camera in the live view; once it plays, its picture has the given fill. */
	private static void playAndWaitFor(final AcMain main, final ImageView.ScaleType fill) throws Exception {
		main.toPlay(camera(main));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first video window of the live view's layout.
				VideoCanvas canvas = main.fgPlay.playLayout.canvas[0];
				return canvas.getDatacount() > 0 && canvas.imgVideo.getScaleType() == fill;
			}
		});
	}

	@Test
	public void headTypeRestartsTheClientAndCancelAllClearsTheAlarms() throws Exception {
		AcMain main = login(newUser("ben"), "ben", "secret");
		final String camera = camera(main).getDeviceId();
		final PlayerClient pc = ((AppMain) main.getApplication()).getPlayerclient();
		// Sets an alarm on the camera so that cancelling all of them has something to clear.
		assertTrue(CommonData.SetAlarmEx(pc, camera, "1"));
		AcNativeSetting setting = open(main, R.id.rl_settings, AcNativeSetting.class);

		// The client handle is kept to show below that the head type change makes a new one.
		long client = NewAllStreamParser.hMonClient;
		setting.findViewById(R.id.btn_show_function).performLongClick();
		((ToggleButton) setting.findViewById(R.id.tg_head_type)).setChecked(true);
		// Confirms the head type dialog through its "Sure" button.
		clickText(ShadowDialog.getLatestDialog(), "Sure");
		// The new head type is used by the parser, saved under SPECIAL_HEAD and applied through a
		// new client handle.
		assertEquals(2, NewAllStreamParser.headType);
		assertEquals(2, SharedPrefsUtil.getValue(setting, AcNativeSetting.SPECIAL_HEAD, 1));
		assertNotEquals(client, NewAllStreamParser.hMonClient);

		click(setting, R.id.layout_cancel_all_alarm);
		// Cancelling all alarms asks first; the positive button goes ahead.
		confirm();
		final String done = setting.getString(R.string.cancel_all_alarm_success);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(lastToast());
			}
		});
		assertFalse(CommonData.GetAlarm(pc, camera).bIfSetAlarm == 1);
	}

	@Test
	public void accountSwitchesAreUsedNextStartAndTheChangedPasswordIsKept() throws Exception {
		AcMain main = login(newUser("cal"), "cal", "secret");
		// Contact details stored on the server, for the account info screen to fetch.
		server.setUserContact("cal", "cal@example.com", "5550100");
		AcAccountManage account = open(main, R.id.rl_account, AcAccountManage.class);
		click(account, R.id.rl_showuserinfo);
		final AcShowCountInformation info = next(AcShowCountInformation.class);
		// The info screen fetches the details asynchronously, so the e-mail field is awaited.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "cal@example.com".equals(text(info, R.id.e_mail));
			}
		});
		assertEquals("5550100", text(info, R.id.phone));

		// Auto login and remember are switched here; the end of the test shows they were kept.
		click(account, R.id.auto_login);
		click(account, R.id.ismemory);
		click(account, R.id.rl_changepassword);
		AcChangPassword change = next(AcChangPassword.class);
		type(change, R.id.old_password, "secret");
		type(change, R.id.new_password, "fresh1");
		type(change, R.id.again_password, "fresh1");
		click(change, R.id.btnSave);
		// A saved password change leads back to the login screen.
		AcLogin login = next(AcLogin.class);
		assertEquals("fresh1", server.getPassword("cal"));
		// "remember" fills in the new password
		assertEquals("fresh1", text(login, R.id.et_password));

		// the next start logs in by itself, with the new password
		ClientCore.getInstance().RelaseClient();
		((AppMain) main.getApplication()).setNodeList(new ArrayList<PlayNode>());
		// With the client released and the node list cleared, a new start reaches the main screen
		// without a login being typed.
		start();
		next(AcMain.class);
	}

	@Test
	public void passwordChangeRefusesAWrongOldPasswordOrUnequalNewOnes() throws Exception {
		login(newUser("dan"), "dan", "secret");
		// The screen is built on its own, with the user already logged in.
		AcChangPassword change = Robolectric.buildActivity(AcChangPassword.class).setup().get();
		type(change, R.id.old_password, "wrong");
		type(change, R.id.new_password, "fresh1");
		type(change, R.id.again_password, "fresh1");
		click(change, R.id.btnSave);
		// A wrong old password is refused and nothing is sent.
		assertEquals(change.getString(R.string.password_error), lastToast());
		type(change, R.id.old_password, "secret");
		type(change, R.id.again_password, "fresh2");
		click(change, R.id.btnSave);
		assertEquals(change.getString(R.string.different_password), lastToast());
		// Toasts are reset so the next assertion reads a toast from the third save and not the one
		// left by the second.
		ShadowToast.reset();
		type(change, R.id.new_password, "fifteen-letters"); // 15, as many as the field takes
		click(change, R.id.btnSave);
		assertEquals(change.getString(R.string.different_password), lastToast());
		// None of the three saves changed the stored password.
		assertEquals("secret", server.getPassword("dan"));
	}

	@Test
	public void statisticsShowTheTrafficPlayedAndResetToZero() throws Exception {
		final AcMain main = login(newUser("dee"), "dee", "secret");
		main.toPlay(camera(main));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until more than 4096 bytes have played, so the formatted count is not 0K.
				return main.fgPlay.getDataCount() > 4096;
			}
		});
		// leaving the live view hands its count to the app
		AcStatistics statistics = open(main, R.id.rl_data_count, AcStatistics.class);
		// The expected text is formatted by the statistics screen from the count the app holds.
		String played = statistics.changeValue(((AppMain) main.getApplication()).getDataCount());
		assertNotEquals("0K", played);
		// With one session so far, the current, today, month and history totals are all equal.
		for (int id : new int[] { R.id.tv_data, R.id.tv_data_today, R.id.tv_data_month, R.id.tv_data_history }) {
			assertEquals(played, text(statistics, id));
		}
		click(statistics, R.id.btn_clear);
		confirm();
		// Right after clearing, the history field shows plain 0, while a new screen formats zero
		// as 0K.
		assertEquals("0", text(statistics, R.id.tv_data_history));
		AcStatistics again = Robolectric.buildActivity(AcStatistics.class).setup().get();
		assertEquals("0K", text(again, R.id.tv_data_today));
		assertEquals("0K", text(again, R.id.tv_data_history));
	}

	@Test
	public void checkUpdateAboutHelpAndShareShowTheirPages() throws Exception {
		AcMain main = login(newUser("eve"), "eve", "secret");
		AcCheckUpdate update = open(main, R.id.rl_update, AcCheckUpdate.class);
		assertEquals("Version: 1.1.2", text(update, R.id.version));
		// The server line begins with the address of the test server.
		assertTrue(text(update, R.id.server).startsWith("Ser:127.0.0.1,"));
		AcHelp about = open(main, R.id.rl_about, AcHelp.class);
		assertEquals(about.getString(R.string.about_version, "1.1.2"), text(about, R.id.tv_version));
		AcHelpAbout help = open(main, R.id.rl_help_about, AcHelpAbout.class);
		assertEquals(help.getString(R.string.help_title), text(help, R.id.title_name));
		click(main, R.id.rl_share);
		// Share starts a chooser that wraps a send intent carrying the app name as text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " " + main.getString(R.string.app_name),
				share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void demoPointsAreListedAndPlay() throws Exception {
		AcMain main = login(newUser("fay"), "fay", "secret");
		AcTest demo = open(main, R.id.rl_test, AcTest.class);
		ListView list = (ListView) demo.findViewById(R.id.lv_test);
		// Four demo points; the one at position 1 is named with the number 2.
		assertEquals(4, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		final AcLive live = next(AcLive.class);
		// The live screen plays the clicked point, and the wait below sees data arrive.
		assertEquals(demo.getString(R.string.test_point_name, 2), live.node.getName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.fgPlay.getDataCount() > 0;
			}
		});
	}

	@Test
	public void themeIsSavedKeptAtTheNextLoginAndThemeZeroStartsTheClassicScreen() throws Exception {
		AcMain main = login(newUser("gus"), "gus", "secret");
		AcThemes themes = open(main, R.id.rl_themes, AcThemes.class);
		click(themes, R.id.rb_theme_style);
		// Choosing the style theme saves theme 1 and opens the styled main screen.
		assertEquals(1, SharedPrefsUtil.getValue(themes, "theme", 0));
		AcMain styled = next(AcMainStyle.class);
		click(styled, R.id.menu_more);
		// Runs the main looper so the More page is laid out before its logout row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(styled, R.id.more_logout);
		AcLogin login = next(AcLogin.class);
		type(login, R.id.et_user, "gus");
		type(login, R.id.et_password, "secret");
		click(login, R.id.btn_login);
		// After logging out and back in, the saved theme still opens the styled screen.
		next(AcMainStyle.class);
		themes = Robolectric.buildActivity(AcThemes.class).setup().get();
		assertTrue(((RadioButton) themes.findViewById(R.id.rb_theme_style)).isChecked());
		click(themes, R.id.rb_theme_classic);
		// The default passed is 1, so reading 0 shows that 0 was really saved.
		assertEquals(0, SharedPrefsUtil.getValue(themes, "theme", 1));
		next(AcMain.class);

		ClientCore.getInstance().RelaseClient();
		// With the client released, a start from the logo screen reaches the classic main screen
		// under theme 0.
		Robolectric.buildActivity(AcLogo.class).setup();
		next(AcMain.class);
	}

	@Test
	public void serverListFillsTheLoginScreensServerBox() throws Exception {
		AcLogin login = start();
		click(login, R.id.log_btn);
		// The server settings open in a popup window, found as the latest one shown.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.server_id)).setText("");
		popup.findViewById(R.id.btn_server_list).performClick();
		AcServerMangaer servers = next(AcServerMangaer.class);
		final ListView list = (ListView) servers.findViewById(R.id.lv_server);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(servers.isFinishing());
		// The result is handed back by hand with request code 2, as the login screen expects.
		login.onActivityResult(2, Activity.RESULT_OK, shadowOf(servers).getResultIntent());
		assertEquals("127.0.0.1", ((EditText) popup.findViewById(R.id.server_id)).getText().toString());
	}

	@Test
	public void logoutEndsTheSessionTurnsAutoLoginOffAndOpensLogin() throws Exception {
		AcLogin login = newUser("hal");
		((CheckBox) login.findViewById(R.id.ck_login_remenber)).setChecked(true);
		AcMain main = login(login, "hal", "secret");
		assertTrue(server.isLoggedIn("hal"));
		click(main, R.id.menu_more);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.more_logout);
		next(AcLogin.class);
		assertFalse(server.isLoggedIn("hal"));
		// The default passed is 1, so reading 0 shows that logout saved auto-login as off.
		assertEquals(0, main.getSharedPreferences("AcAccountManage", 0).getInt("auto", 1));
		assertTrue(main.isFinishing());
	}

	/** A user with one camera, and the app started up to its login screen. */
	private AcLogin newUser(String user) throws Exception {
		server.addUser(user, "secret");
		// One camera named Porch, with an id built from the user's name, so each test's camera id
		// is its own.
		server.addDevice(user, "Porch", "UMID12" + user, "", 1);
		return start();
	}

	private static PlayNode camera(AcMain main) {
		// The first camera of the logged-in user's device list.
		return ((AppMain) main.getApplication()).getAllChildNodeList().get(0);
	}

	/** Opens a row of the More page and returns the screen it starts. */
	private static <T extends Activity> T open(AcMain main, int row, Class<T> screen) throws Exception {
		click(main, R.id.menu_more);
		// Runs the main looper so the More page is shown before its row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, row);
		return next(screen);
	}

	/** Presses the positive button of the dialog shown last. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so work posted by the button's handler is done before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clickText(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects every view in the dialog whose text holds the given words.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// the last match: the message above the buttons may hold the word too
		found.get(found.size() - 1).performClick();
	}
}
