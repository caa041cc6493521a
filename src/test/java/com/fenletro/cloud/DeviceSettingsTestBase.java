/*
 * Adds a camera owned by alice to the cloud test base, plus helpers that reach its screens as a
 * user does: sign in and open the list, or launch a settings screen with SN as the SerialNumber
 * extra. These tests treat mProgressDialog going back to null as the sign that the screen's
 * request has been answered, so every helper waits for that before returning.
 */
package com.fenletro.cloud;

import android.content.Intent;

import com.fenletro.stubs.CloudServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * Alice's account with one online camera; helpers to sign in and open its settings screens.
 */
public abstract class DeviceSettingsTestBase extends CloudTestBase {
	protected static final String SN = "1jfiegabcdef1";
	protected CloudServer.Device mDevice;

	@Before
	public void addCamera() {
		mDevice = mServer.addDevice(mAccount, SN, "devpass1", "Front door");
		mDevice.mfc = "Acme";
	}

	/** Signs in as alice and opens the device list until it shows the account's devices. */
	protected McldActivityDevList signInToDeviceList() throws Exception {
		return signInToDeviceList("alice", "secret1");
	}

	protected McldActivityDevList signInToDeviceList(String user, String pass) throws Exception {
		final McldActivityDevList devList = launch(McldActivityDevList.class, signIn(user, pass));
		// The list's first refresh is under way until its progress dialog is cleared.
		waitFor(() -> devList.mProgressDialog == null);
		return devList;
	}

	/** Opens a settings screen of the camera as the manage list does and waits for its reply. */
	protected <T extends McldActivity> T open(Class<T> cls) throws Exception {
		final T activity = launch(cls, new Intent().putExtra("SerialNumber", SN));
		// The screen asks for the camera's current settings on launch, and fields are filled only
		// once that reply has come.
		waitFor(() -> activity.mProgressDialog == null);
		return activity;
	}

	/** Clicks id, waits until the request it sent has been answered and returns the toast. */
	protected String apply(final McldActivity activity, String id) throws Exception {
		// Clearing old toasts keeps a toast from an earlier step from ending the wait. The
		// returned text is therefore the reply to this click, such as success or offline.
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> activity.mProgressDialog == null && ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
