/*
 * Robolectric tests of the app-wide options screen, which needs no device or sign-in. Applying
 * stores each field as a typed app parameter read through GetParam. Booleans come from the
 * toggles, Integers are parsed from numeric text, the protocol is kept as a plain string, and the
 * ringtone is the chosen radio's number. A new launch reads the parameters back into the views. An
 * empty numeric field makes the whole apply fail, with nothing saved.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityOptionTest extends CloudTestBase {

	@Test
	public void settingsAreSavedWithTheReadersTypesAndShownOnReopen() {
		McldActivityOption option = launch(McldActivityOption.class, new Intent());
		// The defaults before any change: speaker on, fps 15, protocol rtdp and ringtone 1.
		assertTrue(checked(option, "speaker"));
		assertEquals("15", text(option, "fps"));
		assertEquals("rtdp", text(option, "proto"));
		assertTrue(((RadioButton) view(option, "ringtone_1")).isChecked());
		click(option, "speaker");
		click(option, "fullscreen");
		click(option, "notifycation_sound");
		click(option, "notifycation_vibrate");
		type(option, "fps", "25");
		type(option, "butter_time", "3000");
		// Unlike fps, an empty protocol is accepted and saved as an empty string.
		type(option, "proto", "");
		click(option, "ringtone_2");
		click(option, "button_apply");
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.FALSE, app().GetParam("speaker"));
		assertEquals(Boolean.TRUE, app().GetParam("fullscreen"));
		// The numbers come back as Integer objects, not strings, so assertEquals needs
		// Integer.valueOf.
		assertEquals(Integer.valueOf(25), app().GetParam("fps"));
		assertEquals(Integer.valueOf(3000), app().GetParam("butter_time"));
		assertEquals("", app().GetParam("proto"));
		assertEquals(Boolean.FALSE, app().GetParam("notifycation_sound"));
		assertEquals(Boolean.TRUE, app().GetParam("notifycation_vibrate"));
		// Choosing ringtone_2 stores the Integer 2.
		assertEquals(Integer.valueOf(2), app().GetParam("ringtone"));

		// A second launch has only the stored parameters to go on, so it shows whether every field
		// was read back.
		McldActivityOption again = launch(McldActivityOption.class, new Intent());
		assertFalse(checked(again, "speaker"));
		assertTrue(checked(again, "fullscreen"));
		assertFalse(checked(again, "notifycation_sound"));
		assertTrue(checked(again, "notifycation_vibrate"));
		assertEquals("25", text(again, "fps"));
		assertEquals("3000", text(again, "butter_time"));
		assertEquals("", text(again, "proto"));
		assertTrue(((RadioButton) view(again, "ringtone_2")).isChecked());
	}

	@Test
	public void anEmptyNumberIsRefusedAndNothingIsSaved() {
		McldActivityOption option = launch(McldActivityOption.class, new Intent());
		click(option, "speaker");
		// An empty fps cannot be parsed as a number, so the apply is refused.
		type(option, "fps", "");
		click(option, "button_apply");
		assertEquals(string("mcs_failed_to_set_the"), ShadowToast.getTextOfLatestToast());
		// The speaker toggle, clicked before the failed apply, still reads TRUE, so no field was
		// saved on its own.
		assertEquals(Boolean.TRUE, app().GetParam("speaker"));
	}
}
