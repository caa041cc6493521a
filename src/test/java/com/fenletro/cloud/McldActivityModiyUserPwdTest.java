/*
 * Checks the account password screen in two roles: a signed-in user changing the password, and an
 * inactive account that sign-in sends here to reset it. Both paths start the sign-in screen with
 * the new password, and signing in from it reaches the device list. A reset without a network is
 * refused at once.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityModiyUserPwdTest extends CloudTestBase {

	/**
	 * Types the same new password into both fields and waits until the progress dialog is gone, so
	 * each call returns after the server's reply.
	 */
	private void apply(McldActivityModiyUserPwd change, String old, String pass) throws Exception {
		type(change, "pwd", old);
		type(change, "newpwd", pass);
		type(change, "confirmpwd", pass);
		click(change, "button_apply");
		waitFor(() -> change.mProgressDialog == null);
	}

	@Test
	public void changingThePasswordSignsInAgainWithTheNewOne() throws Exception {
		signIn("alice", "secret1");
		McldActivityModiyUserPwd change = launch(McldActivityModiyUserPwd.class, new Intent());
		apply(change, "wrong1", "secret2");
		assertEquals(string("mcs_invalid_password"), ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", mAccount.pass);

		apply(change, "secret1", "secret2");
		assertEquals("secret2", mAccount.pass);
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(McldActivitySignIn.class.getName(), next.getComponent().getClassName());
		// The change path passes the new password as "password", while the reset path below uses
		// "user" and "pass".
		assertEquals("secret2", next.getStringExtra("password"));
		McldActivitySignIn signIn = launch(McldActivitySignIn.class, next);
		click(signIn, "button_signin");
		assertEquals(McldActivityDevList.class.getName(), next(signIn).getComponent().getClassName());
	}

	@Test
	public void anAccountThatMustResetGetsTheResetScreenAndSignsInWithTheNewPassword() throws Exception {
		mAccount.inactive = true;
		// For an inactive account, signIn yields the intent for this screen rather than for the
		// device list.
		Intent resetIntent = signIn("alice", "secret1");
		assertEquals(McldActivityModiyUserPwd.class.getName(), resetIntent.getComponent().getClassName());
		McldActivityModiyUserPwd reset = launch(McldActivityModiyUserPwd.class, resetIntent);
		// The old password field arrives filled with the password used to sign in.
		assertEquals("secret1", text(reset, "pwd"));
		apply(reset, "secret1", "secret3");
		assertEquals(string("mcs_recovery_ok_login"), ShadowToast.getTextOfLatestToast());
		assertEquals("secret3", mAccount.pass);
		Intent next = shadowOf(reset).getNextStartedActivity();
		assertEquals(McldActivitySignIn.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", next.getStringExtra("user"));
		assertEquals("secret3", next.getStringExtra("pass"));
		McldActivitySignIn signIn = launch(McldActivitySignIn.class, next);
		click(signIn, "button_signin");
		assertEquals(McldActivityDevList.class.getName(), next(signIn).getComponent().getClassName());
	}

	@Test
	public void resettingWithoutANetworkSaysSoAndLeavesTheScreenUsable() throws Exception {
		mAccount.inactive = true;
		McldActivityModiyUserPwd reset = launch(McldActivityModiyUserPwd.class, signIn("alice", "secret1"));
		// With no active network, apply opens no dialog and shows the network toast; the old
		// password field keeps its prefilled value.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(reset, "newpwd", "secret3");
		type(reset, "confirmpwd", "secret3");
		click(reset, "button_apply");
		assertNull(reset.mProgressDialog);
		assertEquals(string("mcs_available_network"), ShadowToast.getTextOfLatestToast());
	}
}
