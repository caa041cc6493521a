/*
 * Shows the Wi-Fi interface by reusing McldActivityEtherInfo with the token "ra0", then reveals
 * the Wi-Fi section and fills its SSID and Wi-Fi status rows.
 */
package com.fenletro.cloud;

import android.view.View;

import com.fenletro.util.MResource;

/**
 * Tab of McldActivityTab: the Wi-Fi interface ("ra0") of the device named by the "sn" extra, with
 * the network it joins and its state.
 */
public class McldActivityWifiInfo extends McldActivityEtherInfo {

	/**
	 * The inherited mToken is set at construction, before any lifecycle method runs.
	 */
	public McldActivityWifiInfo() {
		mToken = "ra0";
	}

	@Override
	void showNetwork(mcld_cls_network network) {
		super.showNetwork(network);
		findViewById(MResource.getViewIdByName(this, "layout_wifi")).setVisibility(View.VISIBLE);
		setRow("net_ssid", network.use_wifi_ssid);
		setRow("net_wifi_status", network.use_wifi_status);
	}
}
