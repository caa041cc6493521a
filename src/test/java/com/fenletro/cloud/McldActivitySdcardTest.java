/*
 * Checks how the SD card screen shows the device's stored "sd" settings. A ready card shows its
 * status and sizes. A card that is not ready shows a toast and the not-ready text, and leaves
 * capacity empty.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivitySdcardTest extends DeviceSettingsTestBase {

	@Test
	public void theCardsStateAndCapacityAreShown() throws Exception {
		signInToDeviceList();
		McldActivitySdcard sd = open(McldActivitySdcard.class);
		assertEquals("ready", text(sd, "sd_status"));
		assertEquals("15000 MB", text(sd, "sd_capacity"));
		assertEquals("1200 MB", text(sd, "sd_usage"));
	}

	@Test
	public void aCardThatIsNotReadyShowsTheNotReadyMessage() throws Exception {
		signInToDeviceList();
		// The sd group is replaced before the screen opens, so its first fetch already reads
		// status none.
		mServer.store(mDevice, "sd", new JSONObject("{status:'none'}"));
		McldActivitySdcard sd = open(McldActivitySdcard.class);
		assertEquals(string("mcs_sdcard_not_ready"), ShadowToast.getTextOfLatestToast());
		assertEquals(string("mcs_sdcard_not_ready"), text(sd, "sd_status"));
		assertEquals("", text(sd, "sd_capacity"));
	}
}
