/*
 * Drives the date and time screen from network sync to manual time. With sync off the date, time,
 * time zone and time server are picked or typed and applied, and a successful apply shows no
 * toast. A fresh open must show the device clock running on from the time set, along with the
 * chosen zone and server. With the device offline, apply and open report offline.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class McldActivityDateAndTimeTest extends SettingsTestBase {

	@Test
	public void dateAndTimeSetsTheDeviceClockByHand() throws Exception {
		final McldActivityDateAndTime time = open(McldActivityDateAndTime.class);
		assertTrue(isOn(time, "switcher_sync"));
		// While sync is on, the date and time rows do not take clicks.
		assertFalse(view(time, "layout_date").isClickable());
		assertEquals("GMT+00:00", text(time, "show_timezone"));
		assertEquals("pool.ntp.org", text(time, "time_server"));

		click(time, "switcher_sync");
		assertTrue(view(time, "layout_date").isClickable());
		click(time, "layout_date");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 0 is January and the view shows 2020-01-15.
		date.updateDate(2020, 0, 15);
		press(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2020-01-15", text(time, "date_view"));
		click(time, "layout_time");
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		clock.updateTime(10, 30);
		press(clock, DialogInterface.BUTTON_POSITIVE);
		// The time view ticks on the looper, so a second later the seconds have moved and only the
		// hour and minute are checked.
		later(1000);
		assertTrue(text(time, "time_view"), text(time, "time_view").startsWith("10:30:"));
		click(time, "layout_timezone");
		String[] zones = time.getResources().getStringArray(time.getResources().getIdentifier("time_zone", "array", time.getPackageName()));
		// The zone list comes from the time_zone array, so the item index is found by its label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(zones).indexOf("GMT+08:00"));
		type(time, "time_server", "ntp.example.org");
		ShadowToast.reset();
		click(time, "button_apply");
		waitFor(() -> time.mProgressDialog == null);
		// success is silent
		assertNull(ShadowToast.getLatestToast());

		McldActivityDateAndTime again = open(McldActivityDateAndTime.class);
		assertFalse(isOn(again, "switcher_sync"));
		assertEquals("2020-01-15", text(again, "date_view"));
		String[] hms = text(again, "time_view").split(":");
		// 10:30:00 is 10*3600 + 30*60 = 37800 seconds. The device clock runs on after being set,
		// so up to 70 s of waiting between the apply and the reopen is allowed.
		int seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
		assertTrue(text(again, "time_view"), seconds >= 37800 && seconds < 37800 + 70);
		assertEquals("GMT+08:00", text(again, "show_timezone"));
		assertEquals("ntp.example.org", text(again, "time_server"));

		mDevice.status = "offline";
		assertEquals(string("mcs_offline"), apply(again));
		assertEquals(string("mcs_offline"), openFailing(McldActivityDateAndTime.class));
	}
}
