/*
 * Checks the device admin password screen. change fills the old password, the new one and its
 * repeat, then taps apply. The tests then look at the toast and at the password the server holds
 * for the device.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityModifyIpcPwdTest extends DeviceSettingsTestBase {

	private void change(McldActivityModifyIpcPwd pwd, String old, String pass, String again) {
		type(pwd, "pwd", old);
		type(pwd, "newpwd", pass);
		type(pwd, "confirmpwd", again);
		// Clearing toasts first means the latest toast can only come from this tap.
		ShadowToast.reset();
		click(pwd, "button_apply");
	}

	@Test
	public void theAdminPasswordChangesAndTheOldOneStopsWorking() throws Exception {
		signInToDeviceList();
		McldActivityModifyIpcPwd pwd = open(McldActivityModifyIpcPwd.class);
		change(pwd, "devpass1", "newpass1", "newpass1");
		waitFor(() -> pwd.mProgressDialog == null);
		assertEquals(string("mcs_change_password_succeed"), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", mDevice.pass);

		McldActivityModifyIpcPwd again = open(McldActivityModifyIpcPwd.class);
		// After the change devpass1 no longer matches, so this attempt is refused and the device
		// keeps newpass1.
		change(again, "devpass1", "other123", "other123");
		waitFor(() -> again.mProgressDialog == null);
		assertEquals(string("mcs_invalid_password"), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", mDevice.pass);
	}

	@Test
	public void blankShortAndMismatchedEntriesAreRefusedWithoutARequest() throws Exception {
		signInToDeviceList();
		McldActivityModifyIpcPwd pwd = open(McldActivityModifyIpcPwd.class);
		change(pwd, "", "newpass1", "newpass1");
		assertEquals(string("mcs_blank_password"), ShadowToast.getTextOfLatestToast());
		// "short" has five characters and is refused with the range hint.
		change(pwd, "devpass1", "short", "short");
		assertEquals(string("mcs_password_range_hint"), ShadowToast.getTextOfLatestToast());
		change(pwd, "devpass1", "newpass1", "newpass2");
		assertEquals(string("mcs_password_input_inconsistent"), ShadowToast.getTextOfLatestToast());
		// None of the three refusals opens a progress dialog, and the device keeps devpass1.
		assertNull(pwd.mProgressDialog);
		assertEquals("devpass1", mDevice.pass);
	}

	@Test
	public void aLoginBySerialSignsInAgainWithTheNewPassword() throws Exception {
		signInToDeviceList(SN, "devpass1");
		McldActivityModifyIpcPwd pwd = open(McldActivityModifyIpcPwd.class);
		change(pwd, "devpass1", "newpass1", "newpass1");
		waitFor(() -> pwd.mProgressDialog == null && ShadowToast.getLatestToast() != null);
		assertEquals(string("mcs_change_password_succeed"), ShadowToast.getTextOfLatestToast());
		// Under a login by serial number, the app's pass parameter holds the new password once the
		// change succeeds.
		assertEquals("newpass1", app().GetParam("pass"));
	}
}
