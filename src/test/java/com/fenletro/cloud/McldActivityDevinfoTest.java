/*
 * Checks the device information screen opened from a signed-in device list. rows reads the
 * screen's list adapter as "key=value" strings, so each test compares the whole screen with one
 * list. The tests cover an online camera with its logo, an offline camera, and a serial number the
 * service no longer holds.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityDevinfoTest extends DeviceSettingsTestBase {

	/**
	 * Joins each Data item's key and value with "=" in adapter order, so a missing, extra or
	 * reordered row fails the comparison.
	 */
	private List<String> rows(McldActivityDevinfo devinfo) {
		ListAdapter adapter = ((ListView) view(devinfo, "listview_info")).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			McldActivityDevinfo.Data data = (McldActivityDevinfo.Data) adapter.getItem(i);
			rows.add(data.getKey() + "=" + data.getValue());
		}
		return rows;
	}

	@Test
	public void aboutShowsTheCamerasDetails() throws Exception {
		mDevice.logo = "http://" + mServer.address() + "/logo.png";
		signInToDeviceList();
		final McldActivityDevinfo devinfo = open(McldActivityDevinfo.class);
		assertEquals(Arrays.asList("Model=IPC-100", "Software version=" + mDevice.ver, "Device ID=" + SN,
				"Nickname=Front door", "Manufacturer=Acme"), rows(devinfo));
		waitFor(() -> ((ImageView) view(devinfo, "logo")).getDrawable() != null);
	}

	@Test
	public void anOfflineCameraShowsWhatTheListKnowsWithoutManufacturer() throws Exception {
		mDevice.status = "offline";
		signInToDeviceList();
		// The model changes after sign-in, yet the row below still reads IPC-100, so for an
		// offline camera the rows match what the device list loaded at sign-in.
		mDevice.model = "changed";
		assertEquals(Arrays.asList("Model=IPC-100", "Software version=" + mDevice.ver, "Device ID=" + SN,
				"Nickname=Front door"), rows(open(McldActivityDevinfo.class)));
	}

	@Test
	public void aCameraUnknownToTheServiceShowsTheError() throws Exception {
		signIn("alice", "secret1");
		mServer.devices.remove(SN);
		McldActivityDevinfo devinfo = open(McldActivityDevinfo.class);
		// With the device removed from the server, no rows appear and the not-exist toast shows
		// instead.
		assertEquals(0, rows(devinfo).size());
		assertEquals(string("mcs_device_not_exist"), ShadowToast.getTextOfLatestToast());
	}
}
