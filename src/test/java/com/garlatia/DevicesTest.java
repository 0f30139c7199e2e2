/*
 * Robolectric tests that drive the device list of AcMain against the inherited simulated `server`.
 * Each test creates a user, and sometimes a device, on that server and logs in. It then clicks
 * through the add, modify and delete screens and checks the rows the list draws. Screens opened by
 * a click are taken with next. returnTo hands a finished screen's result back to its caller
 * explicitly. Most checks poll with waitFor, since rows and server answers arrive after the clicks
 * that cause them.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.request.ConnectInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgPlay;
import com.landaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device list: adding, editing, folders, deleting, the list's states and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends AppTestSupport {

	/**
	 * The UMID and the alias are each checked for emptiness on their own; the device is added only
	 * when both are filled.
	 */
	@Test
	public void addByCloudIdListsTheDeviceAndRefusesAnEmptyIdOrName() throws Exception {
		AcMain main = loginWith("amy", null, 0);
		AcAddP2PDevice add = choose(main, R.string.add_device_by_id, AcAddP2PDevice.class);
		type(add, R.id.et_user_alias, "Porch");
		type(add, R.id.et_user_name, "admin");
		// No UMID has been typed yet, so the error is expected on et_umid.
		click(add, R.id.btn_add_device);
		assertEquals(add.getString(R.string.input_not_empty), ((EditText) add.findViewById(R.id.et_umid)).getError());
		type(add, R.id.et_umid, "UMID2001");
		// With the UMID now filled, the alias is emptied so the alias check is seen by itself.
		type(add, R.id.et_user_alias, "");
		click(add, R.id.btn_add_device);
		assertEquals(add.getString(R.string.input_not_empty), ((EditText) add.findViewById(R.id.et_user_alias)).getError());
		type(add, R.id.et_user_alias, "Porch");
		click(add, R.id.btn_add_device);
		// The add screen's result must reach main before the new row is awaited.
		returnTo(main, add);
		waitForRows(main, "Porch");
	}

	/**
	 * An IP device with the main stream picked should be stored with that address, that port and
	 * stream number 0.
	 */
	@Test
	public void addByAddressWithTheChosenStreamListsTheDevice() throws Exception {
		AcMain main = loginWith("ben", null, 0);
		AcAddDirectDevice add = choose(main, R.string.add_device_by_ip, AcAddDirectDevice.class);
		type(add, R.id.et_user_alias, "Gate");
		type(add, R.id.et_ip_address, "127.0.0.1");
		type(add, R.id.et_port, "34567");
		type(add, R.id.et_user_name, "admin");
		// Tapping the stream field opens AcStreamSelect rather than taking typed text.
		click(add, R.id.et_stream);
		AcStreamSelect stream = next(AcStreamSelect.class);
		click(stream, R.id.rb_main_stream);
		returnTo(add, stream);
		assertEquals(add.getString(R.string.maintype), ((TextView) add.findViewById(R.id.et_stream)).getText().toString());
		click(add, R.id.btn_add_device);
		returnTo(main, add);
		waitForRows(main, "Gate");
		ConnectInfo connect = ConnectInfo.changetoConnectInfo(node(main, "Gate").getDeviceId());
		assertEquals("127.0.0.1:34567 stream 0", connect.DevIp + ":" + connect.DevPort + " stream " + connect.DevStreamNo);
	}

	/**
	 * An IP device needs a channel count, and its parameters entry reopens the IP add form for
	 * editing.
	 */
	@Test
	public void addressDeviceNeedsChannelsAndIsEditedInItsOwnForm() throws Exception {
		final AcMain main = loginWith("jay", null, 0);
		AcAddDirectDevice add = choose(main, R.string.add_device_by_ip, AcAddDirectDevice.class);
		type(add, R.id.et_user_alias, "Silo");
		type(add, R.id.et_ip_address, "10.20.30.9");
		type(add, R.id.et_port, "8200");
		type(add, R.id.et_user_name, "admin");
		// An empty channel count shows the over_maxchannel toast, not a field error.
		type(add, R.id.et_channels, "");
		click(add, R.id.btn_add_device);
		assertEquals(add.getString(R.string.over_maxchannel), lastToast());
		type(add, R.id.et_channels, "1");
		click(add, R.id.btn_add_device);
		returnTo(main, add);
		waitForRows(main, "Silo");

		AcModifyDevice modify = settings(main, "Silo");
		click(modify, R.id.layout_m_parameters);
		final AcAddDirectDevice edit = next(AcAddDirectDevice.class);
		type(edit, R.id.et_user_alias, "Granary");
		type(edit, R.id.et_port, "8201");
		click(edit, R.id.btn_add_device);
		// The edit form is not passed back through returnTo, so the test waits for it to finish
		// and then forces a list refresh itself.
		waitFor(edit::isFinishing);
		list(main).onRefresh();
		waitFor(() -> ConnectInfo.changetoConnectInfo(node(main, "Granary").getDeviceId()).DevPort == 8201);
		// The server's stored connection parameters are checked as well, so the new port must be
		// saved on the server and not only in the list.
		String stored = server.getConnParams("jay", node(main, "Granary").node.dwNodeId);
		assertEquals(8201, ConnectInfo.changetoConnectInfo(stored).DevPort);
	}

	@Test
	public void foldersAreAddedAndRenamedAndDevicesRenamed() throws Exception {
		AcMain main = loginWith("cal", null, 0);
		AcAddDir add = choose(main, R.string.add_folder, AcAddDir.class);
		type(add, R.id.et_user_alias, "Home");
		click(add, R.id.btn_save);
		returnTo(main, add);
		// A folder row shows its name with a count in brackets, here "Home(0)" for an empty
		// folder.
		waitForRows(main, "Home(0)");

		// The settings button on a folder row reopens AcAddDir, this time to rename the folder.
		row(main, "Home(0)").findViewById(R.id.item_stting).performClick();
		AcAddDir rename = next(AcAddDir.class);
		type(rename, R.id.et_user_alias, "House");
		click(rename, R.id.btn_save);
		returnTo(main, rename);
		waitForRows(main, "House(0)");

		// The device is created on the server directly, and onRefresh pulls it into the list.
		server.addDevice("cal", "Porch", "UMID3001", "", 1);
		list(main).onRefresh();
		AcModifyDevice modify = settings(main, "Porch");
		assertTrue(modify.findViewById(R.id.layout_m_name).isShown());
		click(modify, R.id.layout_m_name);
		AcAddDir device = next(AcAddDir.class);
		type(device, R.id.et_user_alias, "Front");
		click(device, R.id.btn_save);
		returnTo(modify, device);
		returnTo(main, modify);
		// The folder row stays first and the renamed device follows it.
		waitForRows(main, "House(0)", "Front");
	}

	@Test
	public void editedDeviceShowsItsNewNameAndChannels() throws Exception {
		// Editing a two-channel device to three channels keeps the old channel names and names
		// only the new channel after the new device name.
		AcMain main = loginWith("dee", "UMID4001", 2);
		AcModifyDevice modify = settings(main, "Porch");
		click(modify, R.id.layout_m_parameters);
		AcAddP2PDevice edit = next(AcAddP2PDevice.class);
		// The edit form must come prefilled with the device's UMID.
		assertEquals("UMID4001", ((EditText) edit.findViewById(R.id.et_umid)).getText().toString());
		type(edit, R.id.et_user_alias, "Yard");
		type(edit, R.id.et_channels, "3");
		click(edit, R.id.btn_add_device);
		returnTo(modify, edit);
		returnTo(main, modify);
		waitForRows(main, "Yard");
		tap(main, "Yard");
		// Tapping the device expands it into its channels: "Porch 1" and "Porch 2" keep the old
		// name, while the added third channel is "Yard 3".
		waitForRows(main, "Yard", "Porch 1", "Porch 2", "Yard 3");
	}

	@Test
	public void deletedDeviceIsGoneFromTheList() throws Exception {
		AcMain main = loginWith("eli", "UMID5001", 1);
		AcModifyDevice modify = settings(main, "Porch");
		// Delete opens a confirmation AlertDialog, whose positive button the next line presses.
		click(modify, R.id.device_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(main, modify);
		// With no texts given, this waits for an empty list.
		waitForRows(main);
	}

	@Test
	public void listRefreshesShowsStatesExpandsAndPlaysAnOnlineCamera() throws Exception {
		// Porch has two channels and Shed one; their online states and expansions are checked in
		// turn.
		final AcMain main = loginWith("fox", "UMID5601", 2);
		server.addDevice("fox", "Shed", "UMID5602", "", 1);
		list(main).onRefresh();
		waitForRows(main, "Porch", "Shed");

		waitFor(() -> node(main, "Shed").isOnline());
		// the next poll, 30 s on
		server.setDevState("UMID5602", 0);
		waitFor(() -> node(main, "Porch").isOnline() && !node(main, "Shed").isOnline());

		tap(main, "Shed");
		waitForRows(main, "Porch", "Shed", "Shed 1");
		tap(main, "Porch");
		// Expanding Porch puts its channel rows straight after Porch and before Shed.
		waitForRows(main, "Porch", "Porch 1", "Porch 2", "Shed", "Shed 1");
		// An offline channel does not play; it only shows the camera_offline toast.
		tap(main, "Shed 1");
		assertEquals(main.getString(R.string.camera_offline), lastToast());
		tap(main, "Porch 2");
		// An online channel plays in the live view, which then shows only that camera.
		waitFor(() -> Arrays.asList("Porch 2").equals(playing(main)));
	}

	@Test
	public void favouriteIsListedAndPlays() throws Exception {
		final AcMain main = loginWith("gus", "UMID5701", 2);
		tap(main, "Porch");
		waitForRows(main, "Porch", "Porch 1", "Porch 2");
		((CheckBox) row(main, "Porch 2").findViewById(R.id.ck_favorite)).setChecked(true);
		// The favourites view reuses lvLive, so the list read next holds only the checked channel.
		click(main, R.id.menu_favorite);
		final ListView favorites = (ListView) main.findViewById(R.id.lvLive);
		waitFor(() -> favorites.getAdapter().getCount() == 1);
		favorites.performItemClick(null, 0, 0);
		waitFor(() -> Arrays.asList("Porch 2").equals(playing(main)));
	}

	@Test
	public void recorderThumbnailPlaysAllItsChannels() throws Exception {
		final AcMain main = loginWith("hal", "UMID5801", 2);
		// The thumbnail of a two-channel device plays both of its channels together.
		row(main, "Porch").findViewById(R.id.item_img).performClick();
		waitFor(() -> Arrays.asList("Porch 1", "Porch 2").equals(playing(main)));
	}

	@Test
	public void withTheServerGoneAddingAndDeletingSayTheyFailed() throws Exception {
		AcMain main = loginWith("ida", "UMID9001", 1);
		final AcAddP2PDevice add = choose(main, R.string.add_device_by_id, AcAddP2PDevice.class);
		// Both screens are opened before the server stops, so their requests are the ones that
		// fail.
		final AcModifyDevice modify = settings(main, "Porch");
		server.stop();
		type(add, R.id.et_user_alias, "Shed");
		type(add, R.id.et_umid, "UMID9002");
		type(add, R.id.et_user_name, "admin");
		click(add, R.id.btn_add_device);
		waitFor(() -> add.getString(R.string.add_failed).equals(lastToast()));
		click(modify, R.id.device_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> modify.getString(R.string.delete_failed).equals(lastToast()));
		// A failed add or delete leaves its screen open.
		assertFalse(add.isFinishing() || modify.isFinishing());
		// a pull to refresh that fails ends its spinner
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		// Calling onRefresh directly shows no spinner, so it is switched on first to see that the
		// failure turns it off.
		swipe.setRefreshing(true);
		list(main).onRefresh();
		waitFor(() -> !swipe.isRefreshing());
	}

	/** A user with a device (when umid is given) logs in; the main screen shows the device list. */
	private AcMain loginWith(String user, String umid, int channels) throws Exception {
		// Every user gets the password "secret", which the login below uses.
		server.addUser(user, "secret");
		if (umid != null) {
			server.addDevice(user, "Porch", umid, "", channels);
		}
		AcMain main = login(start(), user, "secret");
		// The Porch row is awaited only when a device was added; otherwise the list may stay
		// empty.
		if (umid != null) {
			waitForRows(main, "Porch");
		}
		return main;
	}

	/** The add button, then the choice of the dialog it shows. */
	private static <T extends Activity> T choose(Activity main, int choice, Class<T> screen) throws Exception {
		click(main, R.id.btn_add);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = main.getString(choice);
		// The dialog's buttons are taken as the children of the first child of its content view
		// and matched by their text.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// There is no break, so every button whose text matches is clicked.
			if (text.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Choosing an entry must close the dialog.
		assertFalse(dialog.isShowing());
		return next(screen);
	}

	private static AcModifyDevice settings(final Activity main, final String name) throws Exception {
		// The row must exist before row() looks up its index, since indexOf gives -1 for a missing
		// text.
		waitFor(() -> rows(main).contains(name));
		row(main, name).findViewById(R.id.item_stting).performClick();
		return next(AcModifyDevice.class);
	}

	/** Waits until the screen finishes and hands its result to the screen that started it, as Android does. */
	private static void returnTo(Activity caller, final Activity screen) throws Exception {
		waitFor(() -> screen.isFinishing());
		// The screen's own intent stands in for the request intent, together with the code and
		// data it set.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/**
	 * Returns the first FgMkListManager among main's fragments and fails the test if there is
	 * none.
	 */
	private static FgMkListManager list(Activity main) {
		for (Fragment fragment : ((AcMain) main).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FgMkListManager) {
				return (FgMkListManager) fragment;
			}
		}
		throw new AssertionError("no device list");
	}

	/** The names of the cameras the live view plays. */
	private static List<String> playing(Activity main) {
		List<String> names = new ArrayList<String>();
		for (Fragment fragment : ((AcMain) main).getSupportFragmentManager().getFragments()) {
			// Only a visible FgPlay counts, so a live view that has been left plays nothing here.
			if (fragment instanceof FgPlay && fragment.isVisible()) {
				for (VideoCanvas canvas : ((FgPlay) fragment).getPlayLayout().canvas) {
					// Windows that are null or have no node are empty and are skipped; two playing
					// channels give ["Porch 1", "Porch 2"].
					if (canvas != null && canvas.getNode() != null) {
						names.add(canvas.getNode().getName());
					}
				}
			}
		}
		return names;
	}

	/** The row of the device list that shows this text, as the list draws it. */
	private static View row(Activity main, String shown) {
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		// Passing a null convertView makes the adapter build a fresh row, so its views reflect the
		// current data.
		return list.getAdapter().getView(rows(main).indexOf(shown), null, list);
	}

	private static void tap(Activity main, String shown) {
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		// Positions are taken from the fragment's nodeList, which is expected to line up with the
		// ListView positions.
		List<PlayNode> rows = list(main).nodeList;
		for (int i = 0; i < rows.size(); i++) {
			if (shown.equals(rows.get(i).getName())) {
				// A null view is enough for performItemClick; the position is also used as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + shown);
	}

	private static PlayNode node(Activity main, String name) {
		// The lookup goes through the adapter's node list, so the node found is the one the list
		// draws.
		for (PlayNode node : list(main).deviceManagerAdapter.getNodeList()) {
			if (name.equals(node.getName())) {
				return node;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The texts the device list shows, in order. */
	private static List<String> rows(Activity main) {
		List<String> texts = new ArrayList<String>();
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		// The null check gives an empty list while lvLive is not yet in the layout.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.show_name)).getText().toString());
		}
		return texts;
	}

	private static void waitForRows(final Activity main, final String... texts) throws Exception {
		// The match is on order and count, so extra or reordered rows keep the wait going.
		waitFor(() -> Arrays.asList(texts).equals(rows(main)));
	}
}
