/*
 * Checks the device settings menu. rows reads its entries by name, and clickRow taps one of them
 * by that name. The tests follow a row to its screen, delete a camera and watch the device list
 * reload empty, and try the play and message buttons. They also show how the rows shrink for an
 * offline camera, for one firmware version and for a login by serial number.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenletro.cloud.bean.McldInfoCb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class McldActivityManageTest extends DeviceSettingsTestBase {

	private McldActivityManage openManage() {
		return launch(McldActivityManage.class, new Intent().putExtra("SerialNumber", SN));
	}

	private List<String> rows(McldActivityManage manage) {
		ListAdapter adapter = ((ListView) view(manage, "listview_info")).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((McldInfoCb) adapter.getItem(i)).getmName());
		return rows;
	}

	private void clickRow(McldActivityManage manage, String name) {
		ListView list = (ListView) view(manage, "listview_info");
		// The position is looked up among the rows shown now, so the tap follows the named row
		// even when other rows are hidden.
		list.performItemClick(null, rows(manage).indexOf(name), 0);
	}

	@Test
	public void rowsOpenTheirScreensAndDeleteReturnsToTheRefreshedList() throws Exception {
		final McldActivityDevList devList = signInToDeviceList();
		McldActivityManage manage = openManage();
		// "Delete camera " keeps its trailing space; the dialog text below appends the nickname to
		// it.
		assertEquals(Arrays.asList("About", "Nickname", "Admin password", "Guest password", "Network", "OSD", "SD card",
				"Storage device", "Alarm", "Alarm actions", "Scheduled recording", "Date and time", "System",
				"Other settings", "Delete camera "), rows(manage));

		clickRow(manage, "Network");
		Intent next = shadowOf(manage).getNextStartedActivity();
		assertEquals(McldActivityTab.class.getName(), next.getComponent().getClassName());
		assertEquals(SN, next.getStringExtra("SerialNumber"));

		clickRow(manage, "Delete camera ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete camera Front door?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming finishes the menu and starts the device list, and the server's account no
		// longer holds the serial number.
		waitFor(() -> manage.isFinishing());
		assertEquals(McldActivityDevList.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		assertFalse(mAccount.devices.contains(SN));

		// the list reloads when it comes back to the front
		devList.onResume();
		// The reload is done when the app's list is empty and the progress dialog is gone; after
		// it the agent also counts zero devices.
		waitFor(() -> app().mdevslist.isEmpty() && devList.mProgressDialog == null);
		assertEquals(0, app().mAgent.mDevs.get_dev_counts());
	}

	@Test
	public void playAndMessageButtonsOpenLiveVideoAndMessages() throws Exception {
		signInToDeviceList();
		McldActivityManage manage = openManage();
		click(manage, "playsurface");
		Intent play = shadowOf(manage).getNextStartedActivity();
		assertEquals(McldActivityPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(SN, play.getStringExtra("SerialNumber"));
		assertEquals(mDevice.ver, play.getStringExtra("FirmwareVersion"));
		assertTrue(manage.isFinishing());

		// The play button finished the menu, so the menu is opened again for the message button.
		manage = openManage();
		click(manage, "message");
		Intent messages = shadowOf(manage).getNextStartedActivity();
		assertEquals(McldActivityTabVideo.class.getName(), messages.getComponent().getClassName());
		assertEquals(SN, messages.getStringExtra("SerialNumber"));
	}

	@Test
	public void rowsFollowStatusFirmwareAndLoginMode() throws Exception {
		final McldActivityDevList devList = signInToDeviceList();
		mDevice.status = "offline";
		devList.refreshAll();
		// The change shows in the menu only after the device list is refreshed, so the test waits
		// until mdevslist has it. The isEmpty check keeps get(0) off an empty list during the
		// reload.
		waitFor(() -> "offline".equals(app().mdevslist.isEmpty() ? null : app().mdevslist.get(0).status));
		assertEquals(Arrays.asList("About"), rows(openManage()));

		mDevice.status = "online";
		mDevice.ver = "13.05.01.00.00";
		devList.refreshAll();
		waitFor(() -> !app().mdevslist.isEmpty() && mDevice.ver.equals(app().mdevslist.get(0).ver));
		// With this firmware version the guest password, SD card, storage device, alarm, alarm
		// actions, scheduled recording and date and time rows drop out.
		assertEquals(Arrays.asList("About", "Nickname", "Admin password", "Network", "OSD", "System", "Other settings",
				"Delete camera "), rows(openManage()));

		// a login by serial number has no delete row
		signInToDeviceList(SN, "devpass1");
		assertEquals(Arrays.asList("About", "Nickname", "Admin password", "Network", "OSD", "System", "Other settings"),
				rows(openManage()));
	}
}
