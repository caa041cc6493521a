/*
 * Covers the plain sign-in form. The launcher opens it. Valid credentials start the device list
 * with the account's devices in the order the server added them. A wrong password and an unknown
 * user each get their own toast. A blank password is stopped before any request is made. A second
 * start signs in again from the stored values.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivitySignInTest extends CloudTestBase {

	@Test
	public void theLauncherStartsTheSignInForm() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(McldActivitySignIn.class.getName(), launch.getComponent().getClassName());
		McldActivitySignIn signIn = launch(McldActivitySignIn.class, launch);
		assertEquals(string("mcs_sign_in"), text(signIn, "button_signin"));
	}

	@Test
	public void signInOpensTheDeviceListWithTheAccountsDevices() throws Exception {
		mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		mServer.addDevice(mAccount, "1jfiegabcdef2", "devpass2", "Garden");
		// signIn returns the Intent the form started. Here it is the device list, carrying the
		// user name.
		Intent next = signIn("alice", "secret1");
		assertEquals(McldActivityDevList.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", next.getStringExtra("user"));
		McldActivityDevList devList = launch(McldActivityDevList.class, next);
		final GridView grid = grid(devList);
		// The grid fills after an asynchronous fetch, so mdevslist is only read once both devices
		// are counted.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("Front door", app().mdevslist.get(0).name);
		assertEquals("Garden", app().mdevslist.get(1).name);
	}

	@Test
	public void aWrongPasswordOrAnUnknownUserShowsItsMessage() throws Exception {
		// A null Intent means the form started nothing. Each failure leaves its own message as the
		// latest toast.
		assertNull(signIn("alice", "wrong"));
		assertEquals(string("mcs_invalid_password"), ShadowToast.getTextOfLatestToast());
		assertNull(signIn("bob", "secret1"));
		assertEquals(string("mcs_invalid_user"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
		// A fresh form with no stored values, so only the typed user name and server address are
		// present.
		McldActivitySignIn signIn = launch(McldActivitySignIn.class, new Intent());
		type(signIn, "edittext_user", "alice");
		type(signIn, "edittext_server", mServer.address());
		click(signIn, "button_signin");
		assertEquals(string("mcs_blank_password"), ShadowToast.getTextOfLatestToast());
		// No progress dialog, no started activity and no share key show that the refusal happened
		// before any request.
		assertNull(signIn.mProgressDialog);
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertNull(app().mAgent.mShareKey);
	}

	@Test
	public void aSecondStartSignsInAgainWithTheStoredValues() throws Exception {
		signIn("alice", "secret1");
		// Launching the form again starts the device list at once, using the user name saved by
		// the earlier sign-in.
		assertEquals("alice", next(launch(McldActivitySignIn.class, new Intent())).getStringExtra("user"));
	}
}
