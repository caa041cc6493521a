/*
 * Serves as the base class for the settings screen tests. After sign-in, the helpers open a screen
 * and return its failure toast, click Apply and return the toast that follows, answer the latest
 * question dialog, read a switch's state, and read what the server stores for a settings group.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenletro.cloud.custom.view.SwitcherButton;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signs alice in with her camera and opens its settings screens as McldActivityManage does.
 */
public abstract class SettingsTestBase extends DeviceSettingsTestBase {

	@Before
	public void signInAsAlice() throws Exception {
		signIn("alice", "secret1");
	}

	/** Opens the screen and returns the toast that its failed fetch shows. */
	protected String openFailing(Class<? extends McldActivity> cls) throws Exception {
		// Clearing toasts first means the returned text comes from this screen's fetch only.
		ShadowToast.reset();
		open(cls);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks Apply and returns the toast that follows. */
	protected String apply(McldActivity activity) throws Exception {
		return apply(activity, "button_apply");
	}

	/** Answers the latest dialog, which must ask message, with OK or Cancel. */
	protected void answer(String message, boolean ok) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// OK is the positive button and Cancel the negative one.
		press(dialog, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
	}

	protected boolean isOn(Activity activity, String id) throws Exception {
		// SwitcherButton's state is read from its private mChecked field by reflection. getBoolean
		// throws if the view with that id is not a SwitcherButton.
		Field checked = SwitcherButton.class.getDeclaredField("mChecked");
		checked.setAccessible(true);
		return checked.getBoolean(view(activity, id));
	}

	/** The device's settings of group as the server keeps them. */
	protected JSONObject stored(String group) throws Exception {
		// Reads the server's current copy, so it reflects whatever Apply has just sent.
		return mServer.settings(mDevice, group);
	}
}
