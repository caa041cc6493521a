/*
 * Checks the alarm on/off switch on the action revoke screen. Arming asks for confirmation, flips
 * the label and stores enable 1 with the actions list. Declining sends nothing. With the device
 * offline, both the switch and a fresh open end in the offline toast.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityActionRevokeTest extends SettingsTestBase {

	@Test
	public void actionRevokeArmsAndDisarmsAfterConfirming() throws Exception {
		final McldActivityActionRevoke revoke = open(McldActivityActionRevoke.class);
		assertEquals(string("mcs_alert_on"), text(revoke, "button_alarm_switch"));
		click(revoke, "button_alarm_switch");
		answer(string("mcs_prompt_alert_on"), true);
		waitFor(() -> text(revoke, "button_alarm_switch").equals(string("mcs_alert_off")));
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored("alarm_action").getInt("enable"));
		// Arming also stores the actions list, whose first entry has pre_record_time 3, the value
		// the alarm action screen starts with.
		assertEquals(3, stored("alarm_action").getJSONArray("actions").getJSONObject(0).getInt("pre_record_time"));

		McldActivityActionRevoke again = open(McldActivityActionRevoke.class);
		assertEquals(string("mcs_alert_off"), text(again, "button_alarm_switch"));
		click(again, "button_alarm_switch");
		// Answering no must leave no request out: the progress dialog stays null and the stored
		// enable is still 1.
		answer(string("mcs_prompt_alert_off"), false);
		assertNull(again.mProgressDialog);
		assertEquals(1, stored("alarm_action").getInt("enable"));

		// From here on the device counts as offline, so the disarm request fails, the toast says
		// offline, and the label keeps showing the armed state.
		mDevice.status = "offline";
		ShadowToast.reset();
		click(again, "button_alarm_switch");
		answer(string("mcs_prompt_alert_off"), true);
		waitFor(() -> again.mProgressDialog == null);
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
		assertEquals(string("mcs_alert_off"), text(again, "button_alarm_switch"));
		assertEquals(string("mcs_offline"), openFailing(McldActivityActionRevoke.class));
	}
}
