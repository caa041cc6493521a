package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.pull.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class McldActivityNickTest extends DeviceSettingsTestBase {

	@Test
	public void aNewNickIsSavedAndShownInTheDeviceList() throws Exception {
		final McldActivityDevList devList = signInToDeviceList();
		McldActivityNick nick = open(McldActivityNick.class);
		assertEquals("Front door", text(nick, "edit_nick"));

		type(nick, "edit_nick", "Back yard");
		apply(nick, "button_apply");
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());
		assertTrue(app().mDevListForceRefresh);
		assertEquals("Back yard", text(open(McldActivityNick.class), "edit_nick"));

		devList.onResume();
		waitFor(() -> !app().mdevslist.isEmpty() && "Back yard".equals(app().mdevslist.get(0).name));
		GridView grid = ((PullToRefreshGridView) view(devList, "pull_refresh_grid")).getRefreshableView();
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Back yard", ((TextView) cell.findViewById(devList.getResources().getIdentifier("textview_info", "id",
				devList.getPackageName()))).getText().toString());
	}

	@Test
	public void anOfflineCameraKeepsItsNameAndShowsTheError() throws Exception {
		signInToDeviceList();
		McldActivityNick nick = open(McldActivityNick.class);
		mDevice.status = "offline";
		type(nick, "edit_nick", "Back yard");
		apply(nick, "button_apply");
		assertEquals(string("mcs_offline"), ShadowToast.getTextOfLatestToast());
		assertEquals("Front door", mDevice.name);
	}
}
