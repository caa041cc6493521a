/*
 * Checks the network screen's tabs. The "etherNet" tab opens the wired interface and the "network"
 * tab opens the wifi one, and both receive the device ID as sn. Every field of an interface is
 * compared as one joined string, built by rows. openTab waits until a fetch has either filled the
 * fields or shown a toast. Changing the server's "net" group and opening a tab again shows the new
 * values.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class McldActivityTabTest extends DeviceSettingsTestBase {

	private Intent tabIntent(TabHost host, String tag) {
		// Reads the Intent a tab was built with, looked up by tag, without switching the host to
		// that tab.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tag));
		return spec.getContentAsIntent();
	}

	private <T extends McldActivityEtherInfo> T openTab(Class<T> cls, Intent intent) throws Exception {
		// The count is taken before launch so that an older toast cannot end the wait. The wait
		// ends when the first field has text or a new toast shows, which covers a fetch that
		// succeeds and one that fails.
		final int toasts = ShadowToast.shownToastCount();
		final T tab = launch(cls, intent);
		waitFor(() -> text(tab, "net_enable").length() > 0 || ShadowToast.shownToastCount() > toasts);
		return tab;
	}

	@Test
	public void eachTabShowsItsInterface() throws Exception {
		signInToDeviceList();
		// The interface extra "wifi" makes the "network" tab current on opening.
		McldActivityTab tab = launch(McldActivityTab.class, new Intent().putExtra("SerialNumber", SN).putExtra("interface", "wifi"));
		assertEquals(string("mcs_network"), text(tab, "textview_title"));
		assertEquals("network", tab.getTabHost().getCurrentTabTag());

		McldActivityEtherInfo ether = openTab(McldActivityEtherInfo.class, tabIntent(tab.getTabHost(), "etherNet"));
		assertEquals(SN, ether.getIntent().getStringExtra("sn"));
		assertEquals("On|ok|On|192.0.2.20|255.255.255.0|192.0.2.1|192.0.2.1", rows(ether));
		assertEquals(View.GONE, view(ether, "layout_wifi").getVisibility());

		// eth0 is now disabled and down, and ra0 is up on wifi with DHCP. This changes what both
		// tabs read.
		mServer.store(mDevice, "net", new JSONObject("{networks:[{token:'eth0', enable:0, net_info:{status:'down', dhcp:0}},"
				+ "{token:'ra0', enable:1, use_wifi_status:'ok', use_wifi_ssid:'Cafe', net_info:{status:'ok', dhcp:1,"
				+ " ip:'192.0.2.99', mask:'255.255.255.0', gateway:'192.0.2.1', dns:'192.0.2.53'}}]}"));
		McldActivityWifiInfo wifi = openTab(McldActivityWifiInfo.class, tabIntent(tab.getTabHost(), "network"));
		assertTrue(view(wifi, "layout_wifi").isShown());
		assertEquals("Cafe", text(wifi, "net_ssid"));
		assertEquals("ok", text(wifi, "net_wifi_status"));
		assertEquals("On|ok|On|192.0.2.99|255.255.255.0|192.0.2.1|192.0.2.53", rows(wifi));
		// Opening the wired tab again picks up the disabled eth0: On/Off fields read Off and its
		// address fields are empty.
		assertEquals("Off|down|Off||||", rows(openTab(McldActivityEtherInfo.class, tabIntent(tab.getTabHost(), "etherNet"))));
	}

	@Test
	public void anOfflineCameraShowsTheError() throws Exception {
		signInToDeviceList();
		mDevice.status = "offline";
		// The wifi screen is opened on its own with only sn. The offline fetch leaves the SSID
		// empty.
		McldActivityWifiInfo wifi = openTab(McldActivityWifiInfo.class, new Intent().putExtra("sn", SN));
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(wifi, "net_ssid"));
	}

	private String rows(McldActivityEtherInfo tab) {
		// Joins the seven fields with "|" in a fixed order. Empty fields leave bars next to each
		// other, as in "Off|down|Off||||".
		String rows = "";
		for (String id : new String[] {"net_enable", "net_status", "net_dhcp", "net_ip", "net_mask", "net_gateway", "net_dns"})
			rows += (rows.length() == 0 ? "" : "|") + text(tab, id);
		return rows;
	}
}
