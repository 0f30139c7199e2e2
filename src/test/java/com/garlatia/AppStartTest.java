/*
 * Drives the app through Robolectric from its launcher activity against a local cloud server,
 * checking login results, the remembered login, local mode, switching servers, registration,
 * password reset and the main menu pages. Each test calls start() first, which launches AcLogo and
 * waits for it to open AcLogin. Each test then acts on views by id and uses waitFor to poll for
 * toasts, finishing flags or server state. Several tests reset the process-wide ClientCore
 * session, StreamData.Password or the application's node list to copy a fresh launch, because that
 * state is shared between activities.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.WebRequestSCS;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.fragment.FgImageList;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgMore;
import com.garlatia.fragment.FgNativeSetting;
import com.garlatia.fragment.FgPlay;
import com.garlatia.fragment.FgPlayBack;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.StreamData;
import com.landaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The app starts, logs in (by account, locally, on another server), registers and resets a password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestSupport {

	/** The start command: AcLogo → server lookup → the login screen, saved as target/start.png. */
	@Test
	public void startShowsTheLoginScreen() throws Exception {
		AcLogin login = start();
		// The lookup takes its host from the config XML that the base class writes before each
		// test.
		assertEquals("127.0.0.1", WebRequestSCS.aHost);
		View screen = login.getWindow().getDecorView();
		// The bitmap uses the decor view's laid-out size. The class-level NATIVE graphics mode
		// lets draw() render real pixels into it.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// mkdirs covers a first run where target does not exist yet. The PNG path is relative to
		// the working directory.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		// Quality 100 has no effect for PNG, which is lossless.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void loginShowsTheDevicesAndRememberLogsInNextTime() throws Exception {
		// The password holds a double quote and a '<', characters with meaning in XML and JSON
		// text, so the login only succeeds if they reach the server unchanged.
		server.addUser("amy", "se\"c<ret");
		server.addDevice("amy", "Porch", "UMID1001", "", 1);
		AcLogin login = start();
		((android.widget.CheckBox) login.findViewById(R.id.ck_login_remenber)).setChecked(true);
		// The remember box is ticked before logging in, so the credentials are saved for the
		// second start below.
		final AcMain main = login(login, "amy", "se\"c<ret");
		// The device list loads after AcMain opens, so this polls until the live list has an
		// adapter with at least one row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.lvLive);
				return list != null && list.getAdapter().getCount() > 0;
			}
		});
		DeviceManagerAdapterNew adapter = (DeviceManagerAdapterNew) ((ListView) main.findViewById(R.id.lvLive)).getAdapter();
		assertEquals("Porch", adapter.getNodeList().get(0).getName());

		// the next start of the app: no session, no list or password in memory
		ClientCore.getInstance().RelaseClient();
		StreamData.Password = "";
		((AppMain) RuntimeEnvironment.getApplication()).setNodeList(new java.util.ArrayList<PlayNode>());
		start();
		// start() still stops at AcLogin, so this AcMain has to be opened by the login screen
		// itself from the remembered account, with nothing typed.
		next(AcMain.class);
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		server.addUser("ben", "secret");
		final AcLogin login = start();
		type(login, R.id.et_user, "ben");
		type(login, R.id.et_password, "wrong");
		click(login, R.id.btn_login);
		// The rejection shows as a toast with the wrong-password string. Once it matches, the
		// login screen must still be open.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR).equals(lastToast());
			}
		});
		assertFalse(login.isFinishing());
	}

	@Test
	public void localModeShowsTheLocalList() throws Exception {
		AcLogin login = start();
		// The local-login button does not need the server, so no user is added. AcMain opens with
		// ClientCore switched to its local list.
		click(login, R.id.btn_local_login);
		next(AcMain.class);
		assertTrue(ClientCore.getInstance().isLocalList());
	}

	@Test
	public void changedServerIsUsedForTheNextLogin() throws Exception {
		server.addUser("cal", "secret");
		final AcLogin login = start();
		changeServer(login, "127.0.0.2"); // nothing listens there
		type(login, R.id.et_user, "cal");
		type(login, R.id.et_password, "secret");
		click(login, R.id.btn_login);
		// With nothing listening at that address, the call fails. The toast shows the failed-call
		// string rather than a login error.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.getString(R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL).equals(lastToast());
			}
		});
		// The address is switched back without restarting the app. The successful login then shows
		// that the popup's address replaces the one used by the failed attempt.
		changeServer(login, "127.0.0.1");
		login(login, "cal", "secret");
		// Element 0 of getCurrentServer() is the host of the session that logged in.
		assertEquals("127.0.0.1", ClientCore.getInstance().getCurrentServer()[0]);
		// not remembered: the config XML keeps no password
		assertFalse(new String(java.nio.file.Files.readAllBytes(new File(CONFIG).toPath())).contains("secret"));
	}

	/** The SERVER popup of the login screen, with another server named. */
	private static void changeServer(AcLogin login, String address) {
		// log_btn opens the server popup, which Robolectric reports as the application's latest
		// popup window.
		click(login, R.id.log_btn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((android.widget.EditText) popup.getContentView().findViewById(R.id.server_id)).setText(address);
		popup.getContentView().findViewById(R.id.button1_sure).performClick();
		// This is checked right after the click, with no waiting, so the confirm button must apply
		// the typed address to WebRequestSCS.aHost synchronously.
		assertEquals(address, WebRequestSCS.aHost);
	}

	@Test
	public void registerThenLoginAndTakenName() throws Exception {
		AcLogin login = start();
		click(login, R.id.txt_register);
		final AcRegister register = next(AcRegister.class);
		type(register, R.id.et_user, "dee");
		type(register, R.id.et_pass, "secret1");
		type(register, R.id.et_pass_confirm, "secret1");
		type(register, R.id.et_email, "dee@example.com");
		((android.widget.CheckBox) register.findViewById(R.id.ck_register_sure)).setChecked(true);
		click(register, R.id.btn_register);
		// A successful registration closes AcRegister. The server then holds the new user with the
		// password that was typed twice.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		assertEquals("secret1", server.getPassword("dee"));
		// The login screen from the start is still open behind the register screen, and logging in
		// there proves the new account works.
		login(login, "dee", "secret1");

		// A second AcRegister is built directly, not from the login screen. It tries the same name
		// with another password and should get the name-taken toast.
		final AcRegister again = Robolectric.buildActivity(AcRegister.class).setup().get();
		type(again, R.id.et_user, "dee");
		type(again, R.id.et_pass, "secret2");
		type(again, R.id.et_pass_confirm, "secret2");
		type(again, R.id.et_email, "dee@example.com");
		((android.widget.CheckBox) again.findViewById(R.id.ck_register_sure)).setChecked(true);
		click(again, R.id.btn_register);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getString(R.string.user_name_already_exists).equals(lastToast());
			}
		});
	}

	@Test
	public void forgotPasswordResetsOrSaysNoSuchUser() throws Exception {
		server.addUser("eli", "secret");
		// The reset screen is built directly, so no login screen comes before it.
		final AcForgetPassword forget = Robolectric.buildActivity(AcForgetPassword.class).setup().get();
		type(forget, R.id.et_user, "nobody");
		click(forget, R.id.btn_find_pass);
		// An unknown name gets the nonexistent-user toast first, on the same screen that then
		// resets the known user.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return forget.getString(R.string.username_nonexistent).equals(lastToast());
			}
		});
		type(forget, R.id.et_user, "eli");
		click(forget, R.id.btn_find_pass);
		// For a known user the server's stored password changes. The test only checks that it is
		// no longer the old one, then waits for an alert dialog to appear.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"secret".equals(server.getPassword("eli"));
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
	}

	@Test
	public void menuOpensEveryPageAndThemeOneOpensTheStyledScreen() throws Exception {
		server.addUser("fox", "secret");
		server.addDevice("fox", "Porch", "UMID1002", "", 1);
		AcMain main = login(start(), "fox", "secret");
		// The array order follows the indices that fragmentTransaction takes, so after switching
		// to index i, page i must be the visible fragment.
		Class<?>[] pages = { FgPlay.class, FgPlayBack.class, FgMkListManager.class, FgFavorite.class, FgImageList.class,
				FgMore.class, FgNativeSetting.class, FgAlertEvent.class };
		for (int i = 0; i < pages.length; i++) {
			main.fragmentTransaction(i);
			// Idling the main looper commits the pending fragment transaction before the fragments
			// are scanned.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Fragment shown = null;
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				// Fragments left from earlier indices may still be in the manager, so only a
				// fragment of exactly this class that is also visible counts.
				if (fragment.getClass() == pages[i] && fragment.isVisible()) {
					shown = fragment;
				}
			}
			// The page's class name is the failure message, so a failed run names the page that
			// did not appear.
			assertNotNull(pages[i].getSimpleName(), shown);
		}

		// with the device list loaded, the next start goes straight to the main screen of the theme
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "theme", 1);
		// Only the client session is dropped here, while the node list from the login above
		// remains. AcLogo is built without start() because no login screen is expected.
		ClientCore.getInstance().RelaseClient();
		Robolectric.buildActivity(AcLogo.class).setup();
		Activity styled = next(AcMainStyle.class);
		assertNotEquals(AcMain.class, styled.getClass());
	}
}
