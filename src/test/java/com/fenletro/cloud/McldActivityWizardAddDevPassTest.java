/*
 * Checks that a wrong device password leaves the add-device screen open, shows the
 * invalid-password toast, and leaves the device outside alice's account.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityWizardAddDevPassTest extends WizardTestBase {

	@Test
	public void wrongDevicePasswordShowsTheErrorAndStays() throws Exception {
		mServer.addDevice(null, "1jfiegabcdef1", "devpass1", "Porch");
		signIn("alice", "secret1");
		// Clearing toasts lets the wait below end on a toast from this attempt only.
		ShadowToast.reset();
		McldActivityWizardAddDevPass pass = launch(McldActivityWizardAddDevPass.class, new Intent().putExtra("sn", "1jfiegabcdef1"));
		type(pass, "edittext_pass", "wrong11");
		click(pass, "button_add");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(string("mcs_invalid_password"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pass).getNextStartedActivity());
		assertFalse(pass.isFinishing());
		assertFalse(mAccount.devices.contains("1jfiegabcdef1"));
	}
}
