/*
 * Drives the device's system screen. Reset, upgrade and reboot each ask a confirming question
 * first. Confirming sends the action, and a result toast appears once the progress dialog is gone.
 * Reset also restores stored settings and marks the device list for reloading. Per-action settings
 * flags hide the matching buttons.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class McldActivitySystemTest extends DeviceSettingsTestBase {

	/** Clicks id, checks the question asked and answers it. */
	private void confirm(McldActivitySystem system, String id, String prompt, int button) {
		// Clearing earlier toasts means the checks after each confirmation see only the toast that
		// this action produced.
		ShadowToast.reset();
		click(system, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(prompt), shadowOf(dialog).getMessage().toString());
		press(dialog, button);
	}

	@Test
	public void rebootAndResetAreAskedSentAndReloadTheList() throws Exception {
		signInToDeviceList();
		// The OSD date is stored as off, so the reset can be seen turning it back to 1.
		mServer.store(mDevice, "osd", new JSONObject("{date_enable:0}"));
		final McldActivitySystem system = open(McldActivitySystem.class);

		confirm(system, "button_reset", "manage_prompt_reset", AlertDialog.BUTTON_NEGATIVE);
		// Cancel sends nothing, so no progress dialog ever opens.
		assertNull(system.mProgressDialog);
		confirm(system, "button_reset", "manage_prompt_reset", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> system.mProgressDialog == null);
		assertEquals(string("manage_reset_done"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mServer.settings(mDevice, "osd").getInt("date_enable"));
		// The reset sets the device list's force-refresh flag.
		assertTrue(app().mDevListForceRefresh);

		mDevice.status = "offline";
		// With the device offline, a confirmed upgrade ends in the offline toast instead of the
		// started message.
		confirm(system, "button_upgrade", "manage_prompt_upgrade", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> system.mProgressDialog == null);
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
		mDevice.status = "online";
		confirm(system, "button_upgrade", "manage_prompt_upgrade", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> system.mProgressDialog == null);
		assertEquals(string("manage_upgrade_started"), ShadowToast.getTextOfLatestToast());
		// last, as the stand-in camera then goes offline for a while
		confirm(system, "button_reboot", "manage_prompt_reboot", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> system.mProgressDialog == null);
		assertEquals(string("manage_rebooting"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachActionIsHiddenByItsFlag() throws Exception {
		signInToDeviceList();
		// The flags are strings, and "1" hides the action. Reboot has no flag set here and stays
		// visible.
		app().settings.disableSettingsUpgrate = "1";
		app().settings.disableSettingsReset = "1";
		McldActivitySystem system = open(McldActivitySystem.class);
		assertEquals(View.GONE, view(system, "button_upgrade").getVisibility());
		assertTrue(view(system, "button_reboot").isShown());
		assertFalse(view(system, "button_reset").isShown());
	}
}
