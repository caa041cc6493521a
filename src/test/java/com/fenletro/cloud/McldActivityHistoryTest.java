/*
 * Checks the message history grid for one device. The server holds a 30-second record, a motion
 * alarm and a status message, and only the first two become cells. A tap on the record starts
 * playback at that message's time. A second test scrolls a grid of ten records and uses colours to
 * check that reused cells show the thumbnail of the message they are now bound to.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenletro.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;

public class McldActivityHistoryTest extends CloudTestBase {

	@Test
	public void messagesShowRecordsAndAlarmsAndATapOpensPlaybackAtItsTime() throws Exception {
		CloudServer.Device cam = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		long now = System.currentTimeMillis();
		// Starts 60000 ms ago and ends 30000 ms ago, so the cell shows a length of 00:00:30.
		mServer.record(cam, now - 60000, now - 30000, 0);
		mServer.raise(cam, "alert", "motion_alert", new JSONObject());
		// a status message is no history
		mServer.raise(cam, "info", "info", new JSONObject().put("status", "online"));
		signIn("alice", "secret1");

		McldActivityHistory history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		final GridView grid = (GridView) view(history, "gridview_video");
		waitFor(() -> grid.getChildCount() == 2);
		// newest first: the alarm, then the record with its length and thumbnail
		assertEquals(string("mcs_duration") + "：00:00:30", text(grid.getChildAt(1), "video_time"));
		final ImageView thumb = (ImageView) find(grid.getChildAt(1), "imageview_snap");
		waitFor(() -> thumb.getDrawable() != null);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent playback = shadowOf(history).getNextStartedActivity();
		assertEquals(McldActivityNewPlayBack.class.getName(), playback.getComponent().getClassName());
		assertEquals("1jfiegabcdef1", playback.getStringExtra("SerialNumber"));
		// The message date is in seconds and the time extra in milliseconds, hence the factor of
		// 1000.
		assertEquals(cam.msgs.get(0).getLong("date") * 1000, playback.getLongExtra("time", 0));
	}

	/** The thumbnail colour the cell at position shows, and the one of its own message. */
	int[] colours(GridView grid, int position) {
		mcld_msg msg = (mcld_msg) grid.getItemAtPosition(position);
		// Child views exist only for visible positions, so the adapter position is shifted by the
		// first visible one: with position 3 first visible, position 4 is child 1.
		ImageView thumb = (ImageView) find(grid.getChildAt(position - grid.getFirstVisiblePosition()), "imageview_snap");
		// An empty image gives 0, which the waits treat as not loaded yet; the mask drops alpha,
		// so only the colour bits of pixel (0, 0) are compared.
		return new int[] {thumb.getDrawable() == null ? 0
				: ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF,
				((msg.sn + msg.fields.get("img_thumb_token")).hashCode() | 0x404040) & 0xFFFFFF};
	}

	@Test
	public void aCellScrolledBackShowsItsOwnThumbnail() throws Exception {
		CloudServer.Device cam = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		long now = System.currentTimeMillis();
		for (int i = 10; i > 0; i--)
			mServer.record(cam, now - 60000 * i, now - 60000 * i + 30000, 0);
		signIn("alice", "secret1");
		McldActivityHistory history = launch(McldActivityHistory.class, new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		final GridView grid = (GridView) view(history, "gridview_video");
		waitFor(() -> grid.getCount() == 10 && colours(grid, 0)[0] != 0);
		// scrolled down in steps and back, cells are bound to other messages
		for (final int position : new int[] {4, 9, 0}) {
			// Jumping to 4, then 9, then back to 0 makes the grid reuse cells for other positions,
			// and each position must still show its own message's colour.
			grid.setSelection(position);
			waitFor(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition()
					&& colours(grid, position)[0] != 0);
			assertEquals(colours(grid, position)[1], colours(grid, position)[0]);
		}
	}
}
