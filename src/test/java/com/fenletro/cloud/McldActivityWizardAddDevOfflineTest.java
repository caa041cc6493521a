/*
 * Covers the waiting screen for an offline device while it is added to an account. It polls the
 * device every 5 s and starts nothing while the device stays offline. Once the device is online it
 * moves on to the password screen with the ID as sn. A device with an empty password is added from
 * the password screen and then sent on to the password change.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenletro.stubs.CloudServer;

import org.junit.Test;

public class McldActivityWizardAddDevOfflineTest extends WizardTestBase {

	@Test
	public void offlineDeviceIsRetriedUntilItComesOnline() throws Exception {
		// The device is registered without mAccount, so alice adds it through the wizard.
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "devpass1", "Porch");
		device.status = "offline";
		signIn("alice", "secret1");
		McldActivityWizardAddDevSn sn = launch(McldActivityWizardAddDevSn.class, new Intent());
		type(sn, "edittext_sn", "1jfiegabcdef1");
		click(sn, "button_next");
		Intent intent = next(sn);
		assertEquals(McldActivityWizardAddDevOffline.class.getName(), intent.getComponent().getClassName());
		final McldActivityWizardAddDevOffline offline = launch(McldActivityWizardAddDevOffline.class, intent);
		assertEquals(string("mcs_device_id") + ": 1jfiegabcdef1", text(offline, "textview_devid"));
		// Two rounds of 5 s: each round reposts the status query and starts nothing while the
		// device is offline.
		for (int i = 0; i < 2; i++) {
			later(5000);
			waitFor(() -> offline.mHandlerQuery.hasCallbacks(offline.mRunnableQueryDeviceStatus));
			assertNull(shadowOf(offline).getNextStartedActivity());
		}
		device.status = "online";
		later(5000);
		intent = next(offline);
		assertEquals(McldActivityWizardAddDevPass.class.getName(), intent.getComponent().getClassName());
		assertEquals("1jfiegabcdef1", intent.getStringExtra("sn"));
	}

	@Test
	public void deviceWithoutPasswordIsAddedThenAskedForAPassword() throws Exception {
		// The device is online with an empty password, so the first poll moves on at once.
		mServer.addDevice(null, "1jfiegabcdef1", "", "Porch");
		signIn("alice", "secret1");
		McldActivityWizardAddDevOffline offline = launch(McldActivityWizardAddDevOffline.class, new Intent().putExtra("sn", "1jfiegabcdef1"));
		later(5000);
		McldActivityWizardAddDevPass pass = launch(McldActivityWizardAddDevPass.class, next(offline));
		assertEquals("1jfiegabcdef1", text(pass, "edittext_sn"));
		click(pass, "button_add");
		assertEquals(McldActivityWizardChangePass.class.getName(), next(pass).getComponent().getClassName());
	}
}
