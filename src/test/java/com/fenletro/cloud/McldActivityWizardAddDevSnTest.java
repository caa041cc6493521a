/*
 * Follows adding a device by its ID. The ID goes from the ID screen to the password screen. A
 * short password leads to the change screen and then the finish summary, and the device list then
 * holds the new device. A blank ID and an ID already in the list are refused on the device itself,
 * without a dialog or a next screen.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.fenletro.stubs.CloudServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityWizardAddDevSnTest extends WizardTestBase {

	@Test
	public void addBySerialWithAShortPasswordEndsInTheDeviceList() throws Exception {
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "abc", "Porch");
		signIn("alice", "secret1");
		McldActivityWizardAddDevSn sn = launch(McldActivityWizardAddDevSn.class, new Intent());
		type(sn, "edittext_sn", "1jfiegabcdef1");
		click(sn, "button_next");
		McldActivityWizardAddDevPass pass = launch(McldActivityWizardAddDevPass.class, next(sn));
		// The ID typed on the first screen arrives already filled in on the password screen.
		assertEquals("1jfiegabcdef1", text(pass, "edittext_sn"));
		// "abc" is short enough that adding leads to the password change instead of the finish
		// screen.
		type(pass, "edittext_pass", "abc");
		click(pass, "button_add");
		Intent intent = next(pass);
		assertEquals(McldActivityWizardChangePass.class.getName(), intent.getComponent().getClassName());
		McldActivityWizardChangePass change = launch(McldActivityWizardChangePass.class, intent);
		type(change, "edittext_newpass", "newpass1");
		type(change, "edittext_newpass_again", "newpass1");
		click(change, "button_apply");
		McldActivityWizardFinish finish = launch(McldActivityWizardFinish.class, next(change));
		// By the finish screen the server holds the new password and the device is in alice's
		// account.
		assertEquals("newpass1", device.pass);
		assertTrue(mAccount.devices.contains("1jfiegabcdef1"));
		// The summary lists each completed step on its own line: first added, then password
		// changed.
		assertEquals(string("mcs_ui_wizard_added") + "\n" + string("mcs_ui_wizard_pass_changed"), text(finish, "textview_summary"));

		click(finish, "button_done");
		McldActivityDevList devList = launch(McldActivityDevList.class, next(finish));
		final GridView grid = grid(devList);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Porch", app().mdevslist.get(0).name);
	}

	@Test
	public void blankAndListedSerialsAreRefused() throws Exception {
		// The device already belongs to alice, which makes its ID a duplicate below.
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Porch");
		launch(McldActivityDevList.class, signIn("alice", "secret1"));
		// Waiting for the agent's device count ensures the duplicate check runs against a loaded
		// list.
		waitFor(() -> app().mAgent.mDevs.get_dev_counts() == 1);
		McldActivityWizardAddDevSn sn = launch(McldActivityWizardAddDevSn.class, new Intent());
		click(sn, "button_next");
		assertEquals(string("mcs_blank_device_id"), ShadowToast.getTextOfLatestToast());
		type(sn, "edittext_sn", "1jfiegabcdef1");
		click(sn, "button_next");
		assertEquals(string("mcs_device_existed"), ShadowToast.getTextOfLatestToast());
		// Neither refusal opened a progress dialog or started a screen.
		assertNull(sn.mProgressDialog);
		assertNull(shadowOf(sn).getNextStartedActivity());
	}
}
