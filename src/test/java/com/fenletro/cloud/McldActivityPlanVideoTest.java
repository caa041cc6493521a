/*
 * Robolectric tests of the scheduled-recording screen. The enable and week switches decide whether
 * the time ranges show. Each range row opens a TimePickerDialog for its start or end and a
 * multi-choice dialog for its repeat days. Applying stores the device's record settings, and only
 * ranges that are set are sent. Reopening shows the stored values, a range that ends before it
 * starts is refused without saving, and being offline fails both applying and opening.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class McldActivityPlanVideoTest extends SettingsTestBase {

	@Test
	public void scheduledRecordingSetsATimeRange() throws Exception {
		McldActivityPlanVideo plan = open(McldActivityPlanVideo.class);
		// The defaults: recording enabled and the week switch on, with the ranges hidden.
		assertTrue(isOn(plan, "enable"));
		assertTrue(isOn(plan, "week"));
		assertEquals(View.GONE, view(plan, "plan_one").getVisibility());

		// Turning the week switch off is what shows the range rows.
		click(plan, "week");
		SettingsView one = (SettingsView) view(plan, "plan_one");
		assertEquals(View.VISIBLE, one.getVisibility());
		// Start 08:00 and end 12:30, picked through the row's two dialogs.
		pick(one, "date", 8, 0);
		pick(one, "time", 12, 30);
		find(one, "repeat_relative").performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// Items 1 and 5 are shown below as the Monday and Friday labels.
		shadowOf(days).clickOnItem(1);
		shadowOf(days).clickOnItem(5);
		press(days, DialogInterface.BUTTON_POSITIVE);
		assertEquals(string("mcs_set_successfully"), apply(plan));
		// the three ranges left at 00:00-00:00 are not sent
		assertEquals(1, stored("record").getJSONArray("times").length());

		plan = open(McldActivityPlanVideo.class);
		assertFalse(isOn(plan, "week"));
		one = (SettingsView) view(plan, "plan_one");
		assertEquals("08:00", text(one, "start_time"));
		assertEquals("12:30", text(one, "end_time"));
		// Each chosen day's label is followed by a space, including the last one.
		assertEquals(string("mcs_mon") + " " + string("mcs_fri") + " ", text(one, "repeat"));

		mDevice.status = "offline";
		assertEquals(string("mcs_offline"), apply(plan));
		assertEquals(string("mcs_offline"), openFailing(McldActivityPlanVideo.class));
	}

	@Test
	public void aRangeEndingBeforeItsStartIsRefused() throws Exception {
		McldActivityPlanVideo plan = open(McldActivityPlanVideo.class);
		click(plan, "week");
		SettingsView two = (SettingsView) view(plan, "plan_two");
		// Start 10:00 with end 09:00 makes a range whose end is before its start.
		pick(two, "date", 10, 0);
		pick(two, "time", 9, 0);
		assertEquals(string("mcs_end_time_should_lt_begin"), apply(plan));
		// The refusal happens before any request, so the stub has no record key at all.
		assertFalse(mDevice.settings.containsKey("record"));
	}

	@Test
	public void recordingOffHidesTheRangesAndIsSent() throws Exception {
		// With full_time 0 seeded, the ranges show as soon as the screen opens.
		mDevice.settings.put("record", new JSONObject("{full_time:0}"));
		McldActivityPlanVideo plan = open(McldActivityPlanVideo.class);
		assertEquals(View.VISIBLE, view(plan, "plan_one").getVisibility());
		// Turning recording off hides the whole video layout, ranges included.
		click(plan, "enable");
		assertEquals(View.GONE, view(plan, "layout_video").getVisibility());
		apply(plan);

		plan = open(McldActivityPlanVideo.class);
		assertFalse(isOn(plan, "enable"));
		assertEquals(View.GONE, view(plan, "layout_video").getVisibility());
		assertEquals(View.GONE, view(plan, "plan_one").getVisibility());
	}

	/** Taps the start ("date") or end ("time") row of the range and picks hour:minute. */
	private void pick(SettingsView range, String row, int hour, int minute) {
		find(range, row).performClick();
		// The cast relies on the row click having opened a TimePickerDialog as the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker's values directly and confirms with the positive button, as the user's
		// OK would.
		picker.updateTime(hour, minute);
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}
}
