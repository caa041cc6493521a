package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.stubs.CloudServer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signs alice in with one online device and opens its settings screens as McldActivityManage does.
 */
public abstract class SettingsTestBase extends CloudTestBase {
	protected static final String SN = "1jfiegabcdef1";
	protected CloudServer.Device mDevice;

	@Before
	public void signInWithADevice() throws Exception {
		mDevice = mServer.addDevice(mAccount, SN, "devpass1", "Front door");
		signIn("alice", "secret1");
	}

	/** Opens the screen for the device and waits until its values arrived. */
	protected <T extends McldActivity> T open(Class<T> cls) throws Exception {
		final T activity = launch(cls, new Intent().putExtra("SerialNumber", SN));
		waitFor(() -> activity.mProgressDialog == null);
		return activity;
	}

	/** Opens the screen and returns the toast that its failed fetch shows. */
	protected String openFailing(Class<? extends McldActivity> cls) throws Exception {
		ShadowToast.reset();
		open(cls);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and returns the toast that follows. */
	protected String clickForToast(Activity activity, String id) throws Exception {
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected String apply(Activity activity) throws Exception {
		return clickForToast(activity, "button_apply");
	}

	/** Answers the latest dialog, which must ask message, with OK or Cancel. */
	protected void answer(String message, boolean ok) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		press(dialog, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
	}

	/** Presses a button of the dialog; its listener runs from the main looper. */
	protected void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	protected boolean isOn(Activity activity, String id) throws Exception {
		Field checked = SwitcherButton.class.getDeclaredField("mChecked");
		checked.setAccessible(true);
		return checked.getBoolean(view(activity, id));
	}

	/** The device's settings of group as the server keeps them. */
	protected JSONObject stored(String group) throws Exception {
		return mServer.settings(mDevice, group);
	}
}
