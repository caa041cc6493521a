/*
 * Checks the storage device login screen. Enabling it shows the login fields, and applying sends
 * the name to the device's box_conf settings. Reopening the screen shows the saved login, and an
 * empty field or an offline camera stops the change.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityMemoryDeviceTest extends DeviceSettingsTestBase {

	@Test
	public void aLoginToTheStorageDeviceIsKept() throws Exception {
		signInToDeviceList();
		McldActivityMemoryDevice memory = open(McldActivityMemoryDevice.class);
		assertEquals(View.GONE, view(memory, "relativelayout").getVisibility());

		click(memory, "enable");
		assertEquals(View.VISIBLE, view(memory, "relativelayout").getVisibility());
		// The spaces around " nas " are trimmed, so the settings and the reopened field both hold
		// "nas".
		type(memory, "clearedit_device", " nas ");
		type(memory, "clearedit_password", "nas-pass");
		apply(memory, "button_apply");
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());
		// The settings hold the enable flag and the user name, but no password.
		assertEquals(new JSONObject("{enable:1, username:'nas'}").toString(), mServer.settings(mDevice, "box_conf").toString());

		memory = open(McldActivityMemoryDevice.class);
		assertEquals(View.VISIBLE, view(memory, "relativelayout").getVisibility());
		assertEquals("nas", text(memory, "clearedit_device"));
	}

	@Test
	public void anEmptyFieldSendsNothingAndServerErrorsAreShown() throws Exception {
		signInToDeviceList();
		McldActivityMemoryDevice memory = open(McldActivityMemoryDevice.class);
		type(memory, "clearedit_device", "nas");
		click(memory, "button_apply");
		// With the password still empty, apply opens no progress dialog, so no request is made.
		assertNull(memory.mProgressDialog);

		mDevice.status = "offline";
		type(memory, "clearedit_password", "nas-pass");
		apply(memory, "button_apply");
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
	}
}
