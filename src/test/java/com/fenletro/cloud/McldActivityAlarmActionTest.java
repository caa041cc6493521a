/*
 * Exercises the alarm action screen, which shows one alarm action at a time (motion or IO) with
 * its switches and pre-record time. Apply stores the action shown without touching the top-level
 * enable, which only the arm switch changes. Pre-record times above six are refused before
 * anything is sent.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class McldActivityAlarmActionTest extends SettingsTestBase {

	@Test
	public void alarmActionArmsAndAppliesTheShownAction() throws Exception {
		final McldActivityAlarmAction action = open(McldActivityAlarmAction.class);
		assertEquals(string("mcs_motion"), text(action, "textview_name"));
		assertTrue(isOn(action, "switcher_main"));
		assertTrue(isOn(action, "switcher_snapshot"));
		assertEquals("3", text(action, "edit_pre_time"));
		assertEquals(string("mcs_alert_on"), text(action, "button_alarm_switch"));

		// arming before any Apply sends no action
		click(action, "button_alarm_switch");
		// Arming comes before any Apply, yet the reopened screen below still reflects it through
		// the label.
		answer(string("mcs_prompt_alert_on"), true);
		waitFor(() -> text(action, "button_alarm_switch").equals(string("mcs_alert_off")));
		// The new pre time and the snapshot toggle are sent only by the Apply that follows.
		type(action, "edit_pre_time", "5");
		click(action, "switcher_snapshot");
		assertEquals(string("mcs_set_successfully"), apply(action));

		McldActivityAlarmAction again = open(McldActivityAlarmAction.class);
		assertEquals("5", text(again, "edit_pre_time"));
		assertFalse(isOn(again, "switcher_snapshot"));
		// Reopening with a stored pre time of 5 shows the pre-record switch on.
		assertTrue(isOn(again, "switcher_pre_time"));
		assertEquals(string("mcs_alert_off"), text(again, "button_alarm_switch"));

		mDevice.status = "offline";
		assertEquals(string("mcs_offline"), apply(again));
		assertEquals(string("mcs_offline"), openFailing(McldActivityAlarmAction.class));
	}

	@Test
	public void theChosenActionIsAppliedAloneAndApplyLeavesTheArmingAlone() throws Exception {
		McldActivityAlarmAction action = open(McldActivityAlarmAction.class);
		click(action, "layout_name_select");
		// Item 1 of the name list is the IO action; the screen switches its fields to that action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(string("mcs_io"), text(action, "textview_name"));
		// The IO action starts disabled with its layout hidden, and turning the main switch on
		// reveals it.
		assertEquals(View.GONE, view(action, "layout_io").getVisibility());
		click(action, "switcher_main");
		assertEquals(View.VISIBLE, view(action, "layout_io").getVisibility());
		apply(action);

		JSONObject stored = stored("alarm_action");
		JSONArray actions = stored.getJSONArray("actions");
		// Only entry 1, the IO action, changes. Entry 0 keeps pre_record_time 3, and the top-level
		// enable stays 0 because Apply never arms.
		assertEquals(1, actions.getJSONObject(1).getInt("enable"));
		assertEquals(3, actions.getJSONObject(0).getInt("pre_record_time"));
		assertEquals(0, stored.getInt("enable"));
	}

	@Test
	public void preRecordTimeAboveSixIsRefused() throws Exception {
		McldActivityAlarmAction action = open(McldActivityAlarmAction.class);
		// 7 is one past the largest accepted value of 6, so the hint toast comes back and no
		// alarm_action is stored.
		type(action, "edit_pre_time", "7");
		assertEquals(string("mcs_prerecord_interval_range_hint"), apply(action));
		assertFalse(mDevice.settings.containsKey("alarm_action"));
	}
}
