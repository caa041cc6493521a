/*
 * Robolectric test of the screen for speaker and microphone levels, image flip and power-line
 * frequency. The camera settings are seeded, the levels are dragged, flip is toggled and a
 * frequency is picked from a dialog before applying. The test then checks the stub's stored audio
 * and cam settings, that a reopened screen shows the new values, and that being offline fails both
 * applying and opening.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class McldActivityOtherTest extends SettingsTestBase {

	@Test
	public void otherSetsLevelsFlipAndPowerFrequency() throws Exception {
		// A flicker_freq of 0 is shown as 60HZ below, and brightness 40 is the value later checked
		// to come back unchanged.
		mDevice.settings.put("cam", new JSONObject("{brightness:40, flip:0, flicker_freq:0}"));
		final McldActivityOther other = open(McldActivityOther.class);
		// Both levels start at 50 before any change; the wait covers the asynchronous read of the
		// device's settings.
		waitFor(() -> text(other, "speaker_progress").equals("50"));
		assertEquals("50", text(other, "microphone_progress"));
		assertFalse(checked(other, "filp_enable"));
		assertEquals("60HZ", text(other, "power_rate"));

		drag(other, "speaker", 70);
		drag(other, "microphone", 20);
		click(other, "filp_enable");
		click(other, "layout_power_frequency");
		// Item 0 of the frequency dialog is the 50HZ choice the reopened screen shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(string("mcs_set_successfully"), apply(other));
		// the toast comes from the camera's reply; the levels go in a request of their own
		waitFor(() -> stored("audio").getInt("speaker_level") == 70);

		final McldActivityOther again = open(McldActivityOther.class);
		waitFor(() -> text(again, "speaker_progress").equals("70"));
		assertEquals("20", text(again, "microphone_progress"));
		assertTrue(checked(again, "filp_enable"));
		assertEquals("50HZ", text(again, "power_rate"));
		// the picture values this screen doesn't show go back as they were read
		assertEquals(40, stored("cam").getInt("brightness"));

		mDevice.status = "offline";
		assertEquals(string("mcs_offline"), apply(again));
		assertEquals(string("mcs_offline"), openFailing(McldActivityOther.class));
	}

	/** Moves the bar as a finger does: the value counts when the finger lifts. */
	private void drag(McldActivityOther other, String id, int progress) {
		SeekBar bar = (SeekBar) view(other, id);
		// The SeekBar's own listener is fetched from its shadow, so setProgress runs between start
		// and stop just as it does during a real drag.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}
}
