/*
 * Covers the wizard's wifi step. When the device's wifi is down, adding it leads to a form
 * prefilled with its stored SSID. Applying writes the new SSID and password to the device's ra0
 * entry, saves the remind flag and adds a line to the finish summary. A blank SSID is refused.
 * Skip moves on without sending anything, even after an SSID was typed.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;

import com.fenletro.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityWizardConfigWifiTest extends WizardTestBase {

	@Test
	public void wifiNotConnectedIsSetInTheWizard() throws Exception {
		CloudServer.Device device = mServer.addDevice(null, "1jfiegabcdef1", "devpass1", "Porch");
		// With wifi down, a successful add leads to the wifi step instead of the finish screen.
		wifiDown(device);
		signIn("alice", "secret1");
		McldActivityWizardAddDevPass pass = launch(McldActivityWizardAddDevPass.class, new Intent().putExtra("sn", "1jfiegabcdef1"));
		type(pass, "edittext_pass", "devpass1");
		click(pass, "button_add");
		Intent intent = next(pass);
		assertEquals(McldActivityWizardConfigWifi.class.getName(), intent.getComponent().getClassName());
		McldActivityWizardConfigWifi wifi = launch(McldActivityWizardConfigWifi.class, intent);
		assertEquals("HomeWifi", text(wifi, "edittext_ssid"));
		type(wifi, "edittext_ssid", "Office");
		type(wifi, "edittext_pass", "wifipass1");
		((CheckBox) view(wifi, "checkbox_remind")).setChecked(true);
		click(wifi, "button_apply");
		McldActivityWizardFinish finish = launch(McldActivityWizardFinish.class, next(wifi));
		// The second entry of "networks" is the ra0 interface that the wifi settings were written
		// to.
		JSONObject ra0 = mServer.settings(device, "net").getJSONArray("networks").getJSONObject(1);
		assertEquals("Office", ra0.getString("use_wifi_ssid"));
		assertEquals("wifipass1", ra0.getString("use_wifi_passwd"));
		assertEquals(Boolean.TRUE, app().GetParam("remind_1jfiegabcdef1"));
		assertEquals(string("mcs_ui_wizard_added") + "\n" + string("mcs_ui_wizard_wifi_set"), text(finish, "textview_summary"));
	}

	@Test
	public void skipOrBlankNetworkSetsNothing() throws Exception {
		CloudServer.Device device = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Porch");
		signIn("alice", "secret1");
		McldActivityWizardConfigWifi wifi = launch(McldActivityWizardConfigWifi.class, new Intent().putExtra("sn", "1jfiegabcdef1"));
		// Applying with an empty SSID is refused with its toast.
		click(wifi, "button_apply");
		assertEquals(string("mcs_blank_ssid"), ShadowToast.getTextOfLatestToast());
		type(wifi, "edittext_ssid", "Office");
		// Skip sends nothing, even with an SSID typed. The wifi flag stays false, remind is stored
		// as false, and the server keeps "HomeWifi".
		click(wifi, "button_skip");
		assertEquals(McldActivityWizardFinish.class.getName(), next(wifi).getComponent().getClassName());
		assertFalse(app().mWizardConfigWifi);
		assertEquals(Boolean.FALSE, app().GetParam("remind_1jfiegabcdef1"));
		assertEquals("HomeWifi", mServer.settings(device, "net").getJSONArray("networks").getJSONObject(1).getString("use_wifi_ssid"));
	}
}
