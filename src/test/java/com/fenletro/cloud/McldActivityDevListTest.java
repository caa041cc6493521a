/*
 * End-to-end tests of the device list, the screen that sign-in opens. Each test builds the
 * account's devices on the server, signs in through the sign-in screen and waits for the list's
 * first refresh. It then acts on grid cells by adapter position: taps, long-press menus, pull to
 * refresh and the title popup. Results are checked on the grid, on app().mdevslist, on the
 * server's account and devices, and on the intents the list starts. mController keeps the list's
 * ActivityController so the alarm test can give the same list the notification's intent.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenletro.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class McldActivityDevListTest extends CloudTestBase {
	/**
	 * Kept so a test can call newIntent on the list that is already open, as a notification tap
	 * does.
	 */
	private ActivityController<McldActivityDevList> mController;

	/** Signs in as alice and opens the device list the sign-in starts, after its first refresh. */
	private McldActivityDevList openList() throws Exception {
		Intent next = signIn("alice", "secret1");
		mController = Robolectric.buildActivity(McldActivityDevList.class, next).setup();
		final McldActivityDevList list = mController.get();
		waitFor(() -> list.mProgressDialog == null);
		return list;
	}

	private View cell(McldActivityDevList list, int position) {
		GridView grid = grid(list);
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one; position 5 with first visible 3 is child 2.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private String cellText(McldActivityDevList list, int position, String id) {
		return text(cell(list, position), id);
	}

	private int statusDot(McldActivityDevList list, int position) {
		return shadowOf(((ImageView) find(cell(list, position), "imageview_status")).getDrawable()).getCreatedFromResId();
	}

	private int drawable(String name) {
		return app().getResources().getIdentifier(name, "drawable", app().getPackageName());
	}

	private void tap(McldActivityDevList list, int position) {
		GridView grid = grid(list);
		// Passes the position as the id as well; the list's click handling picks the device by
		// position.
		grid.performItemClick(cell(list, position), position, position);
	}

	private void longPress(McldActivityDevList list, int position) {
		GridView grid = grid(list);
		// Calls the long-click listener directly, as a user's long press on that cell would.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(list, position), position, position);
	}

	/** Drags the grid down by 400 px and lets go, as a user pulls to refresh. */
	private void pull(McldActivityDevList list) {
		View pull = view(list, "pull_refresh_grid");
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at y 10, moves 50 px, then moves to 410, 400 px below the start,
		// before lifting there. That is far enough to set off the refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 410, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	/** The rows of the open title popup. */
	private ViewGroup popupRows() {
		// The popup must still be showing, so a popup left over from an earlier click cannot pass.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) find(popup.getContentView(), "popup_title_items");
	}

	private TextView popupRow(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			// Rows are labelled with "√ " when chosen and with two spaces otherwise, so the text
			// is trimmed and the mark removed before comparing.
			if (row.getText().toString().trim().replace("√ ", "").equals(string(name)))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void pullToRefreshReloadsTheGridAndAnEmptyAccountShowsTheEmptyDialog() throws Exception {
		final McldActivityDevList list = openList();
		// An empty account opens this dialog after the first refresh, and tapping its text closes
		// it.
		Dialog empty = ShadowDialog.getLatestDialog();
		assertTrue(empty.isShowing());
		find(empty.getWindow().getDecorView(), "textview_empty").performClick();
		assertFalse(empty.isShowing());

		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		pull(list);
		// The pull makes the list ask the server again and fill mdevslist and the grid with the
		// new device.
		waitFor(() -> grid(list).getAdapter().getCount() == 1);
		assertEquals("Front door", app().mdevslist.get(0).name);
	}

	@Test
	public void cellsShowNameOrSerialStatusDotAndSnapshot() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		// With no name, the cell shows the serial. InvalidAuth gives the yellow dot and offline
		// the red one.
		mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "").status = "InvalidAuth";
		mServer.addDevice(mAccount, "1jfiegabcdef3", "devpass3", "Garden").status = "offline";
		final McldActivityDevList list = openList();
		assertEquals(3, grid(list).getChildCount());
		assertEquals("Front door", cellText(list, 0, "textview_info"));
		assertEquals("1jfiegabcdef2", cellText(list, 1, "textview_info"));
		assertEquals(drawable("status_green"), statusDot(list, 0));
		assertEquals(drawable("status_yellow"), statusDot(list, 1));
		assertEquals(drawable("status_red"), statusDot(list, 2));
		// The stand-in server's picture of this device is one solid colour.
		final ImageView snap = (ImageView) grid(list).findViewWithTag("1jfiegabcdef1");
		waitFor(() -> (((BitmapDrawable) snap.getDrawable()).getBitmap().getPixel(1, 1) & 0xFFFFFF)
				== (("1jfiegabcdef1p2_xxxxxxxxxx".hashCode() | 0x404040) & 0xFFFFFF));
	}

	@Test
	public void tapOpensPlayOrBoxInfoWarnsOfflineAndReaddsAnInvalidAuthDevice() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		mServer.addDevice(mAccount, "1jfiegbox0001", "boxpass1", "Box").type = "box";
		mServer.addDevice(mAccount, "1jfiegabcdef3", "devpass3", "Garden").status = "offline";
		CloudServer.Device changed = mServer.addDevice(mAccount, "1jfiegabcdef4", "newpass4", "Hall");
		// The server expects newpass4 for this device, so the tap must ask for its password.
		changed.status = "InvalidAuth";
		McldActivityDevList list = openList();
		tap(list, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivityPlay.class.getName(), play.getComponent().getClassName());
		assertEquals("1jfiegabcdef1", play.getStringExtra("SerialNumber"));
		tap(list, 1);
		Intent box = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivityBoxInfo.class.getName(), box.getComponent().getClassName());
		assertEquals("1jfiegbox0001", box.getStringExtra("SerialNumber"));
		tap(list, 2);
		assertEquals(string("mcs_device_offline"), ShadowToast.getTextOfLatestToast());
		// An offline device only toasts and opens nothing.
		assertNull(shadowOf(list).getNextStartedActivity());

		tap(list, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View content = dialog.getWindow().getDecorView();
		assertTrue(text(content, "text_serial").contains("1jfiegabcdef4"));
		((EditText) find(content, "edit_pass")).setText("newpass4");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> list.mProgressDialog == null);
		// Entering the password the server expects re-adds the device, which turns online.
		assertEquals("online", changed.status);
	}

	@Test
	public void longPressMenuOpensManageOrHistoryAndDeletes() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		// With spvVersion 1 the history entry opens McldActivityNewPlayBack1, and without it
		// McldActivityTabVideo.
		mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "Garden").spvVersion = 1;
		final McldActivityDevList list = openList();
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent manage = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivityManage.class.getName(), manage.getComponent().getClassName());
		assertEquals("1jfiegabcdef1", manage.getStringExtra("SerialNumber"));
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(McldActivityTabVideo.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		longPress(list, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent history = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivityNewPlayBack1.class.getName(), history.getComponent().getClassName());
		assertEquals("1jfiegabcdef2", history.getStringExtra("SerialNumber"));

		longPress(list, 0);
		// Menu item 2 is delete; after the confirmation the grid drops to one cell and the server
		// account no longer lists the serial.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> grid(list).getAdapter().getCount() == 1);
		assertEquals("1jfiegabcdef2", app().mdevslist.get(0).sn);
		assertFalse(mAccount.devices.contains("1jfiegabcdef1"));
	}

	@Test
	public void backOnOneDevicesDeleteQuestionThenAnothersDeleteNamesAndDeletesThatOther() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "Garden");
		final McldActivityDevList list = openList();
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Backing out of the first question and running the looper with later(0) must leave
		// nothing of that question behind for the next one.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		later(0);
		longPress(list, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The question is mcs_delete_camera followed by the device's name and "?", so it has to
		// name Garden, not Front door.
		assertEquals(string("mcs_delete_camera") + "Garden?", shadowOf(question).getMessage().toString());
		press(question, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> grid(list).getAdapter().getCount() == 1);
		assertEquals("1jfiegabcdef1", app().mdevslist.get(0).sn);
		assertFalse(mAccount.devices.contains("1jfiegabcdef2"));
	}

	@Test
	public void okWithNoPasswordOnOneExpiredDeviceThenAnothersPromptNamesAndReaddsThatOther() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door").status = "InvalidAuth";
		CloudServer.Device garden = mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "Garden");
		garden.status = "InvalidAuth";
		final McldActivityDevList list = openList();
		tap(list, 0);
		// OK with the password left empty on the first device. The prompt opened for the second
		// must then name and re-add that second device.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		tap(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View content = dialog.getWindow().getDecorView();
		assertTrue(text(content, "text_serial").contains("1jfiegabcdef2"));
		((EditText) find(content, "edit_pass")).setText("devpass2");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> list.mProgressDialog == null);
		assertEquals("online", garden.status);
	}

	@Test
	public void aRefreshThatFailsAfterADeleteEmptiesTheGrid() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "Garden");
		final McldActivityDevList list = openList();
		// From here every list request fails with err.system, so the refresh after the delete
		// fails.
		mServer.on("ccm_devs_get", r -> { throw new CloudServer.Fail("err.system"); });
		longPress(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> string("mcs_system_err").equals(ShadowToast.getTextOfLatestToast()));
		// After the error toast the grid must be empty rather than still showing the list from
		// before the delete.
		later(100);
		assertEquals(0, grid(list).getChildCount());
	}

	@Test
	public void titlePopupOpensTheScreensSetsTheResolutionAndExits() throws Exception {
		McldActivityDevList list = openList();
		// The first four popup rows open these screens, in this order.
		String[] screens = {"mcs_settings", "mcs_admin_password", "mcs_add_device", "mcs_guest_password"};
		Class<?>[] classes = {McldActivityOption.class, McldActivityModiyUserPwd.class, McldActivityWizardAddDevSn.class, McldActivityGuestPwd.class};
		for (int i = 0; i < screens.length; i++) {
			click(list, "button_function");
			popupRow(popupRows(), screens[i]).performClick();
			assertEquals(classes[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}

		click(list, "button_function");
		ViewGroup rows = popupRows();
		// HD is chosen at first; choosing normal sets the profile_token parameter to "d1" and
		// moves the check mark on the next opening.
		assertEquals("√ " + string("mcs_hd_1280x720"), popupRow(rows, "mcs_hd_1280x720").getText().toString());
		popupRow(rows, "mcs_normal_640x360").performClick();
		assertEquals("d1", app().GetParam("profile_token"));
		click(list, "button_function");
		rows = popupRows();
		assertEquals("√ " + string("mcs_normal_640x360"), popupRow(rows, "mcs_normal_640x360").getText().toString());
		assertEquals("  " + string("mcs_hd_1280x720"), popupRow(rows, "mcs_hd_1280x720").getText().toString());

		// Exit asks first. Confirming returns to the sign-in screen and finishes the list.
		popupRow(rows, "mcs_exit").performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent signIn = shadowOf(list).getNextStartedActivity();
		assertEquals(McldActivitySignIn.class.getName(), signIn.getComponent().getClassName());
		assertTrue(list.isFinishing());
		McldActivitySignIn form = launch(McldActivitySignIn.class, signIn);
		// The sign-in form opened by exit must not sign in again by itself: no progress dialog and
		// no screen started.
		assertNull(form.mProgressDialog);
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void alarmsCountOnTheCellNotifyAndOpenTheMessagesInfoUpdatesTheCell() throws Exception {
		CloudServer.Device door = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		CloudServer.Device garden = mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "Garden");
		// A watch then waits until a message comes, so the last one below ends the chain.
		mServer.pickWaitMs = 30000;
		final McldActivityDevList list = openList();
		McldActivityOption option = launch(McldActivityOption.class, new Intent());
		// Choosing ringtone 2 and applying starts the pick service. Robolectric does not run a
		// started service, so the test builds it from that intent.
		click(option, "ringtone_2");
		click(option, "button_apply");
		Intent pick = shadowOf(app()).getNextStartedService();
		assertEquals(string("mcs_action_pick_start"), pick.getAction());
		PickService service = Robolectric.buildService(PickService.class, pick).create().startCommand(0, 1).get();
		try {
			mServer.raise(door, "alert", "motion_alert", new JSONObject());
			mServer.raise(door, "alert", "io_alert", new JSONObject());
			mServer.raise(garden, "alert", "motion_alert", new JSONObject());
			// Counts are per device: two alerts on the door, one on the garden.
			waitFor(() -> cellText(list, 0, "alarm_number").trim().equals("2") && cellText(list, 1, "alarm_number").trim().equals("1"));
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 4 counts alarmed devices, 2 here, not alerts, which number 3; its sound
			// is the raw resource msg2 that ringtone 2 picked.
			Notification notification = shadowOf(nm).getNotification(4);
			assertEquals(string("mcs_alarmed_devices") + ": 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("android.resource://" + app().getPackageName() + "/" + app().getResources().getIdentifier("msg2", "raw", app().getPackageName()),
					notification.sound.toString());

			Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
			// Delivering the notification's intent to the open list opens McldActivityInfo for
			// Garden, the device that alerted last, with type 2.
			mController.newIntent(tapped);
			Intent info = shadowOf(list).getNextStartedActivity();
			assertEquals(McldActivityInfo.class.getName(), info.getComponent().getClassName());
			assertEquals("1jfiegabcdef2", info.getStringExtra("SerialNumber"));
			assertEquals(2, info.getIntExtra("type", 0));

		} finally {
			// Destroying the service in finally stops its watch even when an assertion fails, so
			// it cannot outlive the test.
			service.onDestroy();
		}
		// An info event changes the cell in place: the new nick and the red offline dot.
		mServer.raise(door, "info", "info", new JSONObject().put("status", "offline").put("nick", "Back door"));
		waitFor(() -> cellText(list, 0, "textview_info").equals("Back door"));
		assertEquals(drawable("status_red"), statusDot(list, 0));
	}

	@Test
	public void aSerialLoginOffersNoAccountEntries() throws Exception {
		// A device with no owner account, signed in to with its serial and device password.
		mServer.addDevice(null, "1jfiegabcdef1", "devpass1", "Front door");
		Intent next = signIn("1jfiegabcdef1", "devpass1");
		final McldActivityDevList list = launch(McldActivityDevList.class, next);
		waitFor(() -> grid(list).getChildCount() == 1);
		// This login hides the back button, and its popup has six rows, exit among them.
		assertEquals(View.INVISIBLE, view(list, "button_back").getVisibility());
		click(list, "button_function");
		assertEquals(6, popupRows().getChildCount());
		popupRow(popupRows(), "mcs_exit");
		longPress(list, 0);
		// The long-press menu has two entries, one fewer than the three an account login has,
		// where delete is item 2.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}
}
