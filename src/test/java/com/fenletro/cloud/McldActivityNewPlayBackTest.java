package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
	static final long HOUR = 3600000;
	static final int GREEN = 0xFF4CAF50;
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

	McldActivityNewPlayBack open(Intent intent) {
		mController = Robolectric.buildActivity(McldActivityNewPlayBack.class, intent).setup();
		return mController.get();
	}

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
		return ((ColorDrawable) find(axis.getChildAt(position), "view_axis").getBackground()).getColor();
	}

	@Test
	public void theDaysHoursShowItsRecordingsAndTappingOnePlaysIt() throws Exception {
		mServer.record(mCam, midnight() + 9 * HOUR, midnight() + 9 * HOUR + 60000, 0);
		mServer.record(mCam, midnight() + 11 * HOUR, midnight() + 11 * HOUR + 10000, 1);
		signIn("alice", "secret1");
		final McldActivityNewPlayBack playBack = open(new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		final HorizontalListView axis = (HorizontalListView) view(playBack, "grid_play_axis");
		waitFor(() -> axis.getChildCount() == 26 && color(axis, 12) == RED);
		assertEquals(GREEN, color(axis, 10));
		assertEquals(0, color(axis, 11));

		axis.performItemClick(axis.getChildAt(10), 10, 10);
		final TextView speed = (TextView) view(playBack, "text_downloadspeed");
		waitFor(() -> speed.getText().toString().endsWith("KB"));

		// an alarm hour also shows its alarms
		axis.performItemClick(axis.getChildAt(12), 12, 12);
		waitFor(() -> playBack.mProgressDialog == null);
		assertEquals(View.VISIBLE, view(playBack, "linear_alarm").getVisibility());
		assertEquals(1, ((GridView) view(playBack, "grid_alarm_play")).getAdapter().getCount());
	}

	@Test
	public void aMessagesTimeOpensItsDayAndTheWeekButtonsChangeTheDay() throws Exception {
		mServer.record(mCam, midnight() - 14 * HOUR, midnight() - 14 * HOUR + 60000, 0);
		signIn("alice", "secret1");
		final McldActivityNewPlayBack playBack = open(new Intent()
				.putExtra("SerialNumber", "1jfiegabcdef1").putExtra("time", midnight() - 13 * HOUR));
		final HorizontalListView axis = (HorizontalListView) view(playBack, "grid_play_axis");
		assertTrue(((RadioButton) view(playBack, "week_5")).isChecked());
		waitFor(() -> axis.getChildCount() == 26 && color(axis, 11) == GREEN);

		click(playBack, "week_6");
		waitFor(() -> playBack.mProgressDialog == null && color(axis, 11) == 0);
	}

	@Test
	public void anOfflineDeviceSaysSo() throws Exception {
		signIn("alice", "secret1");
		mCam.status = "offline";
		open(new Intent().putExtra("SerialNumber", "1jfiegabcdef1"));
		waitFor(() -> string("mcs_offline").equals(ShadowToast.getTextOfLatestToast()));
	}
}
