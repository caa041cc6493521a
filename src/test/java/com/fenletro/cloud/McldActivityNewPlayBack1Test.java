/*
 * Robolectric test of the playback screen for a camera reached through a box device. The test adds
 * a box whose ipcs list holds the camera's serial, records one minute of that camera at 10:00
 * today on the stub server, and opens the screen with both serials. It then checks three things:
 * the scrollable time axis marks 10:00 and scrolls to it, a tap near the middle of the axis starts
 * playback, and choosing another day clears the mark. The licence is accepted before the test and
 * refused after it, once the screen has been torn down.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.fenletro.media.MecLicence;
import com.fenletro.stubs.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class McldActivityNewPlayBack1Test extends CloudTestBase {
	ActivityController<McldActivityNewPlayBack1> mController;

	@Before
	public void acceptLicence() {
		MecLicence.accept(true);
	}

	@After
	public void refuseLicence() {
		// The null check lets teardown run even when setup never reached buildActivity.
		if (mController != null)
			mController.pause().stop().destroy();
		MecLicence.accept(false);
	}

	/**
	 * Sends a down and an up at the same x, 50 ms apart with no move in between, at a fixed y of
	 * 10 inside the axis.
	 */
	void tap(HorizontalScrollView view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void aCameraBehindABoxShowsItsDayAndATapOnTheAxisPlaysIt() throws Exception {
		CloudServer.Device box = mServer.addDevice(mAccount, "1jfiegbox0001", "boxpass1", "Box");
		box.type = "box";
		// The camera below is added with a null account, so this entry is the only link between
		// the camera and the signed-in account's box.
		box.ipcs.add("1jfiegcam0001");
		CloudServer.Device cam = mServer.addDevice(null, "1jfiegcam0001", "campass1", "Yard");
		// Ten hours after today's local midnight, so the one-minute recording from start to start
		// + 60000 falls at 10:00 of the day the screen opens on.
		long start = McldActivityNewPlayBackTest.midnight() + 10 * McldActivityNewPlayBackTest.HOUR;
		mServer.record(cam, start, start + 60000, 0);
		signIn("alice", "secret1");
		mController = Robolectric.buildActivity(McldActivityNewPlayBack1.class, new Intent()
				.putExtra("SerialNumber", "1jfiegbox0001").putExtra("SerialNumber1", "1jfiegcam0001")).setup();
		final McldActivityNewPlayBack1 playBack = mController.get();
		final HorizontalScrollView axis = (HorizontalScrollView) view(playBack, "horizon_timeaxis");
		// the axis (ten-minute marks) shows 10:00 and scrolls to it
		waitFor(() -> axis.getScrollX() > 0);
		// With ten-minute marks, 10:00 is 600 minutes into the day, and 600 / 10 gives index 60.
		assertEquals(1, playBack.mTimeAxis.mExist[60]);

		// a tap just before the middle of the screen is just before the segment's start
		tap(axis, playBack.mMaxX / 2 - 2);
		final TextView speed = (TextView) view(playBack, "text_downloadspeed");
		waitFor(() -> speed.getText().toString().endsWith("KB"));

		// another day has its own marks only
		click(playBack, "week_5");
		// Waiting for the progress dialog to go ensures the other day's query has finished before
		// slot 60 is read as empty.
		waitFor(() -> playBack.mProgressDialog == null && playBack.mTimeAxis.mExist[60] == 0);
	}
}
