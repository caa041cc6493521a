/*
 * Robolectric test of the notification settings screen. It checks that the two switches start on,
 * that turning one off and applying writes the device's cls_notify_pub_filter, that reopening
 * shows the stored state, and that an offline device fails both applying and opening.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class McldActivityNotificationTest extends SettingsTestBase {

	@Test
	public void notificationSwitchesSetTheDevicesFilter() throws Exception {
		McldActivityNotification notification = open(McldActivityNotification.class);
		assertTrue(isOn(notification, "switcher_notify_video"));
		assertTrue(isOn(notification, "switcher_notify_alarm"));

		// Only this switch is turned off; per the asserts below, that clears alert and leaves
		// record true.
		click(notification, "switcher_notify_video");
		assertEquals(string("mcs_set_successfully"), apply(notification));
		JSONObject filter = stored("notification").getJSONObject("cls_notify_pub_filter");
		assertTrue(filter.getBoolean("record"));
		assertFalse(filter.getBoolean("alert"));

		notification = open(McldActivityNotification.class);
		assertFalse(isOn(notification, "switcher_notify_video"));
		assertTrue(isOn(notification, "switcher_notify_alarm"));

		// An offline device makes both apply on an open screen and a fresh open fail with the same
		// offline text.
		mDevice.status = "offline";
		assertEquals(string("mcs_offline"), apply(notification));
		assertEquals(string("mcs_offline"), openFailing(McldActivityNotification.class));
	}
}
