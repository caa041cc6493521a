/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 */
package com.fenletro.stubs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class RecordStub {
	/** How long the recording an alarm leaves behind lasts (ms). */
	static final long ALARM_RECORD_MS = 10000;

	static void register(final CloudServer server) {
		// the messages the device raised, newest first
		server.on("ccm_msgs_get", r -> {
			JSONArray msgs = new JSONArray();
			synchronized (r.device.msgs) {
				for (int i = r.device.msgs.size() - 1; i >= 0; i--)
					msgs.put(r.device.msgs.get(i));
			}
			return new JSONObject().put("msgs", msgs);
		});
		// the segments of dev_sn (sess.sn itself, or a camera behind that box) that start in
		// [start_time, end_time), by start time
		server.on("ccm_play_segs_get", r -> {
			CloudServer.Device device = camera(server, CloudServer.online(r), r.data.optString("dev_sn"));
			long start = r.data.optLong("start_time");
			long end = r.data.optLong("end_time");
			List<JSONObject> segs = new ArrayList<JSONObject>();
			synchronized (device.segs) {
				for (JSONObject seg : device.segs) {
					if (seg.getLong("start_time") >= start && seg.getLong("start_time") < end)
						segs.add(seg);
				}
			}
			segs.sort((a, b) -> Long.compare(a.optLong("start_time"), b.optLong("start_time")));
			// a day without recordings has no list (the screens take null for none)
			return segs.isEmpty() ? new JSONObject() : new JSONObject().put("list_cls_segs", new JSONArray(segs));
		});
		// token <dev_sn>_<cluster_id>_<seg_id> -> a URL of that segment
		server.on("ccm_playback", r -> {
			String token = r.data.optString("token");
			String[] parts = token.split("_");
			if (parts.length < 3)
				throw new CloudServer.Fail("ccm.system.err");
			CloudServer.Device device = camera(server, CloudServer.online(r), token.substring(0, token.length()
					- parts[parts.length - 1].length() - parts[parts.length - 2].length() - 2));
			synchronized (device.segs) {
				for (JSONObject seg : device.segs) {
					if (parts[parts.length - 2].equals(seg.optString("cluster_id")) && parts[parts.length - 1].equals(seg.optString("seg_id")))
						return new JSONObject().put("url", r.data.optString("protocol", "rtdp") + "://" + server.address() + "/playback/" + token);
				}
			}
			throw new CloudServer.Fail("ccm.system.err");
		});
	}

	/** The device sn: the box itself or a camera behind it. */
	static CloudServer.Device camera(CloudServer server, CloudServer.Device box, String sn) {
		if (sn.length() == 0 || sn.equals(box.sn))
			return box;
		if (!server.devices.containsKey(sn))
			throw new CloudServer.Fail("accounts.user.invalid");
		return server.devices.get(sn);
	}

	/** Called by CloudServer.raise: an alarm leaves an alarm recording (flag 1) from its time on. */
	static void raised(CloudServer.Device device, JSONObject msg) throws Exception {
		if (!"alert".equals(msg.optString("type")))
			return;
		long start = msg.getLong("date") * 1000;
		synchronized (device.segs) {
			device.segs.add(new JSONObject().put("start_time", start).put("end_time", start + ALARM_RECORD_MS).put("flag", 1)
					.put("cluster_id", 1).put("seg_id", msg.getInt("msg_id")));
		}
	}
}
