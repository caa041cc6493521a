/*
 * Checks the guest password screen, whose TYPE extra picks the target. TYPE 0 sets the signed-in
 * account's guest password, and TYPE 1 sets the guest password of the device named by
 * SerialNumber. Each case also asserts that the target's own password stays as it was.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenletro.stubs.CloudServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityGuestPwdTest extends CloudTestBase {

	/**
	 * Fills the new and confirm fields and presses apply; the tests vary only whether the two
	 * entries agree.
	 */
	private void apply(McldActivityGuestPwd guest, String pass, String confirm) {
		type(guest, "newpwd", pass);
		type(guest, "confirmpwd", confirm);
		click(guest, "button_apply");
	}

	@Test
	public void theMenuSetsTheAccountsGuestPassword() throws Exception {
		signIn("alice", "secret1");
		final McldActivityGuestPwd guest = launch(McldActivityGuestPwd.class, new Intent().putExtra("TYPE", 0));
		apply(guest, "guest1", "guest1");
		// The progress dialog is null once the reply has been handled, so the toast and server
		// checks below run after it.
		waitFor(() -> guest.mProgressDialog == null);
		assertEquals(string("mcs_change_password_succeed"), ShadowToast.getTextOfLatestToast());
		assertEquals("guest1", mAccount.guestPass);
		assertEquals("secret1", mAccount.pass);
	}

	@Test
	public void aDevicesSettingsSetTheDevicesGuestPassword() throws Exception {
		CloudServer.Device device = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		signIn("alice", "secret1");
		final McldActivityGuestPwd guest = launch(McldActivityGuestPwd.class,
				new Intent().putExtra("TYPE", 1).putExtra("SerialNumber", "1jfiegabcdef1"));
		apply(guest, "guest2", "guest2");
		waitFor(() -> guest.mProgressDialog == null);
		assertEquals(string("mcs_change_password_succeed"), ShadowToast.getTextOfLatestToast());
		assertEquals("guest2", device.guestPass);
		assertEquals("devpass1", device.pass);
	}

	@Test
	public void emptyOrMismatchedEntriesAreRefused() throws Exception {
		// No sign-in happens here, so both refusals come from the screen's own checks. An empty
		// confirmation gives the blank toast, and "guest1" against "guest2" gives the mismatch
		// toast; no dialog opens and the account's guest password stays empty.
		McldActivityGuestPwd guest = launch(McldActivityGuestPwd.class, new Intent().putExtra("TYPE", 0));
		apply(guest, "guest1", "");
		assertEquals(string("mcs_blank_password"), ShadowToast.getTextOfLatestToast());
		apply(guest, "guest1", "guest2");
		assertEquals(string("mcs_password_input_inconsistent"), ShadowToast.getTextOfLatestToast());
		assertNull(guest.mProgressDialog);
		assertEquals("", mAccount.guestPass);
	}
}
