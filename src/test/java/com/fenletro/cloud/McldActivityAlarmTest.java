/*
 * Covers the alarm screen: the motion detection switch, the sensitivity bar with its number, and
 * the IO input switch. Values set and applied must come back on a fresh open. With the device
 * offline, apply and open both report offline. Turning motion off hides the sensitivity row but
 * keeps its stored value.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

public class McldActivityAlarmTest extends SettingsTestBase {

	@Test
	public void alarmShowsAndSetsTheSensitivityAndTheIoInput() throws Exception {
		McldActivityAlarm alarm = open(McldActivityAlarm.class);
		assertTrue(isOn(alarm, "switcher_motion"));
		assertEquals("50", text(alarm, "sensitivity_progress"));
		assertFalse(isOn(alarm, "switcher_io_in"));

		((SeekBar) view(alarm, "sensitivity")).setProgress(80);
		click(alarm, "switcher_io_in");
		assertEquals(string("mcs_set_successfully"), apply(alarm));

		alarm = open(McldActivityAlarm.class);
		assertTrue(isOn(alarm, "switcher_motion"));
		assertEquals("80", text(alarm, "sensitivity_progress"));
		assertTrue(isOn(alarm, "switcher_io_in"));

		mDevice.status = "offline";
		assertEquals(string("mcs_offline"), apply(alarm));
		assertEquals(string("mcs_offline"), openFailing(McldActivityAlarm.class));
	}

	@Test
	public void motionDetectionOffHidesTheSensitivity() throws Exception {
		McldActivityAlarm alarm = open(McldActivityAlarm.class);
		click(alarm, "switcher_motion");
		assertEquals(View.GONE, view(alarm, "layout_sensitivity").getVisibility());
		apply(alarm);

		alarm = open(McldActivityAlarm.class);
		assertFalse(isOn(alarm, "switcher_motion"));
		assertEquals(View.GONE, view(alarm, "layout_sensitivity").getVisibility());
		// With motion off the row stays hidden and the number keeps its stored 50.
		assertEquals("50", text(alarm, "sensitivity_progress"));
	}
}
