/*
 * Robolectric tests of the live-view screen for one camera. openPlay sets the licence, creates the
 * stub device unless a test made it first, reports a microphone, signs in, and can list the
 * device. It then opens the screen and waits for a play channel id. Tests drive touches, clicks
 * and the media engine's channel calls, then read private fields by reflection or the stub
 * server's stored settings to check channels, reconnects, talk, pan moves, recording, snapshots,
 * the cruise and camera-settings popups, the external switch, and the screens the buttons open.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.media.MecLicence;
import com.fenletro.media.MediaEngine;
import com.fenletro.stubs.CloudServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class McldActivityPlayTest extends CloudTestBase {
	private static final String SN = "1jfiegabcdef1";
	/**
	 * Tests that must seed settings create this before openPlay; otherwise openPlay creates it.
	 */
	private CloudServer.Device mDevice;
	private ActivityController<McldActivityPlay> mController;
	private McldActivityPlay mPlay;

	@After
	public void closePlay() {
		// Teardown also refuses the licence that openPlay accepted.
		if (mController != null)
			mController.pause().stop().destroy();
		MecLicence.accept(false);
	}

	private void openPlay(boolean licence) throws Exception {
		openPlay(licence, true);
	}

	/** Signs in, lists the devices as the device list does (if listed), and opens the camera. */
	private void openPlay(boolean licence, boolean listed) throws Exception {
		// The licence must be set before the screen is built, since the screen checks it during
		// setup.
		MecLicence.accept(licence);
		if (mDevice == null)
			mDevice = mServer.addDevice(mAccount, SN, "devpass1", "Front door");
		// Makes the package manager report a microphone feature for the talk tests.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		signIn("alice", "secret1");
		if (listed) {
			// Lists the devices as the device list does: it refreshes the agent's list on a
			// main-looper handler, waits for exactly one device, and adds it to the app's list.
			// With listed false, that list stays empty.
			mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
			ctx.handler = new Handler(Looper.getMainLooper());
			app().mAgent.devs_refresh(ctx);
			waitFor(() -> app().mAgent.mDevs.get_dev_counts() == 1);
			app().mdevslist.add(app().mAgent.mDevs.get_dev_by_index(0));
		}
		mController = Robolectric.buildActivity(McldActivityPlay.class, new Intent().putExtra("SerialNumber", SN)
				.putExtra("FirmwareVersion", mDevice.ver)).setup();
		mPlay = mController.get();
		if (licence)
			waitFor(() -> field(mPlay, "mChannelIdPlay") > 0);
		// Gives tasks queued by the channel opening a short time to run before each test starts.
		later(100);
	}

	private static int field(Object object, String name) throws Exception {
		// Unboxing throws if the field is null or not an Integer.
		return (Integer) get(object, name);
	}

	private static Object get(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not inherited.
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	private MediaEngine engine() {
		return (MediaEngine) view(mPlay, "media_engine");
	}

	private static void touch(View v, int action, float... xy) {
		// Coordinates come as x, y pairs. Integer division drops an unpaired trailing value; for
		// example, 4 values give 2 pointers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Both times are now. Apart from the pointer data and precisions of 1, every field is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private View popupView(String id) throws Exception {
		// Reads the screen's private popup field, which is null until the settings button has
		// built it.
		McurisePopupWindow popup = (McurisePopupWindow) get(mPlay, "mcurisePopupWindow");
		return find(popup.getContentView(), id);
	}

	private int ptz(String axis) throws Exception {
		return mServer.settings(mDevice, "ptz").getInt(axis);
	}

	@Test
	public void withoutAValidKeyTheScreenSaysInvalidLicenceKeyAndGoesNoFurther() throws Exception {
		openPlay(false);
		// Without a licence, no progress dialog is shown, the toast shows the licence text, and
		// the channel id stays 0.
		assertNull(mPlay.mProgressDialog);
		assertEquals("invalid licence key", ShadowToast.getTextOfLatestToast());
		assertEquals(0, field(mPlay, "mChannelIdPlay"));
	}

	@Test
	public void playOpensAChannelAndTheSpeedTextFollowsTheQueryEverySecond() throws Exception {
		openPlay(true);
		// The query returns a value for a live channel and null once it is closed, as the talk
		// test relies on.
		assertNotNull(engine().channelCtrl(field(mPlay, "mChannelIdPlay"), "query", "{}"));
		final TextView speed = (TextView) view(mPlay, "text_downloadspeed");
		waitFor(() -> speed.getText().toString().startsWith("("));
		// The first text starts with "(", and a later one must be two digits from 60 to 79
		// followed by KB.
		waitFor(() -> speed.getText().toString().matches("[67]\\dKB"));
	}

	@Test
	public void aDroppedChannelShowsPlayBreakAndReconnectsOnceTheDeviceIsOnline() throws Exception {
		openPlay(true);
		int first = field(mPlay, "mChannelIdPlay");
		// Marking the listed device offline before the drop means the screen's reconnect check
		// finds it unavailable.
		app().mdevslist.get(0).status = "offline";
		// Destroying the channel in the engine stands for a dropped connection.
		engine().channelDestroy(first);
		later(10);
		assertEquals("play break", ShadowToast.getTextOfLatestToast());
		later(10000);
		// a reconnect would have closed the channel at once
		assertEquals(first, field(mPlay, "mChannelIdPlay"));
		// Once the device is online, the next check opens a new channel whose id is higher than
		// the first.
		app().mdevslist.get(0).status = "online";
		later(10000);
		waitFor(() -> field(mPlay, "mChannelIdPlay") > first);
	}

	@Test
	public void afterLeavingAndComingBackADroppedChannelStillShowsPlayBreak() throws Exception {
		openPlay(true);
		int first = field(mPlay, "mChannelIdPlay");
		// Pausing and resuming opens a fresh play channel with a higher id.
		mController.pause().resume();
		waitFor(() -> field(mPlay, "mChannelIdPlay") > first);
		engine().channelDestroy(field(mPlay, "mChannelIdPlay"));
		later(10);
		assertEquals("play break", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReconnectCheckPendingWhenTheScreenIsLeftSparesTheChannelOpenedOnComingBack() throws Exception {
		openPlay(true);
		int first = field(mPlay, "mChannelIdPlay");
		// The drop schedules a reconnect check before the screen is left and then shown again.
		engine().channelDestroy(first);
		later(10);
		mController.pause().resume();
		waitFor(() -> field(mPlay, "mChannelIdPlay") > first);
		int second = field(mPlay, "mChannelIdPlay");
		later(10000);
		// a reconnect would have closed the channel at once
		assertEquals(second, field(mPlay, "mChannelIdPlay"));
	}

	@Test
	public void speakerAndMicTogglesAndPressAndHoldTalk() throws Exception {
		openPlay(true);
		click(mPlay, "checkbox_speaker");
		assertFalse((Boolean) app().GetParam("speaker"));
		click(mPlay, "checkbox_micphone");
		TextView talk = (TextView) view(mPlay, "button_talk");
		assertEquals(View.VISIBLE, talk.getVisibility());
		later(1000);
		waitFor(() -> field(mPlay, "mChannelIdPub") > 0);
		int pub = field(mPlay, "mChannelIdPub");
		// The talk channel is separate from the play channel.
		assertNotEquals(field(mPlay, "mChannelIdPlay"), pub);
		// Holding the button switches its label to the release prompt, and lifting switches it
		// back.
		touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(string("mcs_release_stop_talk"), talk.getText().toString());
		touch(talk, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(string("mcs_press_start_talk"), talk.getText().toString());
		click(mPlay, "checkbox_micphone");
		later(10);
		// Turning the microphone off hides the talk button but keeps its layout space, and the
		// talk channel is closed.
		assertEquals(View.INVISIBLE, talk.getVisibility());
		assertNull(engine().channelCtrl(pub, "query", "{}"));
		// A talk channel closed on purpose does not give the break toast.
		assertNotEquals("talk break", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dragMovesTheCameraAndAPinchZoomMakesTheSameDragMoveItLess() throws Exception {
		openPlay(true);
		View surface = view(mPlay, "linearlayout_total");
		// A positive width shows that layout has run, so the touch coordinates fall inside the
		// surface.
		assertTrue(surface.getWidth() > 0);
		touch(surface, MotionEvent.ACTION_DOWN, 100, 250);
		// Dragging 100 px to the right gives a negative x move and leaves y at 0.
		touch(surface, MotionEvent.ACTION_UP, 200, 250);
		waitFor(() -> ptz("x") != 0);
		int step = ptz("x");
		assertTrue(step < 0);
		assertEquals(0, ptz("y"));

		touch(surface, MotionEvent.ACTION_DOWN, 100, 250);
		// A second finger goes down 100 px from the first; the move spreads them to 200 px apart,
		// which zooms in before the same drag is repeated.
		touch(surface, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 250, 200, 250);
		touch(surface, MotionEvent.ACTION_MOVE, 100, 250, 200, 250);
		touch(surface, MotionEvent.ACTION_MOVE, 50, 250, 250, 250);
		touch(surface, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 250, 250);
		touch(surface, MotionEvent.ACTION_UP, 50, 250);
		touch(surface, MotionEvent.ACTION_DOWN, 100, 250);
		touch(surface, MotionEvent.ACTION_UP, 200, 250);
		waitFor(() -> ptz("x") != step);
		// After the pinch, the same drag adds half the first step; for example, with a step of -10
		// the stored x becomes -15.
		assertEquals(step / 2, ptz("x") - step);
	}

	@Test
	public void recordToggleStartsAndStopsARecordingAndTheRecordIconFollowsIt() throws Exception {
		openPlay(true);
		final CheckBox record = (CheckBox) view(mPlay, "checkbox_record");
		waitFor(() -> record.getVisibility() == View.VISIBLE);
		View icon = view(mPlay, "imageview_record_status");
		record.performClick();
		// The recording key on the stub shows that recording has started, and the status icon
		// appears.
		waitFor(() -> mDevice.settings.containsKey("recording"));
		assertEquals(View.VISIBLE, icon.getVisibility());
		record.performClick();
		// Stopping leaves one recorded segment on the stub, and the icon is removed from the
		// layout.
		waitFor(() -> mDevice.segs.size() == 1);
		assertEquals(View.GONE, icon.getVisibility());
	}

	@Test
	public void withoutAReadySdCardTheRecordToggleStaysHidden() throws Exception {
		mDevice = mServer.addDevice(mAccount, SN, "devpass1", "Front door");
		// An SD status of none is seeded before the screen opens, so the first settings read sees
		// it.
		mDevice.settings.put("sd", new JSONObject("{status:'none'}"));
		openPlay(true);
		// the record settings' reply
		waitFor(() -> field(mPlay, "mAllTime") == 1);
		assertEquals(View.GONE, view(mPlay, "checkbox_record").getVisibility());
	}

	@Test
	public void snapshotOpensTheSnapshotScreenWhichShowsThePictureAndSavesIt() throws Exception {
		openPlay(true);
		click(mPlay, "imageview_snapshot");
		// The snapshot button starts the snapshot screen with an img_token extra, which names the
		// files saved for that picture.
		Intent intent = next(mPlay);
		assertEquals(McldActivitySnapshot.class.getName(), intent.getComponent().getClassName());
		String token = intent.getStringExtra("img_token");
		final McldActivitySnapshot snapshot = launch(McldActivitySnapshot.class, intent);
		waitFor(() -> ((ImageView) view(snapshot, "imageview_snapshot")).getDrawable() != null);
		assertEquals(string("mcs_live_snapshot_saved"), ShadowToast.getTextOfLatestToast());
		FileUtils files = FileUtils.getInstance(app());
		// The picture is saved as token.png in the local video folder.
		assertTrue(new File(files.getStorageDirectory(Constants.LOCAL_VIDEO), token + ".png").exists());
		// A McldLocalVideo record named by the token is serialized in the video info folder, with
		// the camera's serial and the token as its picture address.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(files.getStorageDirectory(Constants.LOCAL_VIDEO_INFO), token)));
		McldLocalVideo record = (McldLocalVideo) in.readObject();
		in.close();
		assertEquals(SN, record.serialNumber);
		assertEquals(token, record.picAddress);
	}

	@Test
	public void cruisePopupShowsTheStoredPointsAndStoresAndDeletesPoints() throws Exception {
		mDevice = mServer.addDevice(mAccount, SN, "devpass1", "Front door");
		// One stored cruise point with index 2, which the popup marks on button[1].
		mDevice.settings.put("curise", new JSONObject("{points:[{index:2, x:0, y:0}]}"));
		openPlay(true);
		click(mPlay, "imageview_setting");
		waitFor(() -> get(mPlay, "mcurisePopupWindow") != null);
		final McurisePopupWindow popup = (McurisePopupWindow) get(mPlay, "mcurisePopupWindow");
		popupView("popup_tab_curise").performClick();
		// Waits for the popup's loading dialog to close before the buttons are read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(marked(popup.button[1]));
		assertFalse(marked(popup.button[0]));
		assertEquals(View.VISIBLE, popup.button_delete.getVisibility());

		// Clicking an unmarked button stores that point, so button[0] adds index 1.
		popup.button[0].performClick();
		waitFor(() -> marked(popup.button[0]));
		// In delete mode, clicking button[1] removes point 2, which leaves only index 1 stored.
		popup.button_delete.performClick();
		popup.button[1].performClick();
		waitFor(() -> !marked(popup.button[1]));
		assertEquals(string("mcs_set_successfully"), ShadowToast.getTextOfLatestToast());
		assertEquals("[{\"x\":0,\"y\":0,\"index\":1}]", mServer.settings(mDevice, "curise").getJSONArray("points").toString());

		popupView("popup_close").performClick();
		// After close, both the window's own state and the popup's mShowing flag must be off.
		assertFalse(popup.isShowing() || popup.mShowing);
	}

	private static boolean marked(View point) {
		// Unmarked points have a plain ColorDrawable background; any other background means a
		// stored point.
		return !(point.getBackground() instanceof ColorDrawable);
	}

	@Test
	public void cameraSettingsPopupAppliesReopensWithTheValuesAndResets() throws Exception {
		openPlay(true);
		click(mPlay, "imageview_setting");
		waitFor(() -> get(mPlay, "mcurisePopupWindow") != null);
		final SeekBar brightness = (SeekBar) popupView("seekbar_brightness");
		// The brightness default is 50; applying 80 with flip on must reach the stub's cam
		// settings.
		assertEquals(50, brightness.getProgress());
		brightness.setProgress(80);
		popupView("checkbox_flip").performClick();
		popupView("popup_apply").performClick();
		waitFor(() -> mServer.settings(mDevice, "cam").getInt("brightness") == 80);
		assertEquals(1, mServer.settings(mDevice, "cam").getInt("flip"));

		popupView("popup_close").performClick();
		// Changed while the popup is closed, so reopening the popup must load the stored 80 from
		// the camera.
		brightness.setProgress(10);
		click(mPlay, "imageview_setting");
		waitFor(() -> brightness.getProgress() == 80);
		assertTrue(((CheckBox) popupView("checkbox_flip")).isChecked());

		// Reset brings back brightness 50 and flip off.
		popupView("popup_reset").performClick();
		waitFor(() -> brightness.getProgress() == 50);
		assertFalse(((CheckBox) popupView("checkbox_flip")).isChecked());

		int channel = field(mPlay, "mChannelIdPlay");
		// Choosing d1 stores it as profile_token and reopens play with a new, higher channel id.
		popupView("radio_d1").performClick();
		assertEquals("d1", app().GetParam("profile_token"));
		waitFor(() -> field(mPlay, "mChannelIdPlay") > channel);
	}

	@Test
	public void externalSwitchShowsTheDeviceStateAndSetsIt() throws Exception {
		mDevice = mServer.addDevice(mAccount, SN, "devpass1", "Front door");
		// The switch shows once the device's exswStatus is set, and starts unchecked with this
		// value.
		mDevice.exswStatus = "1";
		openPlay(true);
		final CheckBox exsw = (CheckBox) view(mPlay, "checkbox_switcher");
		waitFor(() -> exsw.getVisibility() == View.VISIBLE);
		assertFalse(exsw.isChecked());
		exsw.performClick();
		waitFor(() -> mServer.settings(mDevice, "exsw").getInt("enable") == 1);
	}

	@Test
	public void wifiSettingsAndMessageButtonsOpenTheirScreens() throws Exception {
		openPlay(true);
		click(mPlay, "wifi_status");
		// The wifi button opens the tab screen with the serial, at tab 1.
		Intent intent = shadowOf(mPlay).getNextStartedActivity();
		assertEquals(McldActivityTab.class.getName(), intent.getComponent().getClassName());
		assertEquals(SN, intent.getStringExtra("SerialNumber"));
		assertEquals(1, launch(McldActivityTab.class, intent).getTabHost().getCurrentTab());
		click(mPlay, "message");
		intent = shadowOf(mPlay).getNextStartedActivity();
		assertEquals(McldActivityTabVideo.class.getName(), intent.getComponent().getClassName());
		assertEquals(SN, intent.getStringExtra("SerialNumber"));
		assertEquals(mDevice.ver, intent.getStringExtra("FirmwareVersion"));
		click(mPlay, "settings_main");
		intent = shadowOf(mPlay).getNextStartedActivity();
		assertEquals(McldActivityManage.class.getName(), intent.getComponent().getClassName());
		assertEquals(SN, intent.getStringExtra("SerialNumber"));
		// Opening the settings screen also finishes the live view.
		assertTrue(mPlay.isFinishing());
	}

	@Test
	public void aCameraTheAgentHasNotListedOpensItsMessagesAndSettings() throws Exception {
		// With the device not listed, the intent's serial and the stub's firmware version still
		// reach the screens opened from the buttons.
		openPlay(true, false);
		click(mPlay, "message");
		Intent intent = shadowOf(mPlay).getNextStartedActivity();
		assertEquals(SN, intent.getStringExtra("SerialNumber"));
		assertEquals(mDevice.ver, intent.getStringExtra("FirmwareVersion"));
		click(mPlay, "settings_main");
		assertEquals(SN, shadowOf(mPlay).getNextStartedActivity().getStringExtra("SerialNumber"));
	}
}
