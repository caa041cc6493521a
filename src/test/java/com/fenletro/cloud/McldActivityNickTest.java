/*
 * Robolectric tests of the screen that renames a device. A rename must reach the stub server, set
 * the app's force-refresh flag, show up when the screen is reopened, and after a resume show in
 * the device list grid. If the camera goes offline after the screen has opened, applying shows the
 * offline toast and the stored name does not change.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityNickTest extends DeviceSettingsTestBase {

	@Test
	public void aNewNickIsSavedAndShownInTheDeviceList() throws Exception {
		final McldActivityDevList devList = signInToDeviceList();
		McldActivityNick nick = open(McldActivityNick.class);
		assertEquals("Front door", text(nick, "edit_nick"));

		type(nick, "edit_nick", "Back yard");
		apply(nick, "button_apply");
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());
		// This flag is what makes the device list fetch again on its next resume.
		assertTrue(app().mDevListForceRefresh);
		assertEquals("Back yard", text(open(McldActivityNick.class), "edit_nick"));

		// Calls onResume directly, so the list fetches while its activity stays in the same state.
		devList.onResume();
		waitFor(() -> !app().mdevslist.isEmpty() && "Back yard".equals(app().mdevslist.get(0).name));
		GridView grid = grid(devList);
		// getView with a null convertView inflates the first row afresh from the adapter's current
		// data.
		assertEquals("Back yard", text(grid.getAdapter().getView(0, null, grid), "textview_info"));
	}

	@Test
	public void anOfflineCameraKeepsItsNameAndShowsTheError() throws Exception {
		signInToDeviceList();
		McldActivityNick nick = open(McldActivityNick.class);
		// Set after the screen has loaded its current name, so only the apply step meets the
		// offline camera.
		mDevice.status = "offline";
		type(nick, "edit_nick", "Back yard");
		apply(nick, "button_apply");
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
		// The name stored on the stub server shows that no partial change was saved.
		assertEquals("Front door", mDevice.name);
	}
}
