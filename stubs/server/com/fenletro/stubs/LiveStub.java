/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 * Live video: stream URLs for play and talk, pan/tilt, manual recording, snapshots, cruise preset
 * points, the camera's picture settings and the external switch.
 */
package com.fenletro.stubs;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class LiveStub {
	private static final AtomicInteger sNextSnapshot = new AtomicInteger(1);

	static void register(final CloudServer server) throws Exception {
		server.defaults.put("cam", new JSONObject("{brightness:50, contrast:50, color_saturation:50, sharpness:50,"
				+ " day_night:0, flip:0, flicker_freq:1}"));
		server.defaults.put("exsw", new JSONObject("{enable:0}"));
		server.defaults.put("ptz", new JSONObject("{x:0, y:0}"));
		server.defaults.put("curise", new JSONObject("{points:[]}"));

		server.on("ccm_play", r -> new JSONObject().put("url", url(server, r, "live") + "?profile="
				+ r.data.optString("token")));
		server.on("ccm_pushtalk", r -> new JSONObject().put("url", url(server, r, "talk")));
		// the camera keeps its position: each move adds to it
		server.on("ccm_ptz_ctrl", r -> {
			JSONObject ptz = server.settings(CloudServer.online(r), "ptz");
			server.store(r.device, "ptz", new JSONObject().put("x", ptz.optInt("x") + r.data.optInt("x"))
					.put("y", ptz.optInt("y") + r.data.optInt("y")));
			return new JSONObject();
		});
		// "start" begins a recording (kept as the device's "recording" group), "stop" stores it as
		// a segment
		server.on("ccm_record", r -> {
			CloudServer.Device device = CloudServer.online(r);
			if ("start".equals(r.data.optString("keep_time"))) {
				device.settings.put("recording", new JSONObject().put("start", System.currentTimeMillis()));
			} else {
				JSONObject recording = device.settings.remove("recording");
				if (recording != null)
					server.record(device, recording.getLong("start"), System.currentTimeMillis(), 0);
			}
			return new JSONObject();
		});
		server.on("ccm_record_get", r -> {
			CloudServer.Device device = CloudServer.online(r);
			return server.settings(device, "record")
					.put("sd_ready", "ready".equals(server.settings(device, "sd").optString("status")) ? 1 : 0)
					.put("recording", device.settings.containsKey("recording") ? 1 : 0);
		});
		server.on("ccm_snapshot_get", r -> new JSONObject().put("token",
				"snap_" + CloudServer.online(r).sn + "_" + sNextSnapshot.getAndIncrement()));
		server.on("ccm_curise_get", r -> {
			JSONArray points = server.settings(CloudServer.online(r), "curise").getJSONArray("points");
			JSONArray indexes = new JSONArray();
			for (int i = 0; i < points.length(); i++)
				indexes.put(new JSONObject().put("index", points.getJSONObject(i).getInt("index")));
			return new JSONObject().put("cls_curise_points", indexes);
		});
		// "store" keeps the current position as preset point index, "delete" drops it, any other
		// type moves the camera to the point
		server.on("ccm_curise_set", r -> {
			CloudServer.Device device = CloudServer.online(r);
			int index = r.data.optInt("index");
			String type = r.data.optString("type");
			JSONArray points = server.settings(device, "curise").getJSONArray("points");
			JSONArray kept = new JSONArray();
			JSONObject point = null;
			for (int i = 0; i < points.length(); i++) {
				if (points.getJSONObject(i).getInt("index") == index)
					point = points.getJSONObject(i);
				else
					kept.put(points.getJSONObject(i));
			}
			if (type.equals("store")) {
				kept.put(new JSONObject(server.settings(device, "ptz").toString()).put("index", index));
			} else if (type.equals("delete")) {
				if (point == null)
					throw new CloudServer.Fail("ccm.system.err");
			} else {
				if (point == null)
					throw new CloudServer.Fail("ccm.system.err");
				server.store(device, "ptz", new JSONObject().put("x", point.getInt("x")).put("y", point.getInt("y")));
				return new JSONObject();
			}
			server.store(device, "curise", new JSONObject().put("points", kept));
			return new JSONObject();
		});
		// reset:1 brings back the factory settings
		server.on("ccm_cam_set", r -> {
			CloudServer.Device device = CloudServer.online(r);
			if (r.data.optInt("reset") == 1) {
				device.settings.remove("cam");
			} else {
				r.data.remove("reset");
				server.store(device, "cam", r.data);
			}
			return new JSONObject();
		});
	}

	private static String url(CloudServer server, CloudServer.Request r, String path) {
		String proto = r.data.optString("protocol");
		return (proto.length() == 0 ? "rtdp" : proto) + "://" + server.address() + "/" + path + "/"
				+ CloudServer.online(r).sn;
	}
}
