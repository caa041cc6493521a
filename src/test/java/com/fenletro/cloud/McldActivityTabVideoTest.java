/*
 * Checks the video tab screen. The "etherNet" tab holds the message history and the "network" tab
 * holds local resources, with the serial number passed on. The play surface starts playback with
 * the firmware version and finishes the screen. The settings button opens device management for
 * the same serial number.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

public class McldActivityTabVideoTest extends CloudTestBase {

	@Test
	public void tabsHoldMessagesAndLocalAndButtonsOpenPlayAndSettings() {
		Intent intent = new Intent().putExtra("SerialNumber", "1jfiegabcdef1").putExtra("FirmwareVersion", "v1.6.2");
		McldActivityTabVideo tabs = launch(McldActivityTabVideo.class, intent);
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		// The tag names do not match what the tabs hold: "etherNet" is the messages tab and
		// "network" is the local tab.
		TabHost.TabSpec messages = host.getSpecByTag("etherNet");
		TabHost.TabSpec local = host.getSpecByTag("network");
		assertEquals(string("mcs_messages"), text(shadowOf(messages).getIndicatorAsView(), "tab_label_left"));
		assertEquals(McldActivityHistory.class.getName(), shadowOf(messages).getContentAsIntent().getComponent().getClassName());
		assertEquals(McldActivityLocalResource.class.getName(), shadowOf(local).getContentAsIntent().getComponent().getClassName());
		assertEquals("1jfiegabcdef1", shadowOf(local).getContentAsIntent().getStringExtra("SerialNumber"));

		click(tabs, "playsurface");
		Intent play = shadowOf(tabs).getNextStartedActivity();
		assertEquals(McldActivityPlay.class.getName(), play.getComponent().getClassName());
		assertEquals("v1.6.2", play.getStringExtra("FirmwareVersion"));
		// Starting playback also finishes the tab screen.
		assertTrue(tabs.isFinishing());

		// A new instance is launched because the first one is already finishing.
		McldActivityTabVideo again = launch(McldActivityTabVideo.class, intent);
		click(again, "settings_main");
		Intent manage = shadowOf(again).getNextStartedActivity();
		assertEquals(McldActivityManage.class.getName(), manage.getComponent().getClassName());
		assertEquals("1jfiegabcdef1", manage.getStringExtra("SerialNumber"));
	}
}
