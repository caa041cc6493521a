/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 * Alarm inputs and actions, notifications, scheduled recording, the device clock and audio levels.
 */
package com.fenletro.stubs;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class AlarmStub {
	static void register(final CloudServer server) throws Exception {
		server.defaults.put("alarm", new JSONObject("{motion_enable:1, sensitivity:50, io_in_enable:0}"));
		server.defaults.put("alarm_action", new JSONObject("{enable:0, actions:["
				+ "{name:'motion_alert', enable:1, io_out_enable:0, snapshot_enable:1, record_enable:1, pre_record_time:3},"
				+ "{name:'io_alert', enable:0, io_out_enable:0, snapshot_enable:0, record_enable:0, pre_record_time:0}]}"));
		// A filter flag that is true stops that kind of notification.
		server.defaults.put("notification", new JSONObject("{cls_notify_pub_filter:{record:false, alert:false}}"));
		server.defaults.put("record", new JSONObject("{enable:1, full_time:1, times:[], sd_ready:1}"));
		server.defaults.put("audio", new JSONObject("{speaker_level:50, mic_level:50}"));
		// offset: ms from UTC to the device's clock.
		server.defaults.put("time", new JSONObject("{timezone:'GMT+00:00', ntp_addr:'pool.ntp.org', auto_sync:1, offset:0}"));

		// One request either arms/disarms (enable 0/1; -1 = unchanged) or replaces the action of the
		// same name (action may be missing), or both.
		server.on("ccm_alarm_action_set", r -> {
			JSONObject set = server.settings(CloudServer.online(r), "alarm_action");
			int enable = r.data.optInt("enable", -1);
			if (enable != -1)
				set.put("enable", enable);
			JSONObject action = r.data.optJSONObject("action");
			JSONArray actions = set.getJSONArray("actions");
			for (int i = 0; action != null && i < actions.length(); i++) {
				if (actions.getJSONObject(i).optString("name").equals(action.optString("name")))
					actions.put(i, action);
			}
			r.device.settings.put("alarm_action", set);
			return new JSONObject();
		});

		// The device's clock: UTC plus the offset that the last time_set gave.
		server.on("ccm_time_get", r -> {
			JSONObject time = server.settings(CloudServer.online(r), "time");
			Calendar clock = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			clock.setTimeInMillis(System.currentTimeMillis() + time.getLong("offset"));
			return time.put("year", clock.get(Calendar.YEAR)).put("mon", clock.get(Calendar.MONTH) + 1)
					.put("day", clock.get(Calendar.DAY_OF_MONTH)).put("hour", clock.get(Calendar.HOUR_OF_DAY))
					.put("min", clock.get(Calendar.MINUTE)).put("sec", clock.get(Calendar.SECOND));
		});
		// NTP: UTC in the time zone ("GMT+08:00"); manually: the date and time sent.
		server.on("ccm_time_set", r -> {
			CloudServer.online(r);
			JSONObject d = r.data;
			long offset = TimeZone.getTimeZone(d.optString("timezone")).getRawOffset();
			if (d.optInt("auto_sync") != 1) {
				Calendar clock = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				clock.clear();
				clock.set(d.getInt("year"), d.getInt("mon") - 1, d.getInt("day"), d.getInt("hour"), d.getInt("min"), d.getInt("sec"));
				offset = clock.getTimeInMillis() - System.currentTimeMillis();
			}
			server.store(r.device, "time", d.put("offset", offset));
			return new JSONObject();
		});
	}
}
