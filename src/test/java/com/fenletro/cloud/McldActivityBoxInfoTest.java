/*
 * Checks the box info screen, which lists the cameras a box device reports in its ipcs list. Each
 * cell gets a status dot and a snapshot. Tapping a cell opens playback with both the box's and the
 * camera's serial.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenletro.stubs.CloudServer;

import org.junit.Test;

public class McldActivityBoxInfoTest extends CloudTestBase {

	@Test
	public void listsTheCamerasBehindTheBoxAndOpensAPlayback() throws Exception {
		CloudServer.Device box = mServer.addDevice(mAccount, "1jfiegbox0001", "boxpass1", "Box");
		box.type = "box";
		// These cameras have no owner account, so the screen can reach them only through the box's
		// ipcs list.
		mServer.addDevice(null, "1jfiegcam0001", "campass1", "");
		mServer.addDevice(null, "1jfiegcam0002", "campass2", "").status = "offline";
		box.ipcs.add("1jfiegcam0001");
		box.ipcs.add("1jfiegcam0002");
		signIn("alice", "secret1");
		final McldActivityBoxInfo boxInfo = launch(McldActivityBoxInfo.class, new Intent().putExtra("SerialNumber", "1jfiegbox0001"));
		final GridView grid = grid(boxInfo);
		// Cells arrive after the box's reply on the main looper, so the test waits for both of
		// them.
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("1jfiegcam0001", text(grid.getChildAt(0), "textview_info"));
		assertEquals(app().getResources().getIdentifier("status_green", "drawable", app().getPackageName()),
				shadowOf(((ImageView) find(grid.getChildAt(0), "imageview_status")).getDrawable()).getCreatedFromResId());
		assertEquals(app().getResources().getIdentifier("status_red", "drawable", app().getPackageName()),
				shadowOf(((ImageView) find(grid.getChildAt(1), "imageview_status")).getDrawable()).getCreatedFromResId());
		// The stand-in server's picture of this camera is one solid colour.
		final ImageView snap = (ImageView) find(grid.getChildAt(0), "imageview_snap");
		// The snapshot loads on its own, so the test polls. Masking with 0xFFFFFF drops the alpha
		// byte, and the expected colour comes from the hashCode of that string with 0x404040 set.
		waitFor(() -> (((BitmapDrawable) snap.getDrawable()).getBitmap().getPixel(1, 1) & 0xFFFFFF)
				== (("1jfiegcam0001p2_xxxxxxxxxx".hashCode() | 0x404040) & 0xFFFFFF));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The item click starts playback at once, so no wait is needed before reading the started
		// intent.
		Intent playback = shadowOf(boxInfo).getNextStartedActivity();
		assertEquals(McldActivityNewPlayBack1.class.getName(), playback.getComponent().getClassName());
		assertEquals("1jfiegbox0001", playback.getStringExtra("SerialNumber"));
		assertEquals("1jfiegcam0001", playback.getStringExtra("SerialNumber1"));
	}
}
