/*
 * Robolectric tests of the on-screen overlay settings for a listed camera. The date, name and
 * custom-text fields are applied and then read back on reopen, and the offline camera's error
 * shows when the device goes offline after the screen has opened.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityOsdTest extends DeviceSettingsTestBase {

	@Test
	public void theOverlaysAreSetAndReadBack() throws Exception {
		signInToDeviceList();
		McldActivityOsd osd = open(McldActivityOsd.class);
		// The defaults: date overlay on, name overlay off and no custom text.
		assertTrue(checked(osd, "osd_date"));
		assertFalse(checked(osd, "osd_name"));
		assertEquals("", text(osd, "osd_text"));

		click(osd, "osd_date");
		click(osd, "osd_name");
		type(osd, "osd_text", "Porch");
		apply(osd, "button_apply");
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());

		osd = open(McldActivityOsd.class);
		assertFalse(checked(osd, "osd_date"));
		assertTrue(checked(osd, "osd_name"));
		assertEquals("Porch", text(osd, "osd_text"));
	}

	@Test
	public void anOfflineCameraShowsTheError() throws Exception {
		signInToDeviceList();
		McldActivityOsd osd = open(McldActivityOsd.class);
		// Set after opening, so only the apply request meets the offline device.
		mDevice.status = "offline";
		apply(osd, "button_apply");
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
	}
}
