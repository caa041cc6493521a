/*
 * Checks the message list reached through the device list's notification intents. A "record"
 * intent leads to the device's record messages, whose rows show their length and open playback. An
 * "alert" intent leads to the alarms already held in the app's messageMap, filtered by device and
 * by alert type.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenletro.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class McldActivityInfoTest extends CloudTestBase {

	/**
	 * Builds a messageMap entry with the given id, serial, type and code, dated now in whole
	 * seconds.
	 */
	McldAlarmMsg alarm(int id, String sn, String type, String code) {
		McldAlarmMsg msg = new McldAlarmMsg();
		msg.setMsg_id(id);
		msg.setSn(sn);
		msg.setType(type);
		msg.setCode(code);
		msg.setDate("" + System.currentTimeMillis() / 1000);
		return msg;
	}

	@Test
	public void aNotificationsIntentShowsTheDevicesRecordsOrAlarmsAndARecordOpensItsPlayback() throws Exception {
		CloudServer.Device cam = mServer.addDevice(mAccount, "1jfiegabcdef1", "devpass1", "Front door");
		long now = System.currentTimeMillis();
		mServer.record(cam, now - 60000, now - 30000, 0);
		mServer.raise(cam, "alert", "motion_alert", new JSONObject());
		// The device list receives the notification intents through newIntent, and the test reads
		// the activity it starts in reply.
		ActivityController<McldActivityDevList> devList = Robolectric.buildActivity(McldActivityDevList.class,
				signIn("alice", "secret1")).setup();

		// a record: its messages of that kind
		devList.newIntent(new Intent().putExtra("type", "record").putExtra("sn", "1jfiegabcdef1").putExtra("video_length", "30000"));
		Intent records = shadowOf(devList.get()).getNextStartedActivity();
		McldActivityInfo info = launch(McldActivityInfo.class, records);
		final ListView list = (ListView) view(info, "listview_msgs");
		waitFor(() -> list.getChildCount() == 1);
		// The record runs from 60 s to 30 s ago, so its row reads 00:00:30.
		assertEquals(string("mcs_duration") + "：00:00:30", text(list.getChildAt(0), "textview_info"));
		list.getChildAt(0).performClick();
		Intent playback = shadowOf(info).getNextStartedActivity();
		assertEquals(McldActivityNewPlayBack.class.getName(), playback.getComponent().getClassName());
		assertEquals(cam.msgs.get(0).getLong("date") * 1000, playback.getLongExtra("time", 0));

		// an alarm: the device's alarm messages that reached the app, newest first
		app().messageMap.put(3, alarm(3, "1jfiegabcdef1", "alert", "io_alert"));
		// Of the four entries only 3 and 5 are listed. Entry 5 still matches although its serial
		// is in upper case, entry 6 has type record, and entry 7 belongs to another device.
		app().messageMap.put(5, alarm(5, "1JFIEGABCDEF1", "alert", "motion_alert"));
		app().messageMap.put(6, alarm(6, "1jfiegabcdef1", "record", "record"));
		app().messageMap.put(7, alarm(7, "1jfiegother01", "alert", "motion_alert"));
		devList.newIntent(new Intent().putExtra("type", "alert").putExtra("sn", "1jfiegabcdef1"));
		Intent alarms = shadowOf(devList.get()).getNextStartedActivity();
		// The string type "alert" reaches the message screen as the number 2.
		assertEquals(2, alarms.getIntExtra("type", 0));
		McldActivityInfo alarmInfo = launch(McldActivityInfo.class, alarms);
		final ListView alarmList = (ListView) view(alarmInfo, "listview_msgs");
		waitFor(() -> alarmList.getChildCount() == 2);
		// Row 0 is the motion alarm of entry 5 and row 1 the io alarm of entry 3.
		assertEquals(string("mcs_motion"), text(alarmList.getChildAt(0), "textview_info"));
		assertEquals(string("mcs_io"), text(alarmList.getChildAt(1), "textview_info"));
		alarmList.getChildAt(0).performClick();
		// Tapping an alarm row starts nothing, unlike a record row.
		assertNull(shadowOf(alarmInfo).getNextStartedActivity());
	}
}
