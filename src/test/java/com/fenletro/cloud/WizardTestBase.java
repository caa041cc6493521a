/*
 * Lets wizard tests mark a device's Wi-Fi as failed: wifiDown copies its merged net settings, sets
 * the second network's use_wifi_status to "fail" and stores the copy.
 */
package com.fenletro.cloud;

import com.fenletro.stubs.CloudServer;

import org.json.JSONObject;

/** Helpers of the add-device wizard tests. */
public abstract class WizardTestBase extends CloudTestBase {

	/** The device's Wi-Fi ("ra0") is enabled but not connected. */
	protected void wifiDown(CloudServer.Device device) throws Exception {
		JSONObject net = mServer.settings(device, "net");
		net.getJSONArray("networks").getJSONObject(1).put("use_wifi_status", "fail");
		device.settings.put("net", net);
	}
}
