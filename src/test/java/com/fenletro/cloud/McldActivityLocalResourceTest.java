/*
 * Checks the local files screen for one device. save stores entries through LocalVideoUtils for
 * two devices, and the grid lists only the entries of the requested serial number. A tap opens the
 * file with its matching type, and a long press deletes the entry after a confirmation.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenletro.cloud.bean.McldLocalVideo;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class McldActivityLocalResourceTest extends CloudTestBase {

	/**
	 * Saves the entry and a 16 by 9 picture for it; an entry with an empty video address is opened
	 * as a picture.
	 */
	McldLocalVideo save(LocalVideoUtils utils, String video, String pic, String sn) {
		McldLocalVideo localVideo = new McldLocalVideo();
		localVideo.videoAddress = video;
		localVideo.picAddress = pic;
		localVideo.serialNumber = sn;
		utils.saveVedio(localVideo);
		utils.savePicture(localVideo, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
		return localVideo;
	}

	@Test
	public void theDevicesSavedFilesOpenOnTapAndGoOnLongPressAfterAConfirm() throws Exception {
		FileUtils files = FileUtils.getInstance(app());
		LocalVideoUtils utils = new LocalVideoUtils(files, app());
		File videoDir = new File(files.getStorageDirectory(Constants.LOCAL_VIDEO));
		save(utils, "", "snap_1", "1jfiegabcdef1");
		save(utils, "rec_", "clip_1", "1jfiegabcdef1");
		// The clip is created by hand with the name the entry's video and picture addresses form,
		// so the entry has a file to open and to delete.
		new File(videoDir, "rec_clip_1.mp4").createNewFile();
		save(utils, "", "snap_2", "1jfiegother01");

		McldActivityLocalResource local = launch(McldActivityLocalResource.class, new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		final GridView grid = (GridView) view(local, "gridview_local");
		waitFor(() -> grid.getChildCount() == 2);
		// by file name: "rec_clip_1" then "snap_1", each with its picture
		assertNotNull(((ImageView) find(grid.getChildAt(1), "imageview_snap")).getDrawable());
		// Cell 0 has a clip and opens as video/mp4; cell 1 has only a picture and opens its png.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(local).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("video/mp4", open.getType());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		open = shadowOf(local).getNextStartedActivity();
		assertEquals("image/png", open.getType());
		assertTrue(open.getData().getPath().endsWith("snap_1.png"));

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("mcs_delete_local"), shadowOf(confirm).getMessage().toString());
		// Confirming removes both the clip and its picture, while the other device's snap_2.png is
		// left in place.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getChildCount() == 1);
		assertFalse(new File(videoDir, "rec_clip_1.mp4").exists());
		assertFalse(new File(videoDir, "clip_1.png").exists());
		assertTrue(new File(videoDir, "snap_2.png").exists());
	}
}
