/*
 * Follows a sign-in where the user name is a device ID, through each screen it can lead to. A
 * short password leads to the password change. An offline device leads to the waiting screen. A
 * device whose wifi is down leads to the wifi step. Each test adds the device to mServer and signs
 * in with it. It then launches each started Intent in turn with launch and next, and moves the
 * clock with later so that scheduled work runs.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenletro.stubs.CloudServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with a 13-character device ID: the device is the account. */
public class McldActivitySignInSerialTest extends WizardTestBase {

	@Test
	public void serialLoginWithAShortPasswordChangesItAndSignsInAgain() throws Exception {
		// The password "abc" is the short one that leads to the change-password screen. With
		// "devpass1" the same sign-in goes straight to the device list.
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "abc", "Porch");
		Intent intent = signIn("1jfiegabcdef1", "abc");
		assertTrue(app().isLoginBySerial);
		assertEquals(McldActivityWizardChangePass.class.getName(), intent.getComponent().getClassName());
		McldActivityWizardChangePass change = launch(McldActivityWizardChangePass.class, intent);
		assertEquals(string("mcs_login_sucess"), text(change, "textview_addok"));
		type(change, "edittext_newpass", "newpass1");
		type(change, "edittext_newpass_again", "newpass1");
		click(change, "button_apply");
		// the reply (not the server's change) schedules the sign-in 3 s later
		waitFor(() -> app().mWizardChangePass);
		// The server holds the new password before the 3 s delay has run, so later(3000) only
		// releases the sign-in that the reply scheduled.
		assertEquals("newpass1", device.pass);
		later(3000);
		McldActivityWizardFinish finish = launch(McldActivityWizardFinish.class, next(change));
		// The app's stored password follows the change, not the "abc" typed at sign-in.
		assertEquals("newpass1", app().GetParam("pass"));

		click(finish, "button_done");
		McldActivityDevList devList = launch(McldActivityDevList.class, next(finish));
		// After a serial sign-in the device list hides its back button.
		assertEquals(View.INVISIBLE, view(devList, "button_back").getVisibility());
		final GridView grid = grid(devList);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// A long press on the only item opens the item menu. No entry may be the delete text,
		// because the device is what the user signed in with.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < menu.getCount(); i++)
			assertFalse(string("mcs_ui_delete").equals(menu.getItemAtPosition(i).toString()));
	}

	@Test
	public void applyAgainAfterTheSignInFailedUsesTheNewPassword() throws Exception {
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "abc", "Porch");
		McldActivityWizardChangePass change = launch(McldActivityWizardChangePass.class, signIn("1jfiegabcdef1", "abc"));
		type(change, "edittext_newpass", "newpass1");
		type(change, "edittext_newpass_again", "newpass1");
		click(change, "button_apply");
		waitFor(() -> app().mWizardChangePass);
		// Taking the device offline just before the delay runs makes the scheduled sign-in fail
		// with the offline toast. The password at the server stays newpass1.
		device.status = "offline";
		later(3000);
		waitFor(() -> string("mcs_offline").equals(ShadowToast.getTextOfLatestToast()));
		device.status = "online";
		// The toast count is taken before clicking, so the wait below ends on either a new toast
		// or a started activity, whichever comes first.
		int toasts = ShadowToast.shownToastCount();
		click(change, "button_apply");
		waitFor(() -> {
			// Each poll moves the clock 500 ms so that the work scheduled by the second apply can
			// run.
			later(500);
			return shadowOf(change).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts;
		});
		// The finish screen is reached, and the latest toast is still the offline one. Since the
		// device already holds newpass1, this sign-in succeeds only with the new password.
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
		assertEquals(McldActivityWizardFinish.class.getName(), next(change).getComponent().getClassName());
	}

	@Test
	public void offlineDeviceIsAwaitedThenSignedIn() throws Exception {
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "abc", "Porch");
		device.status = "offline";
		Intent intent = signIn("1jfiegabcdef1", "abc");
		// An offline device sends the sign-in to the waiting screen, with an ip extra that is
		// carried on to the next step.
		assertEquals(McldActivityWizardAddDevOffline.class.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getStringExtra("ip"));
		final McldActivityWizardAddDevOffline offline = launch(McldActivityWizardAddDevOffline.class, intent);
		// On this path the waiting screen hides its title bar.
		assertEquals(View.GONE, view(offline, "relative_layout_title").getVisibility());
		later(5000);
		// After 5 s the status query has run, found the device still offline and been posted
		// again. hasCallbacks sees that repost.
		waitFor(() -> offline.mHandlerQuery.hasCallbacks(offline.mRunnableQueryDeviceStatus));
		device.status = "online";
		later(5000);
		Intent change = next(offline);
		assertEquals(McldActivityWizardChangePass.class.getName(), change.getComponent().getClassName());
		// The first screen's password and ip pass through the waiting screen unchanged.
		assertEquals("abc", change.getStringExtra("pass"));
		assertEquals(intent.getStringExtra("ip"), change.getStringExtra("ip"));
	}

	@Test
	public void wifiStepUnlessTheDeviceIsRemindedNotTo() throws Exception {
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "devpass1", "Porch");
		Intent intent = signIn("1jfiegabcdef1", "devpass1");
		assertEquals(McldActivityDevList.class.getName(), intent.getComponent().getClassName());
		app().mDisableAutoLogin = true;
		// With wifi down at the device, the same sign-in now stops at the wifi step, which gets
		// the ID as sn.
		wifiDown(device);
		intent = signIn("1jfiegabcdef1", "devpass1");
		assertEquals(McldActivityWizardConfigWifi.class.getName(), intent.getComponent().getClassName());
		assertEquals("1jfiegabcdef1", intent.getStringExtra("sn"));
		// The per-device remind flag, once true, skips the wifi step even though wifi is still
		// down.
		app().SetParam("remind_1jfiegabcdef1", true);
		intent = signIn("1jfiegabcdef1", "devpass1");
		assertEquals(McldActivityDevList.class.getName(), intent.getComponent().getClassName());
	}
}
