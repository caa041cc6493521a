/*
 * Robolectric tests of the day playback screen for one camera that belongs to the signed-in
 * account. Each test seeds recordings on the stub server at hours counted from today's local
 * midnight, opens the screen with the camera's serial, and reads the colours of the play-axis
 * cells. It then drives the screen by item clicks, a two-finger spread, or the week buttons. The
 * offline case sets the stub status before opening and expects the offline toast. The licence is
 * accepted and the camera created in @Before; @After tears the screen down and refuses the
 * licence.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.media.MecLicence;
import com.fenletro.stubs.CloudServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class McldActivityNewPlayBackTest extends CloudTestBase {
	/**
	 * One hour in milliseconds; recordings are placed at midnight() + h * HOUR.
	 */
	static final long HOUR = 3600000;
	/**
	 * The colour of an hour cell holding a type-0 recording; in the first test, 09:00 at position
	 * 10 turns this colour.
	 */
	static final int GREEN = 0xFF4CAF50;
	/**
	 * The colour of an hour cell holding a type-1 recording; in the first test, the 11:00
	 * recording at position 12 turns this colour.
	 */
	static final int RED = 0xFFFF0000;
	CloudServer.Device mCam;
	ActivityController<McldActivityNewPlayBack> mController;

	@Before
	public void acceptLicence() throws Exception {
		MecLicence.accept(true);
		mCam = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
	}

	@After
	public void refuseLicence() {
		// its speed timer and channel end with it
		if (mController != null)
			mController.pause().stop().destroy();
		MecLicence.accept(false);
	}

	/**
	 * Stores the controller so that teardown also destroys the screens that tests open through
	 * this helper.
	 */
	McldActivityNewPlayBack open(Intent intent) {
		mController = Robolectric.buildActivity(McldActivityNewPlayBack.class, intent).setup();
		return mController.get();
	}

	/**
	 * Today's local midnight taken from the default Calendar, so recordings and the intent's time
	 * land on the day the screen shows by default or, with negative hour offsets, on the day
	 * before.
	 */
	static long midnight() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** The colour of cell position of the play axis (position h + 1 is hour h). */
	int color(HorizontalListView axis, int position) {
		// The cast expects each cell's view_axis background to be a ColorDrawable; an hour with no
		// recording reads 0, which is fully transparent.
		return ((ColorDrawable) find(axis.getChildAt(position), "view_axis").getBackground()).getColor();
	}

	@Test
	public void theDaysHoursShowItsRecordingsAndTappingOnePlaysIt() throws Exception {
		mServer.record(mCam, midnight() + 9 * HOUR, midnight() + 9 * HOUR + 60000, 0);
		mServer.record(mCam, midnight() + 11 * HOUR, midnight() + 11 * HOUR + 10000, 1);
		mServer.record(mCam, midnight() + 13 * HOUR, midnight() + 13 * HOUR + 10000, 1);
		signIn("alice", "secret1");
		final McldActivityNewPlayBack playBack = open(new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		final HorizontalListView axis = (HorizontalListView) view(playBack, "grid_play_axis");
		// The wait ends only once all 26 cells exist and the 11:00 cell has turned red, which
		// shows the day's records have been applied to the axis.
		waitFor(() -> axis.getChildCount() == 26 && color(axis, 12) == RED);
		assertEquals(GREEN, color(axis, 10));
		// Position 11 is hour 10, which has no recording between the 09:00 and 11:00 ones.
		assertEquals(0, color(axis, 11));

		// Position 10 is hour 9, the green one-minute recording; a speed text ending in KB shows
		// that data is flowing.
		axis.performItemClick(axis.getChildAt(10), 10, 10);
		final TextView speed = (TextView) view(playBack, "text_downloadspeed");
		waitFor(() -> speed.getText().toString().endsWith("KB"));

		// an alarm hour also shows its alarms, not those of later hours
		axis.performItemClick(axis.getChildAt(12), 12, 12);
		waitFor(() -> playBack.mProgressDialog == null);
		assertEquals(View.VISIBLE, view(playBack, "linear_alarm").getVisibility());
		assertEquals(1, ((GridView) view(playBack, "grid_alarm_play")).getAdapter().getCount());

		// the speed of the channel played before is no longer shown: one update a second
		final int[] shown = {0};
		speed.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown[0]++;
			}
			public void afterTextChanged(Editable s) {}
		});
		// Watches for four seconds. With one speed timer, that is about four changes, and the
		// bound of five allows one more for timing.
		final long end = System.currentTimeMillis() + 4000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(shown[0] + " updates", shown[0] <= 5);
	}

	/**
	 * Builds an event with pointer ids 0..n-1 at the given x values and a fixed y of 150. For
	 * POINTER_DOWN and POINTER_UP, callers must OR the pointer index into the action.
	 */
	MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		int[] ids = new int[xs.length];
		for (int i = 0; i < xs.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 150;
			ids[i] = i;
		}
		// Both the down time and the event time are 0; the precisions are 1 and every other field
		// is 0.
		return MotionEvent.obtain(0, 0, action, xs.length, ids, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aWeekButtonLeavesTheHourViewForTheWholeDay() throws Exception {
		mServer.record(mCam, midnight() + 6 * HOUR, midnight() + 6 * HOUR + 60000, 0);
		signIn("alice", "secret1");
		final McldActivityNewPlayBack playBack = open(new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		final HorizontalListView times = (HorizontalListView) view(playBack, "grid_time_axis");
		// The time axis has 13 labels; waiting for them and for the dialog to close makes sure the
		// whole-day view is loaded before the pinch.
		waitFor(() -> playBack.mProgressDialog == null && times.getChildCount() == 13);
		// fingers spread over the cell of 06:00 zoom into that hour
		float x = playBack.mMaxX / 26 * 7.5f;
		// Pointer index 1 shifted into the action bits, which marks the second finger in
		// POINTER_DOWN and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		playBack.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20));
		// The fingers start 40 px apart and the move widens them to 100 px, a spread centred on
		// hour 6.
		playBack.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, x - 20, x + 20));
		playBack.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 50, x + 50));
		playBack.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, x - 50, x + 50));
		playBack.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 50));
		// The fourth label reads 6:15 after zooming and 6:00 in the day view; this matches 13
		// labels at five-minute steps over one hour and at two-hour steps over 24 hours.
		waitFor(() -> text(times.getChildAt(3), "text_time").equals("6:15"));

		click(playBack, "week_5");
		waitFor(() -> playBack.mProgressDialog == null);
		// Lets the screen finish redrawing the labels after the day's reply before child 3 is
		// read.
		later(100);
		assertEquals("6:00", text(times.getChildAt(3), "text_time"));
	}

	@Test
	public void aMessagesTimeOpensItsDayAndTheWeekButtonsChangeTheDay() throws Exception {
		// Midnight minus 14 hours is 10:00 on the previous day, and the intent's time, minus 13
		// hours, is 11:00 that same day.
		mServer.record(mCam, midnight() - 14 * HOUR, midnight() - 14 * HOUR + 60000, 0);
		signIn("alice", "secret1");
		final McldActivityNewPlayBack playBack = open(new Intent()
				.putExtra("SerialNumber", "1jfiegabcdef1").putExtra("time", midnight() - 13 * HOUR));
		final HorizontalListView axis = (HorizontalListView) view(playBack, "grid_play_axis");
		// Checked at once after setup, before any reply, so the intent's time alone selects the
		// previous day's button.
		assertTrue(((RadioButton) view(playBack, "week_5")).isChecked());
		// Position 11 is hour 10 of the chosen day, where the seeded recording lies.
		waitFor(() -> axis.getChildCount() == 26 && color(axis, 11) == GREEN);

		click(playBack, "week_6");
		// week_6 shows a different day, which has no recording at 10:00, so the cell is
		// transparent again.
		waitFor(() -> playBack.mProgressDialog == null && color(axis, 11) == 0);
	}

	@Test
	public void anOfflineDeviceSaysSo() throws Exception {
		signIn("alice", "secret1");
		// Set after signing in and before opening, so the screen's first request already sees the
		// camera offline.
		mCam.status = "offline";
		open(new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		waitFor(() -> string("mcs_offline").equals(ShadowToast.getTextOfLatestToast()));
	}
}
